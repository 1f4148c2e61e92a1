/*
 * Tests DravozoClient against a DataServerStub that is started before each test, with the recorder
 * as connection listener; client and stub are shut down after each test. Connection events are
 * read as strings through recorder.nextEvent(), and data pushes through recorder.nextResult().
 * Requests the stub refuses are expected to throw a DravozoException, which assertStatus checks
 * against a status code.
 */
package de.dravozo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dravozo.command.LogInputStreamManager;
import de.dravozo.types.DravozoType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.DataServerStub;

public class DravozoClientTest {

	private DataServerStub server;

	private DravozoClient client;

	private final Recorder recorder = new Recorder();

	@Before
	public void startServer() throws Exception {
		server = Recorder.startServer(0);
		client = new DravozoClient(server.getAddress());
		client.addConnectionListener(recorder);
	}

	@After
	public void stop() {
		client.shutdown();
		server.stop();
	}

	/**
	 * Fails unless the exception is a DravozoException with exactly the given error code.
	 */
	private static void assertStatus(int status, Exception e) {
		assertTrue(e instanceof DravozoException);
		assertEquals(status, ((DravozoException) e).getErrorCode());
	}

	@Test(timeout = 20000)
	public void connectsAndDisconnects() throws Exception {
		client.connect();
		assertTrue(client.isConnected());
		// Each connect and each disconnect must produce one event, read in that order.
		assertEquals("successful demo", recorder.nextEvent());
		client.disconnect();
		assertFalse(client.isConnected());
		assertEquals("closed", recorder.nextEvent());
	}

	@Test(timeout = 20000)
	public void finestLoggingSwitchedOnWhileConnected() throws Exception {
		client.connect();
		// The logger is raised to FINEST for one request. The finally block sets it back to null,
		// so it again inherits its parent's level and later tests run with the default.
		Logger logger = Logger.getLogger(LogInputStreamManager.class.getName());
		logger.setLevel(Level.FINEST);
		try {
			assertEquals("demo.counter", client.getObject("demo.counter").getUrl());
			assertTrue(client.isConnected());
		} finally {
			logger.setLevel(null);
		}
	}

	@Test(timeout = 20000)
	public void connectToPortWithoutServerFails() throws Exception {
		int port;
		// Binding port 0 yields a free port, which is released at once, so connecting there is
		// refused. connect() must then report "failed" through the listener instead of throwing.
		try (ServerSocket unused = new ServerSocket(0)) {
			port = unused.getLocalPort();
		}
		DravozoClient nowhere = new DravozoClient("socket://127.0.0.1:" + port);
		nowhere.addConnectionListener(recorder);
		nowhere.connect();
		assertFalse(nowhere.isConnected());
		assertEquals("failed", recorder.nextEvent());
		nowhere.shutdown();
	}

