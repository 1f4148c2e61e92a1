/*
 * Tests DravozoClientAsync against a DataServerStub that is started before each test, with the
 * client connected to it, and stopped after. Every request hands over the shared recorder, and
 * each assertion blocks on recorder.nextResult(), so results are checked one at a time in request
 * order.
 */
package de.dravozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dravozo.command.DirCommand;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.DataServerStub;

public class DravozoClientAsyncTest {

	private DataServerStub server;

	private DravozoClientAsync client;

	private final Recorder recorder = new Recorder();

	@Before
	public void connect() throws Exception {
		server = Recorder.startServer(0);
		client = new DravozoClientAsync(server.getAddress());
		client.connect();
		assertTrue(client.isConnected());
	}

	@After
	public void stop() {
		client.shutdown();
		server.stop();
	}

	@Test(timeout = 20000)
	public void callbacksReceiveResults() throws Exception {
		client.getObject("demo.clock", recorder);
		assertEquals("demo.clock", ((DataObject) recorder.nextResult()).getUrl());
		client.getDir("demo.*", recorder);
		assertEquals(3, ((UrlList) recorder.nextResult()).size());
		// The command is configured with the recorder and then again without it, then run on the
		// client's command processor. The next result must belong to demo.counter, so this run
		// must deliver nothing to the recorder.
		DirCommand reconfigured = new DirCommand();
		reconfigured.configure("demo.*", recorder);
		reconfigured.configure("demo.*");
		reconfigured.executeAsync(client.cmdProc);
		client.getObject("demo.counter", recorder);
		assertEquals("demo.counter", ((DataObject) recorder.nextResult()).getUrl());
		client.getInterface("demo.add", recorder);
		FunctionInterface add = (FunctionInterface) recorder.nextResult();
		assertEquals("demo.add", add.getUrl());

		// A refused request reaches the callback as a DravozoException result carrying its status;
		// it is not thrown.
		client.getObject("demo.unknown", recorder);
		assertEquals(DravozoConstants.STATUS_NOMATCHINGURL, ((DravozoException) recorder.nextResult()).getErrorCode());

		// callFunctionAsync takes no callback, so the recorder is added as a data listener. The
		// result must hold sum 3.0 for 1 + 2 and carry the id the call returned.
		client.addDataListener(recorder);
		Hashtable<String, AbstractInterface> interfaces = new Hashtable<>();
		interfaces.put(add.getUrl(), add);
		DataObject parameters = new DataObject("demo.add", interfaces, true);
		parameters.getElement("a").setValue(1);
		parameters.getElement("b").setValue(2);
		int id = client.callFunctionAsync("demo.add", parameters);
		DataObject result = (DataObject) recorder.nextResult();
		assertEquals(3.0, result.getElement("sum").getValueAsDouble(), 0);
		assertEquals(id, result.getResponseId());
	}

	@Test(timeout = 20000)
	public void subscriptionDeliversDataAndResubscribes() throws Exception {
		client.subscribeObject("demo.counter", 100, recorder);
		assertEquals("demo.counter", ((DataObject) recorder.nextResult()).getUrl());
		client.disconnect();
		client.connect();
		// Waiting 300 ms and then clearing drops pushes sent before the disconnect. Nothing may
		// arrive for the next 500 ms, so reconnecting alone does not renew the subscription;
		// resubscribe() does.
		Thread.sleep(300);
		recorder.results.clear();
		assertNull(recorder.results.poll(500, TimeUnit.MILLISECONDS));
		client.resubscribe();
		assertEquals("demo.counter", ((DataObject) recorder.nextResult()).getUrl());
		client.unsubscribeObject("demo.counter", recorder);
	}
}
