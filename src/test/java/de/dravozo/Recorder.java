/*
 * Records what the client hands to its connection, data, async and discovery callbacks, so that a
 * test can wait for each one in order. Connection and discovery callbacks become short text lines
 * in events. Data, results and failures go unchanged into results. A test calls startServer,
 * registers the recorder, acts, then takes entries with nextEvent or nextResult, which give null
 * after five seconds instead of blocking.
 */
package de.dravozo;

import de.dravozo.discovery.DiscoveryListener;
import de.dravozo.discovery.ServiceDescription;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.DataServerStub;

/**
 * Records what the client hands to its listeners and callbacks, as events and results, and
 * starts the data server stand-in for the tests.
 */
public class Recorder extends ConnectionAdapter implements DataListener, AsyncCallback, DiscoveryListener {

	/**
	 * Tests compare these entries as plain strings, for example "closed by server" or "new "
	 * followed by the server address.
	 */
	public final BlockingQueue<String> events = new LinkedBlockingQueue<>();

	/**
	 * Values are kept as passed, so a test can check whether it got a DataObject or an exception.
	 */
	public final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

	/**
	 * Port 0 here and for httpPort lets the sockets bind any free port. The 200 ms beacon interval
	 * lets discovery see the server quickly. Each call gets a new temporary files folder, so two
	 * servers never share stored files.
	 */
	public static DataServerStub startServer(int port) throws IOException {
		Properties settings = new Properties();
		// The path is relative to the working directory, so tests must run from the project root.
		try (InputStream in = new FileInputStream("stubs/stub.properties")) {
			settings.load(in);
		}
		settings.setProperty("port", String.valueOf(port));
		settings.setProperty("httpPort", "0");
		settings.setProperty("beaconInterval", "200");
		settings.setProperty("files", Files.createTempDirectory("stub-files").toString());
		DataServerStub server = new DataServerStub(settings);
		server.start();
		return server;
	}

	/**
	 * Waits up to five seconds for the next event and returns it, null if none came.
	 */
	public String nextEvent() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	/**
	 * Waits up to five seconds for the next result and returns it, null if none came.
	 */
	public Object nextResult() throws InterruptedException {
		return results.poll(5, TimeUnit.SECONDS);
	}

	@Override
	public void onConnectionSuccessful(Capabilities capabilities) {
		events.add("successful " + capabilities.getServiceName());
	}

	@Override
	public void onConnectionClosed(boolean closedByServer, String reason) {
		// The reason text is dropped; only who closed the connection is recorded.
		events.add(closedByServer ? "closed by server" : "closed");
	}

	@Override
	public void onConnectionClosedOnError(Exception ex) {
		events.add("closed on error");
	}

	@Override
	public void onConnectionFailed(Exception ex) {
		events.add("failed");
	}

	@Override
	public void onReconnect() {
		events.add("reconnect");
	}

	@Override
	public void onReconnectSuccessful() {
		events.add("reconnect successful");
	}

	public void onData(DataObject dataObject) {
		results.add(dataObject);
	}

	public void onDataError(Exception exception) {
		results.add(exception);
	}

	public void onSuccess(int requestId, Object result) {
		results.add(result);
	}

	public void onFailure(int requestId, Throwable cause) {
		results.add(cause);
	}

	public void discoveryEvent(int discoveryEvent, ServiceDescription discovered) {
		events.add((discoveryEvent == SERVICE_NEW ? "new " : discoveryEvent == SERVICE_GONE ? "gone " : "changed ") + discovered.getAddress());
	}

	public void discoveryFinished(boolean discoveryManuallyActionCanceled) {
		events.add("finished " + discoveryManuallyActionCanceled);
	}
}
