/*
 * Stand-in for the data server, which cannot be had here. It listens on this machine only, speaks
 * the protocol as the client library reads and writes it (with the library's own XMLParser,
 * XMLWriter and factories), and serves the interfaces of the profile named in its settings. The
 * values of demo.clock and demo.counter and the result of demo.add are computed here. It announces
 * itself by ServiceBeacon datagrams to the beacon host of its settings, and serves GET and PUT of
 * the files in a folder over HTTP.
 */
package stub;

import de.dravozo.AbstractInterface;
import de.dravozo.DataObject;
import de.dravozo.Url;
import de.dravozo.extra.MD5;
import de.dravozo.extra.SHA256Digest;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.server.utils.InterfaceDefinition;
import de.dravozo.server.utils.InterfaceReader;
import de.dravozo.util.DateTZ;
import de.dravozo.xml.Base64;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLWriter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data server stand-in. Start it with {@link #main(String[])} and a settings file, or create
 * it with settings and call {@link #start()}.
 */
public class DataServerStub {

	private static final Pattern INTERFACE_ELEMENT = Pattern.compile("(?:<!--(?:(?!-->).)*-->\\s*)?<(Object|Function|Type)\\b[^>]*?\\burl=\"([^\"]*)\".*?</\\1>", Pattern.DOTALL);

	private final Properties settings;
	private final InterfaceDefinition definition;
	private final Map<String, String> interfaceXml = new HashMap<>();
	private final ServerSocket serverSocket;
	private final HttpServer fileServer;
	private final DatagramSocket beaconSocket = new DatagramSocket();
	private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
	private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
	private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger counter = new AtomicInteger();
	private final long startTime = System.currentTimeMillis();

	/**
	 * Reads the profile and binds the server socket; port 0 in the settings takes a free port.
	 * @param settings the settings, as in stubs/stub.properties.
	 * @throws IOException if the profile cannot be read or the port not bound.
	 */
	public DataServerStub(Properties settings) throws IOException {
		this.settings = settings;
		String profile = settings.getProperty("profile");
		definition = InterfaceReader.readInterfaceDefinitionFromFile(profile);
		Matcher matcher = INTERFACE_ELEMENT.matcher(new String(Files.readAllBytes(Paths.get(profile)), StandardCharsets.UTF_8));
		while (matcher.find()) {
			interfaceXml.put(matcher.group(2), matcher.group());
		}
		beaconSocket.setBroadcast(true);
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName(settings.getProperty("host")), Integer.parseInt(settings.getProperty("port"))));
		fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(settings.getProperty("host")), Integer.parseInt(settings.getProperty("httpPort"))), 0);
		fileServer.createContext("/", this::serveFile);
	}

	/**
	 * @return the URL of the file folder, http://host:port/.
	 */
	public String getFileAddress() {
		return "http://" + settings.getProperty("host") + ":" + fileServer.getAddress().getPort() + "/";
	}

	/**
	 * @return the address clients connect to, socket://host:port.
	 */
	public String getAddress() {
		return "socket://" + settings.getProperty("host") + ":" + serverSocket.getLocalPort();
	}

	/**
	 * Starts accepting connections on a thread of its own, serving files and sending beacons.
	 */
	public void start() {
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Connection connection = new Connection(serverSocket.accept());
					connections.add(connection);
					new Thread(connection, "stub connection").start();
				} catch (IOException e) {
					// the server socket was closed
				}
			}
		}, "stub acceptor");
		acceptor.start();
		fileServer.start();
		long interval = Long.parseLong(settings.getProperty("beaconInterval"));
		timer.scheduleAtFixedRate(() -> sendBeacon("active"), 0, interval, TimeUnit.MILLISECONDS);
	}

	/**
	 * Sends one ServiceBeacon datagram to the beacon host and port of the settings.
	 */
	private void sendBeacon(String status) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			XMLWriter writer = new XMLWriter(buffer, XMLWriter.ENVELOPE_RAW);
			writer.appendOpenElement("ServiceBeacon");
			writer.appendAttribute("address", getAddress());
			writer.appendAttribute("service", settings.getProperty("serviceName"));
			writer.appendAttribute("id", settings.getProperty("serviceId"));
			writer.appendAttribute("version", definition.getServiceMajorVersion() + "." + definition.getServiceMinorVersion());
			writer.appendAttribute("status", status);
			writer.appendCloseElement();
			byte[] beacon = buffer.toByteArray();
			beaconSocket.send(new DatagramPacket(beacon, beacon.length, InetAddress.getByName(settings.getProperty("beaconHost")),
					Integer.parseInt(settings.getProperty("beaconPort"))));
		} catch (IOException e) {
			// the next beacon tries again
		}
	}

	/**
	 * GET returns a file of the folder with its type, PUT stores one.
	 */
	private void serveFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		Path file = Paths.get(settings.getProperty("files"), name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			exchange.sendResponseHeaders(404, -1);
		} else if (exchange.getRequestMethod().equals("PUT")) {
			Files.createDirectories(file.getParent());
			try (InputStream in = exchange.getRequestBody()) {
				Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			fileTypes.put(name, type == null ? "application/octet-stream" : type);
			exchange.sendResponseHeaders(201, -1);
		} else if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
			String type = fileTypes.get(name);
			if (type == null) {
				type = Files.probeContentType(file);
			}
			exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			exchange.sendResponseHeaders(200, Files.size(file));
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file, out);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	/**
	 * Sends its Bye status to every client, closes their connections, stops listening and
	 * announces itself offline.
	 */
	public void stop() {
		timer.shutdownNow();
		try {
			timer.awaitTermination(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		fileServer.stop(0);
		for (Connection connection : connections) {
			connection.sendStatus("Bye");
			connection.close();
		}
		sendBeacon("offline");
		beaconSocket.close();
	}

	/**
	 * Computes the current values of an object of the profile.
	 */
	private DataObject currentValues(String url) {
		DataObject values = new DataObject(url, definition.getInterfacesAsHashtable());
		if (url.equals("demo.clock")) {
			DateTZ now = new DateTZ();
			values.getElement("now").setValue(now);
			values.getElement("uptime").setValue((now.getTime() - startTime) / 1000.0);
		} else if (url.equals("demo.counter")) {
			int count = counter.incrementAndGet();
			values.getElement("count").setValue(count);
			values.getElement("even").setValue(count % 2 == 0);
		}
		return values;
	}

	/**
	 * Computes the result of a function of the profile, or returns null for invalid parameters.
	 */
	private DataObject call(String url, DataObject parameters) {
		DataObject result = new DataObject(url, definition.getInterfacesAsHashtable(), false);
		if (url.equals("demo.add")) {
			if (parameters.getElement("a") == null || parameters.getElement("b") == null
					|| !parameters.getElement("a").hasValue() || !parameters.getElement("b").hasValue()) {
				return null;
			}
			result.getElement("sum").setValue(parameters.getElement("a").getValueAsDouble() + parameters.getElement("b").getValueAsDouble());
		}
		return result;
	}

	private AbstractInterface getInterface(String url, int interfaceType) {
		AbstractInterface iface = (AbstractInterface) definition.getInterfacesAsHashtable().get(url);
		return (iface != null && iface.getInterfaceType() == interfaceType) ? iface : null;
	}

	/**
	 * Writes the body of a response.
	 */
	private interface Body {
		void write(XMLWriter writer) throws IOException;
	}

	/**
	 * One client connection: reads its requests and writes responses, statuses and pushed data.
	 */
	private final class Connection implements Runnable {

		private final Socket socket;
		private final XMLWriter writer;
		private final Map<String, ScheduledFuture<?>> subscriptions = new ConcurrentHashMap<>();
		private ScheduledFuture<?> heartbeat;
		private byte[] nonce;
		private boolean md5;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.writer = new XMLWriter(socket.getOutputStream(), XMLWriter.ENVELOPE_PLAIN);
		}

		@Override
		public void run() {
			try {
				sendStatus("Init");
				XMLParser parser = new XMLParser();
				parser.setInput(socket.getInputStream());
				while (parser.next() != XMLParser.END_DOCUMENT) {
					if (parser.isStartTagEventAndNameEquals("Req")) {
						String id = parser.getAttribute("id");
						parser.nextTag();
						handle(id, parser);
					}
				}
			} catch (Exception e) {
				// the connection ended
			} finally {
				close();
			}
		}

		private void handle(String id, XMLParser parser) throws Exception {
			String command = parser.getName();
			String url = parser.getAttribute("url");
			switch (command) {
			case "Protocol":
				respond(id, "ok", w -> {
					w.appendOpenElement("Capabilities");
					w.appendAttributeProtected("description", definition.getDescription());
					w.appendAttribute("service", definition.getServiceName());
					w.appendAttribute("id", settings.getProperty("serviceId"));
					w.appendAttribute("version", definition.getServiceMajorVersion() + "." + definition.getServiceMinorVersion());
					w.appendOpenElement("Supports");
					w.appendAttribute("protocol", "1.3");
					for (String option : new String[] {"interface", "authenticate", "heartbeat", "datTimeStamp"}) {
						w.appendAttribute(option, "true");
					}
					w.appendCloseElement();
					w.appendCloseElement();
				});
				break;
			case "Authenticate":
				authenticate(id, parser);
				break;
			case "Alive":
				respond(id, "ok", null);
				break;
			case "Heartbeat":
				int seconds = Integer.parseInt(parser.getAttribute("ival"));
				respond(id, "ok", null);
				if (heartbeat != null) {
					heartbeat.cancel(false);
				}
				if (seconds > 0) {
					heartbeat = timer.scheduleAtFixedRate(() -> sendStatus("Alive"), seconds, seconds, TimeUnit.SECONDS);
				}
				break;
			case "Bye":
				respond(id, "ok", null);
				close();
				break;
			case "Dir":
				dir(id, parser);
				break;
			case "Get":
				if (getInterface(url, 1) == null) {
					respond(id, "noMatchingUrl", null);
				} else {
					DataObject values = currentValues(url);
					respond(id, "ok", w -> DataObjectFactory.writeXML(w, values, true, DataObjectFactory.OBJECT_ENVELOPE_DAT, url));
				}
				break;
			case "Call":
				DataObject parameters = DataObjectFactory.createDataObject(parser);
				if (getInterface(parameters.getUrl(), 0) == null) {
					respond(id, "noMatchingUrl", null);
				} else {
					DataObject result = call(parameters.getUrl(), parameters);
					if (result == null) {
						respond(id, "invalidParameter", null);
					} else {
						respond(id, "ok", w -> DataObjectFactory.writeXML(w, result, true, DataObjectFactory.OBJECT_ENVELOPE_RESULT, result.getUrl()));
					}
				}
				break;
			case "Interface":
				String xml = interfaceXml.get(url);
				respond(id, xml == null ? "noMatchingUrl" : "ok", xml == null ? null : w -> w.appendText(xml));
				break;
			case "Subscribe":
				subscribe(id, parser, url);
				break;
			case "Unsubscribe":
				ScheduledFuture<?> subscription = subscriptions.remove(url);
				if (subscription != null) {
					subscription.cancel(false);
				}
				respond(id, subscription == null ? "noSubscription" : "ok", null);
				break;
			default:
				respond(id, "notImplemented", null);
			}
		}

		private void authenticate(String id, XMLParser parser) throws Exception {
			if ("challenge".equals(parser.getAttribute("phase"))) {
				md5 = "md5".equals(parser.getAttribute("useHash"));
				nonce = new byte[16];
				random.nextBytes(nonce);
				respond(id, "ok", w -> {
					w.appendOpenElement("Challenge");
					w.appendAttribute("usingHash", md5 ? "md5" : "sha256");
					w.appendAttribute("nonce", Base64.byteArrayToBase64(nonce));
					w.appendCloseElement();
				});
				return;
			}
			String user = parser.getAttribute("user");
			String password = user == null ? null : settings.getProperty("user." + user);
			boolean valid = false;
			if (nonce != null && password != null) {
				try {
					byte[] cnonce = Base64.base64ToByteArray(parser.getAttribute("cnonce"));
					byte[] expected = md5 ? MD5.calculateDigest(user, password, nonce, cnonce)
							: new SHA256Digest(user, password, nonce, cnonce).calculate();
					valid = MessageDigest.isEqual(expected, Base64.base64ToByteArray(parser.getAttribute("digest")));
				} catch (IllegalArgumentException e) {
					// malformed response
				}
			}
			nonce = null;
			respond(id, valid ? "ok" : "authenticationFailed", null);
		}

		private void dir(String id, XMLParser parser) throws Exception {
			String pattern = parser.getAttribute("urlPattern");
			int from = parser.isAttributeThere("fromEntry") ? Integer.parseInt(parser.getAttribute("fromEntry")) : 1;
			int count = parser.isAttributeThere("numOfEntries") ? Integer.parseInt(parser.getAttribute("numOfEntries")) : Integer.MAX_VALUE;
			if (pattern == null || from < 1 || count < 1) {
				respond(id, "invalidParameter", null);
				return;
			}
			List<AbstractInterface> matches = new ArrayList<>();
			for (AbstractInterface iface : definition.getInterfacesAsArray()) {
				if (iface.getInterfaceType() != 2 && Url.isMatch(iface.getUrl(), pattern)) {
					matches.add(iface);
				}
			}
			List<AbstractInterface> page = matches.subList(Math.min(from - 1, matches.size()), (int) Math.min((long) from - 1 + count, matches.size()));
			respond(id, "ok", w -> {
				w.appendOpenElement("UrlList");
				for (AbstractInterface iface : page) {
					w.appendOpenElement("Match");
					w.appendAttribute("url", iface.getUrl());
					w.appendAttribute("type", iface.getInterfaceType() == 0 ? "function" : "object");
					w.appendCloseElement();
				}
				w.appendCloseElement();
			});
		}

		private void subscribe(String id, XMLParser parser, String url) throws Exception {
			List<String> objects = new ArrayList<>();
			for (AbstractInterface iface : definition.getInterfacesAsArray()) {
				if (iface.getInterfaceType() == 1 && Url.isMatch(iface.getUrl(), url)) {
					objects.add(iface.getUrl());
				}
			}
			if (objects.isEmpty()) {
				respond(id, "noMatchingUrl", null);
				return;
			}
			int ival = parser.isAttributeThere("ival") ? Integer.parseInt(parser.getAttribute("ival"))
					: Integer.parseInt(settings.getProperty("subscribeInterval"));
			boolean timeStamp = "true".equals(parser.getAttribute("timeStamp"));
			respond(id, "ok", null);
			ScheduledFuture<?> previous = subscriptions.put(url, timer.scheduleAtFixedRate(() -> {
				for (String object : objects) {
					DataObject values = currentValues(object);
					if (timeStamp) {
						values.setTimeStamp();
					}
					send(w -> DataObjectFactory.writeXML(w, values, true, DataObjectFactory.OBJECT_ENVELOPE_DAT, object));
				}
			}, 0, ival, TimeUnit.MILLISECONDS));
			if (previous != null) {
				previous.cancel(false);
			}
		}

		private void respond(String id, String status, Body body) throws IOException {
			send(w -> {
				w.appendOpenElement("Rsp");
				w.appendAttribute("id", id);
				w.appendAttribute("status", status);
				if (body != null) {
					body.write(w);
				}
				w.appendCloseElement();
			});
		}

		void sendStatus(String status) {
			send(w -> {
				w.appendOpenElement("Status");
				w.appendOpenElement(status);
				w.appendCloseElement();
				w.appendCloseElement();
			});
		}

		private void send(Body message) {
			synchronized (writer) {
				try {
					message.write(writer);
				} catch (IOException e) {
					close();
				}
			}
		}

		void close() {
			connections.remove(this);
			for (ScheduledFuture<?> subscription : subscriptions.values()) {
				subscription.cancel(false);
			}
			if (heartbeat != null) {
				heartbeat.cancel(false);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/**
	 * Starts the stand-in with the settings file given as the first argument, by default
	 * stubs/stub.properties.
	 * @param args the settings file.
	 * @throws IOException if the settings or the profile cannot be read.
	 */
	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/stub.properties")) {
			settings.load(in);
		}
		DataServerStub server = new DataServerStub(settings);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		server.start();
		System.out.println("Data server stand-in listening on " + server.getAddress());
	}
}