	@Test(timeout = 20000)
	public void connectsOverStreamPair() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(server.getAddress().replaceAll(".*:", "")))) {
			client.connect(new ConnectionConfiguration(socket.getInputStream(), socket.getOutputStream()));
			assertEquals("successful demo", recorder.nextEvent());
			assertEquals("demo.counter", client.getObject("demo.counter").getUrl());
			client.disconnect();
			assertEquals("closed", recorder.nextEvent());
		}
	}

	@Test(timeout = 20000)
	public void heartbeatKeepsTheConnection() throws Exception {
		ConnectionConfiguration configuration = new ConnectionConfiguration(server.getAddress());
		configuration.setUseHeartbeat(true);
		configuration.setHeartbeatInterval(1);
		client.connect(configuration);
		// Each 3500 ms wait lets the heartbeat run for a while with interval 1. The connection
		// must still be open afterwards, both with this configuration and after a disconnect
		// followed by a plain connect().
		client.alive();
		Thread.sleep(3500);
		assertTrue(client.isConnected());
		assertTrue(configuration.isUseHeartbeat());
		client.disconnect();
		client.connect();
		Thread.sleep(3500);
		assertTrue(client.isConnected());
	}

	@Test(timeout = 20000)
	public void reconnectsAfterServerBye() throws Exception {
		ConnectionConfiguration configuration = new ConnectionConfiguration(server.getAddress());
		configuration.setReconnectOnCloseByBye(true);
		configuration.setReconnectOnConnectionFailure(true);
		configuration.setReconnectDelay(0);
		client.connect(configuration);
		assertEquals("successful demo", recorder.nextEvent());
		// The server's stop must be reported as "closed by server". The new stub reuses the old
		// port parsed from the address. The loop skips any number of "reconnect" and "failed"
		// events from attempts made before the new stub was up.
		server.stop();
		assertEquals("closed by server", recorder.nextEvent());
		server = Recorder.startServer(Integer.parseInt(server.getAddress().replaceAll(".*:", "")));
		String event;
		do {
			event = recorder.nextEvent();
		} while ("reconnect".equals(event) || "failed".equals(event));
		assertEquals("reconnect successful", event);
		assertTrue(client.isConnected());
	}

	@Test(timeout = 20000)
	public void authenticatesWithDigest() throws Exception {
		client.connect();
		client.authenticate("demo", "secret");
		// The default digest and HASH_MD5 must both succeed on the same connection. A wrong
		// password must throw STATUS_AUTHENTICATIONFAILED.
		client.authenticate("demo", "secret", DravozoClient.HASH_MD5);
		try {
			client.authenticate("demo", "wrong");
			fail("a wrong password must be refused");
		} catch (DravozoException e) {
			assertStatus(DravozoConstants.STATUS_AUTHENTICATIONFAILED, e);
		}
	}

	@Test(timeout = 20000)
	public void listsMatchingUrls() throws Exception {
		client.connect();
		UrlList all = client.getDir("demo.*");
		assertEquals(3, all.size());
		assertEquals(Url.TYPE_FUNTION, all.getElement("demo.add").getType());
		UrlList counters = client.getDir("*counter");
		assertEquals(1, counters.size());
		assertTrue(counters.containsUrl("demo.counter"));
		// The arguments after the pattern select a page. demo.* matches 3 urls, so (0, 2) returns
		// 2 urls including demo.clock, and (2, 2) returns only the remaining demo.add.
		UrlList firstPage = client.getDir("demo.*", 0, 2);
		assertEquals(2, firstPage.size());
		assertTrue(firstPage.containsUrl("demo.clock"));
		UrlList secondPage = client.getDir("demo.*", 2, 2);
		assertEquals(1, secondPage.size());
		assertTrue(secondPage.containsUrl("demo.add"));
	}

	@Test(timeout = 20000)
	public void readsCurrentValues() throws Exception {
		client.connect();
		DataObject clock = client.getObject("demo.clock");
		// now must lie within 5 s of the local clock. Two reads of demo.counter must differ by
		// exactly 1.
		assertTrue(Math.abs(clock.getElement("now").getValueAsDateTZ().getTime() - System.currentTimeMillis()) < 5000);
		assertTrue(clock.getElement("uptime").getValueAsDouble() >= 0);
		double count = client.getObject("demo.counter").getElement("count").getValueAsDouble();
		assertEquals(count + 1, client.getObject("demo.counter").getElement("count").getValueAsDouble(), 0);
		try {
			client.getObject("demo.unknown");
			fail("an unknown url must be refused");
		} catch (DravozoException e) {
			assertStatus(DravozoConstants.STATUS_NOMATCHINGURL, e);
		}
		try {
			// Quotes, an ampersand and angle brackets in the url must still produce the same
			// NOMATCHINGURL status, so these characters must reach the server intact.
			client.getObject("demo.\"quoted\" & <marked>");
			fail("an unknown url must be refused");
		} catch (DravozoException e) {
			assertStatus(DravozoConstants.STATUS_NOMATCHINGURL, e);
		}
	}

	@Test(timeout = 20000)
	public void callsFunctionAndReadsInterfaces() throws Exception {
		client.connect();
		FunctionInterface add = (FunctionInterface) client.getInterface("demo.add");
		assertEquals(2, add.sizeIn());
		assertEquals("Adds two numbers", add.getDescription());
		Hashtable<String, AbstractInterface> interfaces = new Hashtable<>();
		interfaces.put(add.getUrl(), add);
		DataObject parameters = new DataObject("demo.add", interfaces, true);
		parameters.getElement("a").setValue(40);
		parameters.getElement("b").setValue(2.5);
		// 40 + 2.5 gives 42.5, which is exact in double, so the delta is 0.
		assertEquals(42.5, client.callFunction("demo.add", parameters).getElement("sum").getValueAsDouble(), 0);

		ObjectInterface clock = (ObjectInterface) client.getInterface("demo.clock");
		assertEquals("The server's clock", clock.getDescription());
		assertEquals(DravozoType.TIME, clock.getMember("now").getType());
		assertEquals(2, ((TypeInterface) client.getInterface("demo.range")).sizeMember());
	}

	@Test(timeout = 20000)
	public void uploadedFileComesBackWithItsType() throws Exception {
		client.connect();
		byte[] content = "file content\n".getBytes(StandardCharsets.UTF_8);
		// The upload sets type text/x-note. Reading with false must report that type and 13 bytes
		// ("file content" is 12 plus the newline), reading with true must return the same bytes,
		// and a missing file must throw IOException.
		client.putContentStream(server.getFileAddress() + "note.txt", new ContentStream(new ByteArrayInputStream(content), "text/x-note"));
		ContentStream read = client.getContentStream(server.getFileAddress() + "note.txt", false);
		assertEquals("text/x-note", read.getType());
		assertEquals(content.length, read.getLength());
		assertArrayEquals(content, client.getContentStream(server.getFileAddress() + "note.txt", true).getContent());
		try {
			client.getContentStream(server.getFileAddress() + "missing.txt", false);
			fail("a missing file must fail");
		} catch (IOException expected) {
		}
	}

	@Test(timeout = 20000)
	public void subscribedListenerReceivesDataUntilUnsubscribed() throws Exception {
		client.connect();
		client.subscribeObject("demo.counter", 100, recorder);
		// Two pushes at interval 100 show the subscription repeats. After unsubscribing, a 300 ms
		// wait and a clear drop pushes still in flight, and nothing may then arrive within 500 ms.
		assertEquals("demo.counter", ((DataObject) recorder.nextResult()).getUrl());
		assertEquals("demo.counter", ((DataObject) recorder.nextResult()).getUrl());
		client.unsubscribeObject("demo.counter", recorder);
		Thread.sleep(300);
		recorder.results.clear();
		assertNull(recorder.results.poll(500, TimeUnit.MILLISECONDS));

		// Subscriptions made without a listener deliver to listeners added by addDataListener.
		// demo.c* matches both clock and counter, and the TreeSet makes the check independent of
		// arrival order.
		client.addDataListener(recorder);
		client.subscribeObject("demo.clock");
		assertEquals("demo.clock", ((DataObject) recorder.nextResult()).getUrl());
		client.unsubscribeObject("demo.clock");

		client.subscribeObject("demo.c*");
		TreeSet<String> urls = new TreeSet<String>();
		urls.add(((DataObject) recorder.nextResult()).getUrl());
		urls.add(((DataObject) recorder.nextResult()).getUrl());
		assertEquals("[demo.clock, demo.counter]", urls.toString());
		client.unsubscribeObject("demo.c*");

		client.subscribeObject("demo.clock", 100);
		assertEquals("demo.clock", ((DataObject) recorder.nextResult()).getUrl());
		// After removeDataListener, neither the running demo.clock subscription nor the new
		// demo.counter one may deliver anything to the recorder.
		client.removeDataListener(recorder);
		client.subscribeObject("demo.counter", 100);
		Thread.sleep(300);
		recorder.results.clear();
		assertNull(recorder.results.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test(timeout = 20000)
	public void pushedDataIsLockedWhenImmutable() throws Exception {
		ConnectionConfiguration configuration = new ConnectionConfiguration(server.getAddress());
		// With immutableOnData set, each pushed DataObject must report isImmutable() as true.
		configuration.setImmutableOnData(true);
		client.connect(configuration);
		client.subscribeObject("demo.counter", 100, recorder);
		assertTrue(((DataObject) recorder.nextResult()).isImmutable());
	}
}
