/*
 * Checks discovery against a stub server that is started on a free port before each test and
 * stopped after it. It covers a one-shot simple discovery, and the address and id of
 * ServiceDescription. It also covers a listening discovery that reports the server appearing and
 * vanishing until it is canceled.
 */
package de.dravozo.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dravozo.Recorder;
import de.dravozo.discovery.impl.DiscoveryUtil;
import de.dravozo.transport.TransportConnector;

import java.lang.reflect.Proxy;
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
		// Expects exactly one service, the stub, with id stub-0001 and active status.
		ServiceDescription[] found = DiscoveryManager.doSimpleDiscovery("socket", "demo-server");
		assertEquals(1, found.length);
		assertEquals(server.getAddress(), found[0].getAddress());
		assertEquals("stub-0001", found[0].getId());
		assertEquals(ServiceDescription.STATUS_ACTIVE, found[0].getStatus());

		// Proxy connector that reports the discovery finished at once, having found nothing.
		// isDiscoverySupported answers true, and every other method returns null.
		TransportConnector finishesAtOnce = (TransportConnector) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TransportConnector.class}, (proxy, method, args) -> {
			if (method.getName().equals("discoverServices")) {
				((DiscoveryListener) args[0]).discoveryFinished(false);
			}
			return method.getName().equals("isDiscoverySupported") ? Boolean.TRUE : null;
		});
		long start = System.currentTimeMillis();
		// The test expects null, not an empty array, and a return within five seconds. So
		// doSimpleDiscovery must stop waiting when discoveryFinished arrives.
		assertNull(new DiscoveryUtil().doSimpleDiscovery(finishesAtOnce, "demo-server"));
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void serviceDescriptionsKeepTheirAddressAndGetDistinctIds() {
		assertEquals("socket://127.0.0.1:21210", new ServiceDescription("socket://127.0.0.1:21210", "id", "", "", 1, 1, 0, null, 3).getAddress());
		// Two descriptions with the same address and a null id are expected to get different
		// generated ids.
		assertNotEquals(new ServiceDescription("socket://127.0.0.1:1", null, null).getId(), new ServiceDescription("socket://127.0.0.1:1", null, null).getId());
	}

	@Test(timeout = 30000)
	public void listenerHearsNewAndGoneUntilCanceled() throws Exception {
		Recorder recorder = new Recorder();
		DiscoveryManager manager = new DiscoveryManager("socket");
		manager.discoverServices(recorder, null, "stub-0001", null, false);
		Recorder other = new Recorder();
		DiscoveryManager versioned = new DiscoveryManager("socket");
		// This manager asks for version 9.9, so the test expects it to report nothing until it is
		// canceled.
		versioned.discoverServices(other, null, "stub-0001", "9.9", false);
		assertEquals("new " + server.getAddress(), recorder.nextEvent());
		// stop sends an offline beacon, which the first listener is expected to report as "gone".
		server.stop();
		assertEquals("gone " + server.getAddress(), recorder.nextEvent());
		manager.cancelDiscovery();
		// The flag true marks a discovery ended by cancelDiscovery.
		assertEquals("finished true", recorder.nextEvent());
		versioned.cancelDiscovery();
		assertEquals("finished true", other.nextEvent());
	}
}
