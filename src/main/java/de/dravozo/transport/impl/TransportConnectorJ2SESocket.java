package de.dravozo.transport.impl;

import de.dravozo.ContentStream;
import de.dravozo.discovery.DiscoveryListener;
import de.dravozo.discovery.ServiceDescription;
import de.dravozo.discovery.impl.ServiceDescriptionFactory;
import de.dravozo.transport.TransportConnection;
import de.dravozo.transport.TransportConnector;
import de.dravozo.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * The TransportConnector for TCP socket addresses of the form <code>socket://host:port</code>.
 */
public class TransportConnectorJ2SESocket implements TransportConnector {

	private static final String ADDRESS_PREFIX = TransportConnection.SCHEME_SOCKET + "://";

	private volatile DatagramSocket discoverySocket;

	/**
	 * Opens a TCP connection to the given address. No read timeout is set, so an idle connection
	 * stays open.
	 * @param url the address, <code>socket://host:port</code>.
	 * @param timeout the connect timeout in milliseconds, 0 for none.
	 */
	public TransportConnection open(String url, int timeout) throws IOException, IllegalArgumentException {
		if (url == null || !url.startsWith(ADDRESS_PREFIX) || url.lastIndexOf(':') < ADDRESS_PREFIX.length()) {
			throw new IllegalArgumentException("Illegal address, " + ADDRESS_PREFIX + "<host>:<port> expected: " + url);
		}
		String host = url.substring(ADDRESS_PREFIX.length(), url.lastIndexOf(':'));
		int port;
		try {
			// A port that is not a number becomes an IllegalArgumentException here. A number
			// outside 0 to 65535 is refused by InetSocketAddress with the same exception.
			port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Illegal port in address: " + url);
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (IOException ioe) {
			// Closes the unconnected socket so that a failed connect does not keep it open.
			socket.close();
			throw ioe;
		}
		return new SocketConnection(socket);
	}

	public String getProtocolScheme() {
		return TransportConnection.SCHEME_SOCKET;
	}

	/**
	 * Listens on its own thread for ServiceBeacon datagrams on UDP port
	 * {@link #SCHEME_SOCKET_DISCOVERY_PORT} and reports the services whose name or id equals
	 * serviceName, and whose id equals discoveryId, each when given. A service is reported as new
	 * once, as changed when its beacon changes and as gone when it reports itself offline. The
	 * discovery reports discoveryFinished(true) when it ends on its timeout or is canceled, and
	 * discoveryFinished(false) when it ends on an I/O error.
	 * @param discoveryAddress the service version criterion, "major.minor": when given, services
	 *        whose beacon names another version are skipped.
	 * @param localOnly true ends the discovery after {@link #SCHEME_SOCKET_DISCOVERY_TIMEOUT} ms.
	 */
	public void discoverServices(final DiscoveryListener listener, final String serviceName, final String discoveryId,
			final String discoveryAddress, final boolean localOnly) throws IOException {
		if (listener == null) {
			throw new IllegalArgumentException("The parameter listener must not be null!");
		}
		// Created unbound, because SO_REUSEADDR only takes effect when set before bind. It lets
		// several listeners share the discovery port.
		final DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(SCHEME_SOCKET_DISCOVERY_PORT));
		// Only the most recent discovery socket is kept, and cancelDiscovery closes that one.
		discoverySocket = socket;
		new Thread(new Runnable() {
			public void run() {
				// Without localOnly the loop only ends when the socket is closed or fails.
				long end = localOnly ? System.currentTimeMillis() + SCHEME_SOCKET_DISCOVERY_TIMEOUT : Long.MAX_VALUE;
				Hashtable<String, ServiceDescription> services = new Hashtable<String, ServiceDescription>();
				// One buffer is reused for every datagram. Bytes past 4096 are cut off, and
				// parsing reads only getLength() bytes of it.
				DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
				boolean ended = true;
				try {
					while (System.currentTimeMillis() < end) {
						try {
							// The wait is capped by the interval and by the time left, and is at
							// least 1 ms, because a timeout of 0 would block without end.
							socket.setSoTimeout((int) Math.max(1, Math.min(SCHEME_SOCKET_DISCOVERY_INTERVAL, end - System.currentTimeMillis())));
							socket.receive(packet);
						} catch (SocketTimeoutException e) {
							// A timeout only rechecks the end time.
							continue;
						}
						ServiceDescription service;
						try {
							XMLParser parser = new XMLParser();
							parser.setInput(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
							parser.nextTag();
							service = ServiceDescriptionFactory.createServiceRecord(parser);
						} catch (Exception e) {
							// Beacons that cannot be parsed are skipped without a report.
							continue;
						}
						// Each filter applies only when given. The version is compared as
						// "major.minor", e.g. "1.2".
						if ((serviceName != null && !serviceName.equals(service.getServiceName()) && !serviceName.equals(service.getId()))
								|| (discoveryId != null && !discoveryId.equals(service.getId()))
								|| (discoveryAddress != null && !discoveryAddress.equals(service.getVersionMajor() + "." + service.getVersionMinor()))) {
							continue;
						}
						// Known services are keyed by their id.
						ServiceDescription known = services.get(service.getId());
						// An offline beacon for a service not yet reported causes no event.
						if (service.getStatus() == ServiceDescription.STATUS_OFFLINE) {
							if (known != null) {
								services.remove(service.getId());
								listener.discoveryEvent(DiscoveryListener.SERVICE_GONE, service);
							}
						} else if (known == null) {
							services.put(service.getId(), service);
							listener.discoveryEvent(DiscoveryListener.SERVICE_NEW, service);
						} else if (!known.equals(service)) {
							services.put(service.getId(), service);
							listener.discoveryEvent(DiscoveryListener.SERVICE_CHANGED, service);
						}
					}
				} catch (IOException e) {
					// An I/O error on a closed socket means cancelDiscovery ran, which counts as a
					// normal end. Any other I/O error reports false.
					ended = socket.isClosed();
				}
				// Closed in both the timeout and the error case before the end is reported.
				socket.close();
				listener.discoveryFinished(ended);
			}
		}, "de.dravozo.transport.impl.TransportConnectorJ2SESocket: discovery").start();
	}

	/**
	 * Ends a running discovery, which then reports discoveryFinished(true).
	 */
	public void cancelDiscovery() throws IOException {
		// The field is read and cleared first, so a second cancel finds null and does nothing.
		DatagramSocket socket = discoverySocket;
		discoverySocket = null;
		if (socket != null) {
			// Closing makes the blocking receive throw, and the discovery thread then reports
			// discoveryFinished(true).
			socket.close();
		}
	}

	public boolean isDiscoverySupported() {
		return true;
	}

	public boolean isContentStreamTransportSupported() {
		return true;
	}

	/**
	 * Reads the file at the given URL, e.g. <code>http://host:port/name</code>.
	 * @param url the URL of the file.
	 * @param readBinary true returns the content over the open stream, false over the bytes read.
	 */
	public ContentStream getFile(String url, boolean readBinary) throws IOException, IllegalArgumentException {
		URLConnection connection = new URL(url).openConnection();
		InputStream in = connection.getInputStream();
		// Falls back to a generic binary type when the server names none.
		String type = connection.getContentType() == null ? "application/octet-stream" : connection.getContentType();
		if (readBinary) {
			// The caller receives the open stream and must close it.
			return new ContentStream(in, type);
		}
		try {
			// The whole content is read into memory. The stream is closed whether or not reading
			// succeeds.
			return new ContentStream(in.readAllBytes(), type);
		} finally {
			in.close();
		}
	}

	/**
	 * Uploads the content with its type to the given HTTP URL by PUT.
	 */
	public void putFile(String path, ContentStream streamForUpload) throws IOException, IllegalArgumentException {
		URLConnection urlConnection = new URL(path).openConnection();
		// Only HTTP URLs are accepted. A malformed URL has already failed in the URL constructor
		// with a MalformedURLException.
		if (!(urlConnection instanceof HttpURLConnection) || streamForUpload == null) {
			throw new IllegalArgumentException("An HTTP URL and content are expected: " + path);
		}
		HttpURLConnection connection = (HttpURLConnection) urlConnection;
		connection.setRequestMethod("PUT");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", streamForUpload.getType());
		try (OutputStream out = connection.getOutputStream()) {
			streamForUpload.getContentStream().transferTo(out);
		}
		// getResponseCode completes the request and waits for the answer. Any status outside 200
		// to 299, e.g. 404, throws after the connection is released.
		int code = connection.getResponseCode();
		connection.disconnect();
		if (code / 100 != 2) {
			throw new IOException("Upload to " + path + " failed with HTTP status " + code);
		}
	}

	/**
	 * A TransportConnection over an open socket.
	 */
	private static final class SocketConnection implements TransportConnection {

		private final Socket socket;

		SocketConnection(Socket socket) {
			this.socket = socket;
		}

		public void messageCompleted() throws IOException {
			socket.getOutputStream().flush();
		}

		public OutputStream getOutputStream() throws IOException {
			return socket.getOutputStream();
		}

		public InputStream getInputStream() throws IOException {
			return socket.getInputStream();
		}

		public String getProtocolScheme() {
			return SCHEME_SOCKET;
		}

		public String getRemoteAddress() throws IOException {
			return socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
		}

		public String getLocalAddress() throws IOException {
			return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
		}

		public void close() throws IOException {
			socket.close();
		}
	}
}
