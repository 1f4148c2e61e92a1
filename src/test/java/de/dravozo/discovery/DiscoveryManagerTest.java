package de.dravozo.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dravozo.Recorder;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.DataServerStub;

public class DiscoveryManagerTest {

	private DataServerStub server;

	@Before
	public void startServer() throws Exception {
		server = Recorder.startServer(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test(timeout = 30000)
	public void simpleDiscoveryFindsTheServer() throws Exception {
		assertTrue(Arrays.asList(DiscoveryManager.getSupportedProtocolSchemes()).contains("socket"));
		ServiceDescription[] found = DiscoveryManager.doSimpleDiscovery("socket", "demo-server");
		assertEquals(1, found.length);
		assertEquals(server.getAddress(), found[0].getAddress());
		assertEquals("stub-0001", found[0].getId());
		assertEquals(ServiceDescription.STATUS_ACTIVE, found[0].getStatus());
	}

	@Test(timeout = 30000)
	public void listenerHearsNewAndGoneUntilCanceled() throws Exception {
		Recorder recorder = new Recorder();
		DiscoveryManager manager = new DiscoveryManager("socket");
		manager.discoverServices(recorder, null, "stub-0001", null, false);
		Recorder other = new Recorder();
		DiscoveryManager versioned = new DiscoveryManager("socket");
		versioned.discoverServices(other, null, "stub-0001", "9.9", false);
		assertEquals("new " + server.getAddress(), recorder.nextEvent());
		server.stop();
		assertEquals("gone " + server.getAddress(), recorder.nextEvent());
		manager.cancelDiscovery();
		assertEquals("finished true", recorder.nextEvent());
		versioned.cancelDiscovery();
		assertEquals("finished true", other.nextEvent());
	}
}
