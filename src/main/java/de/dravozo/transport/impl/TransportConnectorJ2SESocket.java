package de.dravozo.transport.impl;

import de.dravozo.ContentStream;
import de.dravozo.discovery.DiscoveryListener;
import de.dravozo.transport.TransportConnection;
import de.dravozo.transport.TransportConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TransportConnector for TCP socket addresses of the form <code>socket://host:port</code>.
 */
public class TransportConnectorJ2SESocket implements TransportConnector {

	private static final String ADDRESS_PREFIX = TransportConnection.SCHEME_SOCKET + "://";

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
			port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Illegal port in address: " + url);
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (IOException ioe) {
			socket.close();
			throw ioe;
		}
		return new SocketConnection(socket);
	}

	public String getProtocolScheme() {
		return TransportConnection.SCHEME_SOCKET;
	}

	public void discoverServices(DiscoveryListener listener, String serviceName, String discoveryId,
			String discoveryAddress, boolean localOnly) throws IOException {
		throw new IOException("Discovery not supported");
	}

	public void cancelDiscovery() throws IOException {
	}

	public boolean isDiscoverySupported() {
		return false;
	}

	public boolean isContentStreamTransportSupported() {
		return false;
	}

	public ContentStream getFile(String url, boolean readBinary) throws IOException, IllegalArgumentException {
		throw new IOException("Files not supported");
	}

	public void putFile(String path, ContentStream streamForUpload) throws IOException, IllegalArgumentException {
		throw new IOException("Files not supported");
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
