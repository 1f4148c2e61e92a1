/*
 * Connects a DravozoClient to the address in the first argument, or else a default local socket
 * address, and prints each connection event. Once connected, it authenticates, lists and reads
 * urls, and uses the fetched demo.add interface to build and call that function. It then keeps a
 * subscription open for a while before disconnecting. shutdown() is called whether the connection
 * failed or the run ended normally.
 */
import de.dravozo.AbstractInterface;
import de.dravozo.ConnectionAdapter;
import de.dravozo.Capabilities;
import de.dravozo.DataListener;
import de.dravozo.DataObject;
import de.dravozo.DravozoClient;

import java.util.Hashtable;

/**
 * Connects to a data server (by default the stand-in of stubs/ on socket://127.0.0.1:21210), uses
 * each request once and prints what comes back.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		DravozoClient client = new DravozoClient(args.length > 0 ? args[0] : "socket://127.0.0.1:21210");
		client.addConnectionListener(new ConnectionAdapter() {
			@Override
			public void onConnectionSuccessful(Capabilities capabilities) {
				System.out.println("Connected: " + capabilities);
			}

			@Override
			public void onConnectionFailed(Exception ex) {
				System.out.println("Connection failed: " + ex.getMessage());
			}

			@Override
			public void onConnectionClosed(boolean closedByServer, String reason) {
				System.out.println("Connection closed");
			}
		});
		client.connect();
		// connect() does not throw when the server can't be reached. The failure goes to
		// onConnectionFailed instead, so the state has to be checked here.
		if (!client.isConnected()) {
			client.shutdown();
			return;
		}
		client.authenticate("demo", "secret");
		System.out.println("Authenticated as demo");
		System.out.println("Dir demo.*: " + client.getDir("demo.*"));
		System.out.println("Get demo.clock: " + client.getObject("demo.clock"));
		AbstractInterface add = client.getInterface("demo.add");
		System.out.println("Interface demo.add: " + add);

		// The DataObject is built from interfaces keyed by url, so the fetched demo.add interface
		// supplies the elements a and b that are set next.
		Hashtable<String, AbstractInterface> interfaces = new Hashtable<>();
		interfaces.put(add.getUrl(), add);
		DataObject parameters = new DataObject("demo.add", interfaces, true);
		parameters.getElement("a").setValue(40);
		parameters.getElement("b").setValue(2.5);
		System.out.println("Call demo.add(40, 2.5): " + client.callFunction("demo.add", parameters));

		DataListener listener = new DataListener() {
			@Override
			public void onData(DataObject dataObject) {
				System.out.println("Pushed: " + dataObject);
			}

			@Override
			public void onDataError(Exception exception) {
				System.out.println("Data error: " + exception);
			}
		};
		// Pushes reach the listener only while the main thread sleeps. Unsubscribing with the same
		// listener ends them.
		client.subscribeObject("demo.counter", 500, listener);
		Thread.sleep(2200);
		client.unsubscribeObject("demo.counter", listener);
		System.out.println("Unsubscribed");
		client.disconnect();
		client.shutdown();
	}
}
