/*
 * Runs the client side of an XML request/response protocol over one transport connection. Requests
 * are written as Req elements, each tagged with a unique id, and a single inbound worker thread
 * (run) parses the Rsp, Dat and Status elements that come back. A synchronous caller waits on the
 * command object itself. The worker finds that command by id in commandTable, fills in its status
 * and data, and notifies it; asynchronous commands go to their callback instead. Incoming data
 * objects reach subscription listeners by URL, or global listeners, either on the worker thread or
 * through a queue drained by a dispatcher thread. A monitor thread handles non-blocking connects,
 * reconnect delays, async timeouts and heartbeat expiry, and setConnectionConfiguration must run
 * before connect() because it creates that monitor.
 */
package de.dravozo.command;

import de.dravozo.Capabilities;
import de.dravozo.ConnectionConfiguration;
import de.dravozo.ConnectionListener;
import de.dravozo.DataListener;
import de.dravozo.DataObject;
import de.dravozo.DravozoConstants;
import de.dravozo.DravozoException;
import de.dravozo.Subscription;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.markup.StatusFactory;
import de.dravozo.transport.TransportConnection;
import de.dravozo.transport.TransportConnector;
import de.dravozo.transport.TransportManager;
import de.dravozo.transport.impl.TransportConnectionStream;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CommandProcessor implements Runnable {
    /**
     * How long, in milliseconds, a synchronous command waits per round and an async command may
     * stay queued before it gets STATUS_TIMEOUT: 10 000 ms, that is 10 seconds.
     */
    private static final int CMD_TIMEOUT_MS = 10000;

    /**
     * Event codes for notifyConnectionListeners, which maps each one to a ConnectionListener
     * callback. CONNECTION_CLOSED and CONNECTION_CLOSED_BYE both end in onConnectionClosed, with
     * false and true as its first argument.
     */
    public static final int CONNECTION_SUCCESSFUL = 0;

    public static final int CONNECTION_CLOSED = 1;

    public static final int CONNECTION_CLOSED_BYE = 2;

    public static final int CONNECTION_CLOSEDONERROR = 3;

    public static final int CONNECTION_FAILED = 4;

    /**
     * Raised by the monitor thread just before it retries a connection. ONRECONNECT_SUCCESSFUL
     * replaces SUCCESSFUL once wasConnected is set.
     */
    public static final int CONNECTION_ONRECONNECT = 5;

    public static final int CONNECTION_ONRECONNECT_SUCCESSFUL = 6;

    /**
     * Closes like CONNECTION_CLOSEDONERROR, but still reaches onConnectionClosedOnError after a
     * Bye, because it skips the byeCommandSendOrReceived check.
     */
    public static final int CONNECTION_CLOSEDONKEEPALIVE_TIMEOUT = 7;

    public static final int CONNECTION_DATALOSS = 8;

    /**
     * Shared by all instances and incremented before use, so the first id handed out is 1 and ids
     * stay distinct across processors.
     */
    private static int uniqueIDCounter = 0;

    /**
     * True while no inbound worker is reading. run() clears it when it starts and
     * terminateConnection sets it. The send methods refuse to send while it is set, and
     * initConnection reads it to tell whether the worker has stopped.
     */
    private boolean terminateThread;

    /**
     * Commands sent and still awaiting their response, keyed by id. Callers also lock this table
     * explicitly, so that a get followed by a remove, or a scan, happens as one step.
     */
    private final Hashtable<Integer, ClientCommand> commandTable;

    /**
     * Set when a Bye is sent by disconnect or received in a Status, and reset by initConnection.
     * While it is set, CONNECTION_CLOSEDONERROR does not call onConnectionClosedOnError, so the
     * error from the stream closing after an orderly Bye is not reported.
     */
    private boolean byeCommandSendOrReceived;

    /**
     * Fixed at construction. It enables executeAsyncCommandRequest and makes the monitor thread
     * time out async commands.
     */
    private final boolean supportAsyncCommands;

    /**
     * Registered listeners, the monitor thread among them. It is also locked explicitly while it
     * is iterated or changed.
     */
    private final Vector<ConnectionListener> connectionListeners;

    /**
     * Replaced, never changed, when a listener is added, so a copy can be taken without a lock.
     */
    private volatile HashSet<DataListener> globalDataListeners;

    /**
     * Maps each URL to its subscriptions. The lists are Vectors created by addDataListener, and a
     * URL is removed once its list becomes empty.
     */
    private Map<String, List<Subscription>> subscriptions;

    private TransportConnection transportConnection;

    private TransportConnector transportConnector;

    private ConnectionConfiguration connectionConfiguration;

    private XMLWriter xmlWriter;

    private XMLParser xmlReader;

    /**
     * True from connect until disconnect. The monitor thread reconnects only while it is set.
     */
    private boolean isInConnectedMode;

    /**
     * True only after the protocol handshake in initConnection has succeeded. terminateConnection
     * clears it.
     */
    private boolean isConnected;

    /**
     * Set by the worker thread when it receives Status INIT; initConnection polls it.
     */
    private boolean gotInitFromServer;

    private Thread inboundWorkerThread = null;

    private ConnectionMonitorThread monitorThread = null;

    private DataDispatcherThread dataDispatcherThread;

    /**
     * Wraps the transport input stream for the parser. flushToLogger is called after each handled
     * element.
     */
    private LogInputStreamManager logInputStreamManager;

    /**
     * Set after the first successful handshake and never cleared in this class, so every later
     * handshake reports CONNECTION_ONRECONNECT_SUCCESSFUL.
     */
    private boolean wasConnected;

    public CommandProcessor(boolean supportAsyncCommands) {
        this.xmlWriter = null;
        this.xmlReader = null;
        this.transportConnection = null;
        this.transportConnector = null;
        this.connectionConfiguration = null;
        this.isInConnectedMode = false;
        this.isConnected = false;
        // Starts true, so commands fail with an IOException until an inbound worker is running. No
        // threads exist until a configuration is set.
        this.terminateThread = true;
        this.supportAsyncCommands = supportAsyncCommands;
        this.byeCommandSendOrReceived = false;
        this.commandTable = new Hashtable<>();
        this.connectionListeners = new Vector<>();
        this.subscriptions = Collections.synchronizedMap(new HashMap<>());
        this.globalDataListeners = new HashSet<>();
        this.monitorThread = null;
        this.dataDispatcherThread = null;
    }

    /**
     * The monitor registers itself as a connection listener when it is built, and close() removes
     * it. Replacing it here therefore leaves exactly one monitor for the new configuration. A
     * dispatcher thread is created only when isAsyncOnData is set; otherwise data listeners run on
     * the inbound worker thread.
     */
    public synchronized void setConnectionConfiguration(ConnectionConfiguration configuration) throws IllegalStateException {
        if (configuration == null) {
            throw new IllegalArgumentException("The parameter configuration must not be null!");
        }
        if (isInConnectedMode()) {
            throw new IllegalStateException("Must be disconnected to set new connection configuration.");
        }
        this.connectionConfiguration = configuration;
        if (monitorThread != null) {
            monitorThread.close();
            monitorThread = null;
        }
        monitorThread = new ConnectionMonitorThread(this, this.supportAsyncCommands);
        if (dataDispatcherThread != null) {
            dataDispatcherThread.close();
            dataDispatcherThread = null;
        }
        if (connectionConfiguration.isAsyncOnData()) {
            dataDispatcherThread = new DataDispatcherThread(this);
        }
    }

    /**
     * A blocking connect runs the whole handshake on the caller's thread while holding this
     * object's lock. A non-blocking connect wakes the monitor, which runs initConnection on its
     * own thread. In both cases a failure is reported to the listeners and is not thrown.
     */
    public synchronized void connect() throws IllegalStateException {
        if (connectionConfiguration == null) {
            throw new IllegalStateException("No connection configuration set");
        }
        if (isInConnectedMode()) {
            disconnect();
        }
        isInConnectedMode = true;
        if (connectionConfiguration.isBlockingConnect()) {
            initConnection();
        } else {
            monitorThread.connect();
        }
    }

    public synchronized void connect(ConnectionConfiguration connectionConfiguration) {
        // The disconnect comes before setConnectionConfiguration, which rejects a new
        // configuration while the processor is still in connected mode.
        if (isInConnectedMode()) {
            disconnect();
        }
        setConnectionConfiguration(connectionConfiguration);
        isInConnectedMode = true;
        if (connectionConfiguration.isBlockingConnect()) {
            initConnection();
        } else {
            monitorThread.connect();
        }
    }

    /**
     * Clears connected mode first so the monitor will not schedule a reconnect. It then sends Bye
     * if connected and finally waits for the inbound worker, which leaves its loop once
     * terminateConnection has set terminateThread and its pending read returns or fails on the
     * closed transport.
     */
    public void disconnect() {
        isInConnectedMode = false;
        if (isConnected()) {
            ByeCommand byeCmd = new ByeCommand();
            byeCmd.configure();
            try {
                // Set before the Bye is sent, so the read error caused by the server closing its
                // end is not reported as onConnectionClosedOnError. A Bye that fails or times out
                // is ignored.
                byeCommandSendOrReceived = true;
                byeCmd.executeSync(this);
            } catch (Exception e) {
                /* ignore */
            } finally {
                terminateConnection();
                // Maps to onConnectionClosed(false, null). The monitor reconnects only on closes
                // by the server, so no reconnect follows.
                notifyConnectionListeners(CONNECTION_CLOSED, null);
            }
        } else {
            terminateConnection();
        }
        if (inboundWorkerThread != null) {
            try {
                inboundWorkerThread.join();
                inboundWorkerThread = null;
            } catch (Exception e) {
                /* ignore */
            }
        }
    }

    /**
     * The monitor is closed first so it cannot reconnect during the disconnect that follows.
     * Closing the dispatcher drops any data still queued. Because monitorThread becomes null,
     * setConnectionConfiguration must run again before this instance can connect.
     */
    public void shutdown() {
        if (monitorThread != null) {
            monitorThread.close();
            monitorThread = null;
        }
        if (dataDispatcherThread != null) {
            dataDispatcherThread.close();
            dataDispatcherThread = null;
        }
        disconnect();
        subscriptions.clear();
        removeAllConnectionListeners();
    }

    public boolean isConnected() {
        return isConnected;
    }

    private boolean isInConnectedMode() {
        return isInConnectedMode;
    }

    /**
     * Opens the transport, starts the inbound worker, waits for Status INIT and then runs the
     * protocol handshake. Every failure is reported as CONNECTION_FAILED instead of being thrown,
     * which may make the monitor schedule a reconnect.
     */
    private void initConnection() {
        gotInitFromServer = false;
        byeCommandSendOrReceived = false;
        try {
            // The address "stream" uses the input and output streams from the configuration. Any
            // other address picks a connector by its protocol scheme.
            if (connectionConfiguration.getAddress().equals("stream")) {
                transportConnection = new TransportConnectionStream(connectionConfiguration.getInputStream(), connectionConfiguration.getOutputStream());
            } else {
                transportConnector = TransportManager.getTransportConnector(TransportManager.extractProtocolScheme(connectionConfiguration.getAddress()));

                transportConnection = transportConnector.open(connectionConfiguration.getAddress(), connectionConfiguration.getConnectTimeout());
            }
        } catch (Exception ioe) {
            // notifyConnectionListeners calls terminateConnection for CONNECTION_FAILED, so no
            // separate cleanup is needed on this path.
            notifyConnectionListeners(CommandProcessor.CONNECTION_FAILED, ioe);
            return;
        }
        int waitInitCnt;
        try {
            xmlReader = new XMLParser();
            logInputStreamManager = new LogInputStreamManager(transportConnection.getInputStream());

            xmlReader.setInput(logInputStreamManager.getInputStream());
            xmlWriter = new XMLWriter(transportConnection, XMLWriter.ENVELOPE_PLAIN);
            // The reader and writer exist before the worker starts, because run() reads from
            // xmlReader right away.
            inboundWorkerThread = new Thread(this, "de.dravozo.command.CommandProcessor: Inbound worker thread for: " + connectionConfiguration.getAddress());
            inboundWorkerThread.start();
            waitInitCnt = 0;
        } catch (Exception e) {
            terminateConnection();
            notifyConnectionListeners(CONNECTION_FAILED, e);
            return;
        }
        // Polls up to 100 times at 100 ms, about 10 seconds in all, for the worker to see Status
        // INIT. After the first 10 rounds, about 1 second, a still-set terminateThread means the
        // worker never began or has stopped. Example: a worker that fails after 3 seconds ends the
        // wait near round 31, not at round 100.
        while (!gotInitFromServer && waitInitCnt < 100) {
            waitInitCnt++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                /* ignore */
            }
            if (waitInitCnt > 10 && terminateThread) {
                break;
            }
        }

        if (!gotInitFromServer) {
            // The failure is reported here only while the worker is still running; once it has
            // stopped, the method returns without a further event.
            if (!terminateThread) {
                terminateConnection();
                notifyConnectionListeners(CONNECTION_FAILED, new IOException("Got no status <Init/> within timeout."));
            }
            return;
        }

        // Handshake: a synchronous protocol command whose returned capabilities set the protocol
        // version the writer uses.
        ProtocolCommand protCmd = new ProtocolCommand();
        protCmd.configure(1, true);
        try {
            protCmd.executeSync(this);
        } catch (DravozoException ee) {
            if (!terminateThread) {
                terminateConnection();
                notifyConnectionListeners(CONNECTION_FAILED, ee);
            }
            return;
        } catch (IOException ioe) {
            if (!terminateThread) {
                terminateConnection();
                notifyConnectionListeners(CONNECTION_FAILED, ioe);
            }
            return;
        }
        // The processor counts as connected only if the worker is still running and capabilities
        // came back.
        if (!terminateThread && protCmd.getCapabilities() != null) {
            isConnected = true;
            xmlWriter.setProtocolMajorVersion(protCmd.getCapabilities().getProtocolMajorVersion());
            xmlWriter.setProtocolMinorVersion(protCmd.getCapabilities().getProtocolMinorVersion());
            if (!wasConnected) {
                notifyConnectionListeners(CONNECTION_SUCCESSFUL, protCmd.getCapabilities());
            } else {
                notifyConnectionListeners(CONNECTION_ONRECONNECT_SUCCESSFUL, protCmd.getCapabilities());
            }
            wasConnected = true;
        }
    }

    /**
     * Clears isConnected and sets terminateThread first, so new sends are refused and the worker
     * treats the coming read failure as expected. It then wakes every waiting synchronous command;
     * one still left in the table ends with STATUS_TIMEOUT in executeSyncCommandRequest. It does
     * not join the worker thread.
     */
    private void terminateConnection() {
        isConnected = false;
        terminateThread = true;
        notifyAllCommandsInQueue();
        if (xmlWriter != null) {
            try {
                xmlWriter.close();
                xmlWriter = null;
            } catch (Exception e) {
                /* ignore */
            }
        }

        // A field is set to null only after its close succeeded.
        if (transportConnection != null) {
            try {
                transportConnection.close();
                transportConnection = null;
            } catch (Exception e) {
                /* ignore */
            }
        }
    }

    /**
     * Static and synchronized, so it locks on the class and two processors never receive the same
     * id.
     */
    private static synchronized int getUniqueID() {
        uniqueIDCounter++;
        return uniqueIDCounter;
    }

    public TransportConnector getTransport() {
        return transportConnector;
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        synchronized (connectionListeners) {
            // Removing before adding keeps each listener in the list at most once and moves a
            // re-added listener to the end.
            connectionListeners.removeElement(connectionListener);
            connectionListeners.addElement(connectionListener);
        }
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        synchronized (connectionListeners) {
            connectionListeners.removeElement(connectionListener);
        }
    }

    private void removeAllConnectionListeners() {
        synchronized (connectionListeners) {
            if (!connectionListeners.isEmpty()) {
                connectionListeners.removeAllElements();
            }
        }
    }

    /**
     * Iterates over a copy while holding the list's lock. A listener may add or remove listeners
     * from the same thread, because the lock is reentrant. An exception from one listener is
     * logged and does not stop the others.
     */
    public void notifyConnectionListeners(int connectionEvent, Object obj) {
        synchronized (connectionListeners) {
            for (ConnectionListener connectionListener : new ArrayList<>(connectionListeners)) {
                try {
                    switch (connectionEvent) {
                        case CONNECTION_SUCCESSFUL: {
                            connectionListener.onConnectionSuccessful((Capabilities) obj);
                            break;
                        }
                        case CONNECTION_FAILED: {
                            // Runs before every listener, whether or not the processor is
                            // connected, so each listener sees isConnected() as false.
                            terminateConnection();
                            connectionListener.onConnectionFailed((Exception) obj);
                            break;
                        }
                        case CONNECTION_CLOSED: {
                            if (isConnected()) {
                                terminateConnection();
                            }
                            connectionListener.onConnectionClosed(false, null);
                            break;
                        }
                        case CONNECTION_CLOSED_BYE: {
                            String message = null;
                            if (obj != null) {
                                if (obj instanceof Status) {
                                    message = ((Status) obj).getMsg();
                                }
                            }
                            connectionListener.onConnectionClosed(true, message);
                            break;
                        }
                        case CONNECTION_CLOSEDONERROR: {
                            if (isConnected()) {
                                terminateConnection();
                            }
                            // Suppressed after a Bye, because the error then comes from the
                            // orderly close.
                            if (!byeCommandSendOrReceived) {
                                connectionListener.onConnectionClosedOnError((Exception) obj);
                            }
                            break;
                        }
                        case CONNECTION_CLOSEDONKEEPALIVE_TIMEOUT: {
                            if (isConnected()) {
                                terminateConnection();
                            }
                            connectionListener.onConnectionClosedOnError((Exception) obj);
                            break;
                        }
                        case CONNECTION_ONRECONNECT: {
                            connectionListener.onReconnect();
                            break;
                        }
                        case CONNECTION_ONRECONNECT_SUCCESSFUL: {
                            connectionListener.onReconnectSuccessful();
                            break;
                        }
                        case CONNECTION_DATALOSS: {
                            connectionListener.onDataloss();
                            break;
                        }
                    }
                } catch (Exception e) {
                    System.err.println("de.dravozo.command.CommandProcessor: Got back exception from ConnectionListener.on....(). Event number: " + connectionEvent + ". Root cause: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * If a subscription list exists for the object's URL, only the subscribed listeners whose
     * needsUpdate is true receive it. Global listeners receive it only when no list exists for
     * that URL. An exception from a subscribed listener is logged per listener. An exception from
     * a global listener ends the loop and is passed to notifyError.
     */
    public void notifyDataListeners(DataObject dataObject) {

        try {
            // One timestamp is shared by every subscription that this object updates.
            Date lastUpdate = new Date();
            List<Subscription> subscriptionsForUrl = subscriptions.get(dataObject.getUrl());
            if (subscriptionsForUrl != null) {
                for (Subscription subscription : new ArrayList<>(subscriptionsForUrl)) {
                    if (subscription.needsUpdate()) {
                        try {
                            subscription.setLastUpdate(lastUpdate);
                            subscription.getDataListener().onData(dataObject);
                        } catch (Exception e) {
                            System.err.println("CommandProcessor: Got back exception from DataListener.onData(). Root cause: " + e.getMessage() + ", url: " + dataObject.getUrl());
                            e.printStackTrace();

                        }
                    }
                }
            } else {
                // Checks whether the URL has a subscription for this listener and skips the
                // listener if it does.
                for (DataListener dataListener : new ArrayList<>(globalDataListeners)) {
                    boolean found = false;
                    subscriptionsForUrl = subscriptions.get(dataObject.getUrl());
                    if (subscriptionsForUrl != null) {
                        for (Subscription subscription : new ArrayList<>(subscriptionsForUrl)) {
                            if (subscription.getDataListener().equals(dataListener)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        dataListener.onData(dataObject);
                    }
                }
            }
        } catch (Exception e) {
            notifyError(e);
        }
    }

    /**
     * The union of the global listeners and the listener of every subscription. A listener that
     * appears in both is present once, since a HashSet keeps no duplicates.
     */
    private HashSet<DataListener> allDataListeners() {
        HashSet<DataListener> allDataListeners = new HashSet<>();
        allDataListeners.addAll(globalDataListeners);
        for (List<Subscription> subscriptionsForUrls : new ArrayList<>(subscriptions.values())) {
            for (Subscription subscription : new ArrayList<>(subscriptionsForUrls)) {
                allDataListeners.add(subscription.getDataListener());
            }
        }
        return allDataListeners;
    }

    public void notifyError(Exception exception) {
        for (DataListener dataListener : allDataListeners()) {
            try {
                // An DravozoException cause is passed on unwrapped so listeners see the protocol
                // error itself.
                dataListener.onDataError(exception.getCause() instanceof DravozoException ? (DravozoException) exception.getCause() : exception);
            } catch (Exception e) {
                System.err.println("de.dravozo.command.CommandProcessor: Got back exception from DataListener.onDataError(). Root cause: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * For each URL that already has a global subscription, adds one global subscription for the
     * new listener with the interval of the first global subscription found. The break keeps it to
     * one per URL.
     */
    public synchronized void createGlobalSubscriptions(DataListener dataListener) {
        for (String url : subscriptions.keySet()) {
            List<Subscription> subscriptionsForUrl = subscriptions.get(url);
            for (Subscription subscription : new ArrayList<>(subscriptionsForUrl)) {
                if (subscription.isGlobal()) {
                    subscriptionsForUrl.add(new Subscription(subscription.getUrl(), subscription.getInterval(), dataListener, true));
                    break;
                }
            }
        }
    }

    public synchronized void addGlobalDataListener(DataListener dataListener) {
        // Copy-on-write: a new set is built and swapped in, so readers of the old set never see it
        // change. A listener that is already present is ignored.
        if (!globalDataListeners.contains(dataListener)) {
            HashSet<DataListener> listeners = new HashSet<>(globalDataListeners);
            listeners.add(dataListener);
            globalDataListeners = listeners;
            createGlobalSubscriptions(dataListener);
        }
    }

    /**
     * Reuses a subscription that this same listener object already has for the URL and only
     * updates its interval; otherwise it adds a new one. Returns true when no existing
     * subscription has an interval less than or equal to ival, or when the URL has fewer than two
     * subscriptions afterwards.
     */
    public synchronized boolean addDataListener(DataListener dataListener, String url, int ival, boolean global) {
        boolean lowerIntervalExists = false;
        Subscription subscription = null;
        List<Subscription> subscriptionsForUrl = subscriptions.get(url);
        if (null == subscriptionsForUrl) {
            subscriptionsForUrl = new Vector<>();
            this.subscriptions.put(url, subscriptionsForUrl);
        }
        for (Subscription existingSubscription : subscriptionsForUrl) {
            // The listener's own earlier subscription counts as well. Example: A alone at 5, A
            // re-added at 7, gives true because the size is 1. A at 5, then B added at 10, gives
            // false. A at 5, then B at 3, gives true.
            if (existingSubscription.getInterval() <= ival) {
                lowerIntervalExists = true;
            }
            if (existingSubscription.getDataListener() == dataListener) {
                if (existingSubscription.isGlobal() != global) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "Mixing global DataListeners with subscription-bound DataListener is unrecommended.");
                }
                subscription = existingSubscription;
            }
        }
        if (null == subscription) {
            subscription = new Subscription(url, ival, dataListener, global);
            subscriptionsForUrl.add(subscription);
        } else {
            subscription.setInterval(ival);
        }
        return (!lowerIntervalExists) || (subscriptionsForUrl.size() < 2);
    }

    /**
     * The listener leaves the global set, and only its global subscriptions are removed; url-bound
     * ones stay and log a warning. URLs left empty are dropped.
     */
    public synchronized void removeGlobalDataListener(DataListener dataListener) {
        // Copy-on-write swap, matching addGlobalDataListener, so a concurrent copy of the old set
        // stays consistent.
        HashSet<DataListener> listeners = new HashSet<>(globalDataListeners);
        listeners.remove(dataListener);
        globalDataListeners = listeners;
        Iterator<String> subscriptionsForUrlsIterator = this.subscriptions.keySet().iterator();
        while (subscriptionsForUrlsIterator.hasNext()) {
            String url = subscriptionsForUrlsIterator.next();
            List<Subscription> subscriptionsForUrl = subscriptions.get(url);
            // Removes through the iterator so the list can change while it is being traversed.
            for (Iterator<Subscription> it = subscriptionsForUrl.iterator(); it.hasNext(); ) {
                Subscription subscription = it.next();
                if (subscription.getDataListener() == dataListener && subscription.isGlobal()) {
                    it.remove();
                } else if (subscription.getDataListener() == dataListener && !subscription.isGlobal()) {
                    Logger.getLogger(getClass().getSimpleName()).log(Level.WARNING, "It is not possible to unsubscribe an url-bound data listener: " + subscription.getUrl());
                }
            }
            if (subscriptionsForUrl.isEmpty()) {
                subscriptionsForUrlsIterator.remove();
            }
        }
    }

    /**
     * Removes every subscription of the listener for the URL. It returns -1 when the URL has no
     * subscriptions left, and returns null when the URL or the listener was not found. When the
     * lowest remaining interval is greater than the removed one, it returns that interval;
     * otherwise it returns null. Example: removed 2, remaining 5 and 8, gives 5. Removed 10,
     * remaining 5, gives null.
     */
    public synchronized Integer removeDataListener(String url, DataListener dataListener) {
        Integer deletedInterval = null;
        Integer remainingMinInterval = null;
        List<Subscription> subscriptionsForUrl = this.subscriptions.get(url);
        if (subscriptionsForUrl == null) {
            return null;
        }
        for (Iterator<Subscription> it = subscriptionsForUrl.iterator(); it.hasNext(); ) {
            Subscription subscription = it.next();
            if (subscription.getDataListener() == dataListener) {
                // With several matching subscriptions, the interval of the last one removed is
                // kept.
                deletedInterval = subscription.getInterval();
                it.remove();
            } else if (null == remainingMinInterval || remainingMinInterval > subscription.getInterval()) {
                remainingMinInterval = subscription.getInterval();
            }
        }
        if (subscriptionsForUrl.size() == 0) {
            this.subscriptions.remove(url);
            return -1;
        }
        if (null == deletedInterval) {
            return null;
        }
        if (null == remainingMinInterval) {
            return -1;
        } else if (remainingMinInterval > deletedInterval) {
            return remainingMinInterval;
        }
        return null;

    }

    /**
     * Removes every global subscription for the URL, and minGlobalInterval keeps the interval of
     * the last one removed. It returns -1 when nothing is left or only global subscriptions
     * existed. It returns null when no global one was removed or a remaining interval is smaller;
     * otherwise it returns the smallest remaining interval. Example: global 2 removed, remaining
     * 5, gives 5. Global 10 removed, remaining 5, gives null.
     */
    public synchronized Integer removeGlobalDataListener(String url) {
        Integer minGlobalInterval = null;
        Integer minSpecialInterval = null;
        List<Subscription> subscriptionsForUrl = this.subscriptions.get(url);
        if (subscriptionsForUrl == null) {
            return null;
        }
        for (Iterator<Subscription> it = subscriptionsForUrl.iterator(); it.hasNext(); ) {
            Subscription subscription = it.next();
            if (subscription.isGlobal()) {
                minGlobalInterval = subscription.getInterval();
                it.remove();
            } else if (null == minSpecialInterval || minSpecialInterval > subscription.getInterval()) {
                minSpecialInterval = subscription.getInterval();
            }
        }
        if (subscriptionsForUrl.size() == 0) {
            this.subscriptions.remove(url);
            return -1;

        }
        if (minSpecialInterval == null) {
            return -1;
        } else if (minGlobalInterval == null || minSpecialInterval < minGlobalInterval) {
            return null;
        }
        return minSpecialInterval;
    }

    private void addCommandToQueue(ClientCommand cmd) {
        synchronized (commandTable) {
            if (cmd.isAsync()) {
                // The send time is recorded only for async commands; the monitor measures their
                // timeout from it. A PROCESSING response that re-queues a command resets it.
                cmd.setTimeSend(System.currentTimeMillis());
            }
            commandTable.put(cmd.getID(), cmd);
        }
    }

    /**
     * The get and remove happen under one lock, so when the worker and the monitor race for a
     * command only one of them receives it; the other gets null.
     */
    private ClientCommand takeCommandFromQueue(Integer id) {
        ClientCommand result;
        synchronized (commandTable) {
            result = commandTable.get(id);
            commandTable.remove(id);
        }
        return result;
    }

    /**
     * Wakes only synchronous waiters. Async commands stay in the table until the monitor times
     * them out.
     */
    private void notifyAllCommandsInQueue() {
        synchronized (commandTable) {
            Enumeration<ClientCommand> cmdEnum = commandTable.elements();
            while (cmdEnum.hasMoreElements()) {
                ClientCommand cmd = cmdEnum.nextElement();
                try {
                    if (!cmd.isAsync()) {
                        synchronized (cmd) {
                            cmd.notify();
                        }
                    }
                } catch (Exception e1) {
                    /* ignore */
                }
            }
        }
    }

    /**
     * Returns silently once the connection is terminated, and a synchronous command then waits out
     * its timeout. The writer's lock keeps concurrent Req elements from interleaving. An IO error
     * closes the connection, is reported if the processor was connected, and is rethrown to the
     * caller.
     */
    private synchronized void sendCommandRequest(ClientCommand cmd) throws IOException {
        if (terminateThread) {
            return;
        }
        try {

            synchronized (xmlWriter) {
                xmlWriter.appendOpenElement("Req");
                xmlWriter.appendAttribute("id", cmd.getID().toString());
                cmd.writeXML(xmlWriter);
                xmlWriter.appendCloseElement();
                xmlWriter.flush();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (isConnected()) {
                terminateConnection();
                notifyConnectionListeners(CONNECTION_CLOSEDONERROR, new IOException("IO error while sending protocol data. Root cause: " + ioe.getMessage()));
            }
            throw ioe;
        }
    }

    /**
     * Holds the command's monitor from queueing until the wait. The worker must take that same
     * monitor before it can notify, so a response cannot be notified before the caller has started
     * waiting.
     */
    public void executeSyncCommandRequest(ClientCommand cmd) throws IOException, DravozoException {
        if (terminateThread) {
            throw new IOException("Connection to the server already terminated");
        }

        cmd.setID(getUniqueID());

        synchronized (cmd) {
            addCommandToQueue(cmd);
            sendCommandRequest(cmd);
            try {
                // One wait. A response, terminateConnection's notify or the timeout ends it, and a
                // spurious wakeup can also end it.
                cmd.wait(CMD_TIMEOUT_MS);
            } catch (Exception e) {
                //nothing to do here
                System.out.println(e.getMessage());
            }
            // status 12: server is still busy, keep waiting for the final response. The monitor
            // stays held between the rounds, so no response is notified while nobody waits, and
            // only responses set the status. The loop ends when a round times out with no further
            // response; the command is then still queued and fails below with status 7.
            while (cmd.getStatus() == DravozoConstants.STATUS_PROCESSING) {
                long roundStart = System.currentTimeMillis();
                try {
                    cmd.wait(CMD_TIMEOUT_MS);
                } catch (InterruptedException ie) {
                    /* ignore */
                }
                // A round that ends early because of a notify keeps looping only while the status
                // is still PROCESSING.
                if (System.currentTimeMillis() - roundStart >= CMD_TIMEOUT_MS) {
                    break;
                }
            }
        }

        // A received final response takes the command out of the table, so a command still present
        // means no final response arrived, whether the wait timed out or terminateConnection woke
        // it.
        if (takeCommandFromQueue(cmd.getID()) != null) {
            cmd.setMsg("No response within command timeout received (cmd: " + cmd.getSignature() + ", id: " + cmd.getID() + ")");
            cmd.setStatus(DravozoConstants.STATUS_TIMEOUT);
        }

        // Any status other than OK becomes a DravozoException, carrying the message when it is not
        // empty.
        if (cmd.getStatus() != DravozoConstants.STATUS_OK) {
            if (cmd.getMsg() != null && cmd.getMsg().length() != 0) {
                throw new DravozoException(cmd.getStatus(), cmd.getMsg());
            }
            throw new DravozoException(cmd.getStatus());
        }
    }

    /**
     * Returns the command's id at once. The worker later hands the response to the command's
     * callback, or the monitor reports a timeout. Holding the command's lock while sending keeps
     * the worker's callback from running before the send has completed.
     */
    public int executeAsyncCommandRequest(ClientCommand cmd) throws IOException {
        if (!supportAsyncCommands) {
            throw new RuntimeException("Async command support not enabled while instanciation of this class.");
        }

        if (terminateThread) {
            throw new IOException("Connection to the server already terminated.");
        }
        cmd.setID(getUniqueID());

        synchronized (cmd) {
            addCommandToQueue(cmd);
            sendCommandRequest(cmd);
        }
        return cmd.getID();
    }

    /**
     * On OK, passes the result that fits the command type: null for subscribe and unsubscribe, and
     * the data object, URL list or interface otherwise. An OK command of any other type calls no
     * callback. On any other status, it passes a DravozoException built from the status and
     * message. Exceptions from the callback are logged.
     */
    private void notifyAsyncCommandListener(ClientCommand cmd) {
        try {
            if (cmd.getCallback() != null) {
                if (cmd.getStatus() == DravozoConstants.STATUS_OK) {
                    if (cmd instanceof SubscribeCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(), null);
                    } else if (cmd instanceof UnsubscribeCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(), null);
                    } else if (cmd instanceof CallCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(), ((CallCommand) cmd).getDataObject());
                    } else if (cmd instanceof DirCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(), ((DirCommand) cmd).getUrlList());
                    } else if (cmd instanceof GetCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(), ((GetCommand) cmd).getDataObject());
                    } else if (cmd instanceof InterfaceCommand) {
                        cmd.getCallback().onSuccess(cmd.getID(), ((InterfaceCommand) cmd).getInterface());
                    }
                } else {
                    Throwable t;
                    if (cmd.getMsg() != null && cmd.getMsg().length() != 0) {
                        t = new DravozoException(cmd.getStatus(), cmd.getMsg());
                    } else {
                        t = new DravozoException(cmd.getStatus());
                    }
                    cmd.getCallback().onFailure(cmd.getID(), t);
                }
            }
        } catch (Exception e) {
            System.err.println("de.dravozo.command.CommandProcessor: Got back Exception from listener (async command notification). Root cause: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Cleared here and not in initConnection, so initConnection can tell whether the worker
        // has really started.
        terminateThread = false;
        while (!terminateThread) {
            try {
                // END_DOCUMENT means the remote end closed the stream. terminateConnection sets
                // terminateThread, so the continue ends the loop.
                if (xmlReader.next() == XMLParser.END_DOCUMENT) {
                    logInputStreamManager.flushToLogger();
                    //remote end has closed the connection
                    if (!terminateThread) {
                        terminateConnection();
                        notifyConnectionListeners(CONNECTION_CLOSEDONERROR, new IOException("Unexcpected END_DOCUMENT event in protocol input stream."));
                    }
                    continue;
                }
                if (xmlReader.isStartTagEvent()) {
                    String elementName = xmlReader.getName();
                    if (elementName.equals("Dat")) {
                        DataObject dataObject = DataObjectFactory.createDataObject(xmlReader);
                        // Locked before it is handed to any listener, so the object they share
                        // cannot be changed.
                        if (connectionConfiguration.isImmutableOnData()) {
                            dataObject.lock();
                        }
                        if (dataDispatcherThread != null) {
                            dataDispatcherThread.addDataObject(dataObject);
                        } else {
                            notifyDataListeners(dataObject);
                        }
                        logInputStreamManager.flushToLogger();
                    } else if (elementName.equals("Rsp")) {

                        String rspStatus;
                        String rspMsg;
                        int rspID;
                        ClientCommand cmd;
                        try {
                            // A missing or non-numeric id becomes -1. The lookup below then finds
                            // no command, because ids are counted up from 1, and the response is
                            // only logged.
                            rspID = Integer.parseInt(xmlReader.getAttribute("id"));
                        } catch (NumberFormatException nfe) {
                            rspID = -1;
                        }
                        rspStatus = xmlReader.getAttribute("status");
                        rspMsg = xmlReader.getAttribute("msg");
                        cmd = takeCommandFromQueue(rspID);
                        if (cmd != null) {

                            cmd.setMsg(rspMsg);
                            try {
                                // A status string the command does not accept turns into
                                // STATUS_ERROR with a message.
                                cmd.setResponseStatus(rspStatus);
                            } catch (IllegalArgumentException iae) {
                                cmd.setStatus(DravozoConstants.STATUS_ERROR);
                                cmd.setMsg("Unknown status attribute value in protocol response: " + rspStatus);
                            }
                            // The response body is parsed only for an OK status. A parse failure
                            // downgrades the command to STATUS_ERROR instead of closing the
                            // connection.
                            if (cmd.getStatus() == DravozoConstants.STATUS_OK) {
                                try {
                                    //based on data in the envelope of the Rsp-object the data object will be created
                                    //and associated with this command for further use
                                    cmd.extractDataFromEnvelopeBody(xmlReader);
                                } catch (IllegalArgumentException iae) {
                                    cmd.setStatus(DravozoConstants.STATUS_ERROR);
                                    cmd.setMsg("Illegal values, arguments or protocol structure in response. Root cause " + iae.getMessage());
                                } catch (XMLParserException xmlpe) {
                                    cmd.setStatus(DravozoConstants.STATUS_ERROR);
                                    cmd.setMsg("XML parsing error on connection. Root cause: " + xmlpe.getMessage());
                                }
                            }
                            logInputStreamManager.flushToLogger();
                            // Status PROCESSING means more responses will follow. The command is
                            // put back into the table so that the final response can find it; for
                            // an async command the send time is reset, giving it another full
                            // timeout.
                            if (cmd.getStatus() == DravozoConstants.STATUS_PROCESSING) {
                                addCommandToQueue(cmd);
                            }
                            try {
                                // A synchronous waiter is woken even on PROCESSING, and its loop
                                // in executeSyncCommandRequest then waits again. An async callback
                                // runs only on a final status.
                                synchronized (cmd) {
                                    if (!cmd.isAsync()) {
                                        cmd.notify();
                                    } else if (cmd.getStatus() != DravozoConstants.STATUS_PROCESSING) {
                                        notifyAsyncCommandListener(cmd);
                                    }
                                }
                            } catch (Exception e) {
                                //nothing to do here
                            }
                        } else {
                            logInputStreamManager.flushToLogger();
                        }
                    } else if (elementName.equals("Status")) {
                        Status status = StatusFactory.createStatus(xmlReader);
                        logInputStreamManager.flushToLogger();
                        switch (status.getStatus()) {
                            case Status.INIT: {
                                gotInitFromServer = true;
                                break;
                            }
                            case Status.DATALOSS: {
                                notifyConnectionListeners(CONNECTION_DATALOSS, null);
                                break;
                            }
                            case Status.ALIVE: {
                                if (monitorThread != null) {
                                    monitorThread.onHeartbeat();
                                }
                                break;
                            }
                            // A Bye from the server is an orderly close. It triggers a reconnect
                            // only if the configuration asks for one on Bye.
                            case Status.BYE: {
                                byeCommandSendOrReceived = true;
                                if (isConnected()) {
                                    terminateConnection();
                                }
                                notifyConnectionListeners(CONNECTION_CLOSED_BYE, status);
                                break;
                            }
                        }
                    } else if(elementName.equals("DravozoConnectionFailed")){
                        System.out.println("CommandProcessor: received Android Auto connection failed!");
                        // notifyConnectionListeners terminates the connection before each listener
                        // it calls for CONNECTION_FAILED.
                        notifyConnectionListeners(CONNECTION_FAILED, new DravozoException(DravozoConstants.STATUS_ANDROID_AUTO_CONNECTION_FAILED, "Could not establish connection to Android Auto!"));
                    }
                }
            } catch (IOException ioe) {
                // Errors are reported only while the connection is live. After
                // terminateConnection, the failures of a closed stream are expected and the loop
                // then ends.
                if (!terminateThread) {
                    terminateConnection();
                    notifyConnectionListeners(CONNECTION_CLOSEDONERROR, new IOException("Connection termination without <Bye/>. Root cause: " + ioe.getMessage()));
                }
            } catch (XMLParserException xmlpe) {
                if (!terminateThread) {
                    terminateConnection();
                    notifyConnectionListeners(CONNECTION_CLOSEDONERROR, new DravozoException(DravozoConstants.STATUS_ERROR, "XML parsing error on the connection. Root cause: " + xmlpe.getMessage()));
                }
            } catch (IllegalArgumentException iae) {
                if (!terminateThread) {
                    terminateConnection();
                    notifyConnectionListeners(CONNECTION_CLOSEDONERROR, new IllegalArgumentException("Illegal values in protocol data received. Root cause: " + iae.getMessage()));
                }
            } catch (Exception e) {
                if (!terminateThread) {
                    terminateConnection();
                    notifyConnectionListeners(CONNECTION_CLOSEDONERROR, new DravozoException(DravozoConstants.STATUS_ERROR, "Got unexpected Exception in main worker thread. Root cause: " + e.getMessage()));
                }
            }
        } 
    }

    /**
     * Returns the current set, not a copy; adding a listener replaces it with a new set.
     */
    public HashSet<DataListener> getGlobalDataListeners() {
        return globalDataListeners;
    }


    /**
     * Wakes every second, or at once on connect(). On each pass it times out async commands, runs
     * a requested connect, carries out a scheduled reconnect and checks heartbeat expiry. It
     * registers itself as a connection listener so that close and failure events can schedule
     * reconnects.
     */
    private class ConnectionMonitorThread implements Runnable, ConnectionListener {
        /**
         * Its own stop flag, separate from the outer field of the same name.
         */
        private boolean terminateThread;

        private Thread workerThread;

        private final boolean monitorAsyncTimeouts;

        /**
         * Set by triggerReconnect; run() acts once the current time passes reconnectTime, then
         * clears it.
         */
        private boolean reconnectActive;

        private long reconnectTime;

        private final CommandProcessor commandProcessor;

        /**
         * Updated on each ALIVE status and after heartbeat setup. The heartbeat check in run()
         * measures from it.
         */
        private long lastHeartbeatTime;

        private boolean connectNow;

        private final Object waiter;

        public ConnectionMonitorThread(CommandProcessor commandProcessor, boolean monitorAsyncTimeouts) {
            this.commandProcessor = commandProcessor;
            this.commandProcessor.addConnectionListener(this);
            this.monitorAsyncTimeouts = monitorAsyncTimeouts;
            this.reconnectActive = false;
            this.reconnectTime = 0;
            this.lastHeartbeatTime = System.currentTimeMillis();
            this.terminateThread = false;
            this.connectNow = false;
            this.waiter = new Object();

            // The thread starts inside the constructor, which reads connectionConfiguration.
            // setConnectionConfiguration assigns it before building the monitor.
            workerThread = new Thread(this, "de.dravozo.command.CommandProcessor.ConnectionMonitorThread: Connection monitor thread for: " + connectionConfiguration.getAddress());
            workerThread.start();
        }

        /**
         * The interrupt breaks the one-second wait so that the join returns quickly.
         */
        public synchronized void close() {
            commandProcessor.removeConnectionListener(this);
            if (!terminateThread) {
                terminateThread = true;
                try {
                    workerThread.interrupt();
                    workerThread.join();
                    workerThread = null;
                } catch (Exception e) {
                    //nothing to do here
                }
            }
        }

        @Override
        public void run() {
            long currentTime;
            // Collects timed-out async commands so their callbacks run after the commandTable lock
            // is released.
            Vector<ClientCommand> cmdNotifyList = new Vector<>();
            while (!terminateThread) {
                try {
                    try {
                        synchronized (waiter) {
                            waiter.wait(1000);
                        }
                    } catch (InterruptedException ie) {
                        //nothing to do here
                    }

                    currentTime = System.currentTimeMillis();

                    if (monitorAsyncTimeouts) {
                        synchronized (commandTable) {
                            cmdNotifyList.removeAllElements();
                            Enumeration<ClientCommand> cmdEnum = commandTable.elements();
                            while (cmdEnum.hasMoreElements() && !terminateThread) {
                                ClientCommand cmd = cmdEnum.nextElement();
                                // Example: a command sent at time t times out at the first
                                // one-second tick after t + 10 000 ms.
                                if (cmd.isAsync() && (terminateThread || (cmd.getTimeSend() + CMD_TIMEOUT_MS) < currentTime)) {
                                    commandTable.remove(cmd.getID());
                                    cmd.setMsg("No response within command timeout received");
                                    cmd.setStatus(DravozoConstants.STATUS_TIMEOUT);
                                    cmdNotifyList.addElement(cmd);
                                }
                            }
                        }

                        for (int cnt = 0; cnt < cmdNotifyList.size(); cnt++) {
                            notifyAsyncCommandListener(cmdNotifyList.elementAt(cnt));
                        }
                    }
                    // Set by connect(), so a non-blocking connect runs its handshake on this
                    // thread.
                    if (connectNow) {
                        connectNow = false;
                        commandProcessor.initConnection();
                    }
                    if (reconnectActive && currentTime > reconnectTime) {
                        reconnectActive = false;
                        // Skipped when a disconnect happened or a connection formed meanwhile,
                        // which in effect cancels the scheduled reconnect.
                        if (commandProcessor.isInConnectedMode() && !commandProcessor.isConnected()) {
                            notifyConnectionListeners(CONNECTION_ONRECONNECT, null);
                            commandProcessor.initConnection();
                        }
                    }
                    // Closes the connection when no ALIVE status arrives within twice the
                    // heartbeat interval, which the factor 2000 reads as seconds. Example: an
                    // interval of 5 allows 10 000 ms.
                    if (connectionConfiguration.isUseHeartbeat() && commandProcessor.isConnected() && currentTime > (lastHeartbeatTime + (connectionConfiguration.getHeartbeatInterval() * 2000L))) {
                        commandProcessor.terminateConnection();
                        commandProcessor.notifyConnectionListeners(CONNECTION_CLOSEDONERROR, new DravozoException(DravozoConstants.STATUS_ERROR, "Did not receive an <Status/> heartbeat within the double timeout."));

                    }
                } catch (Exception e) {
                    System.err.println("de.dravozo.command.CommandProcessor.ConnectionMonitorThread: Got unexpected exception in run(). Root cause: " + e.getMessage());
                }
            }
        }

        /**
         * The flag is set before the notify so the woken loop sees it. If the loop is not waiting
         * at that moment, the next tick picks it up.
         */
        public void connect() {
            this.connectNow = true;
            synchronized (waiter) {
                waiter.notify();
            }
        }

        private void triggerReconnect() {
            // The reconnect delay is read as seconds. Example: 3 schedules the retry 3000 ms from
            // now.
            reconnectTime = System.currentTimeMillis() + (connectionConfiguration.getReconnectDelay() * 1000L);
            reconnectActive = true;
        }

        @Override
        public void onConnectionClosed(boolean closedByServer, String message) {
            // Only a close by the server's Bye can reconnect; a local disconnect passes false.
            if (closedByServer) {
                if (connectionConfiguration.isReconnectOnCloseByBye()) {
                    triggerReconnect();
                }
            }
        }

        @Override
        public void onConnectionClosedOnError(Exception e) {
            if (connectionConfiguration.isReconnectOnCloseByError()) {
                triggerReconnect();
            }
        }

        @Override
        public void onConnectionFailed(Exception e) {
            if (connectionConfiguration.isReconnectOnConnectionFailure()) {
                triggerReconnect();
            }
        }

        /**
         * Registers the heartbeat with the server, on the thread that reported success, while
         * notifyConnectionListeners holds its lock. If that fails, heartbeat checking is switched
         * off in the shared configuration, so it stays off for later connections too.
         */
        @Override
        public void onConnectionSuccessful(Capabilities capabilities) {
            if (connectionConfiguration.isUseHeartbeat()) {
                HeartbeatCommand heartbeatCmd = new HeartbeatCommand();
                heartbeatCmd.configure(connectionConfiguration.getHeartbeatInterval());
                try {
                    heartbeatCmd.executeSync(commandProcessor);
                    lastHeartbeatTime = System.currentTimeMillis();
                } catch (Exception e) {
                    connectionConfiguration.setUseHeartbeat(false);
                }
            }
        }

        @Override
        public void onDataloss() {
        }

        @Override
        public void onReconnect() {
        }

        @Override
        public void onReconnectSuccessful() {
            // After a reconnect the heartbeat is set up again, as after a first connection.
            onConnectionSuccessful(null);
        }

        /**
         * Called by the inbound worker on each ALIVE status.
         */
        public void onHeartbeat() {
            lastHeartbeatTime = System.currentTimeMillis();
        }
    }

    /**
     * Lets data listeners run on a separate thread instead of the inbound worker. The worker
     * appends data objects, and this thread delivers them in arrival order.
     */
    private class DataDispatcherThread implements Runnable {
        private boolean terminateThread;

        private Thread workerThread;

        private final Vector<DataObject> dataQueue;

        private final CommandProcessor commandProcessor;

        public DataDispatcherThread(CommandProcessor commandProcessor) {
            this.commandProcessor = commandProcessor;
            this.terminateThread = false;
            this.dataQueue = new Vector<>();
            workerThread = new Thread(this, "de.dravozo.command.CommandProcessor.DataDispatcherThread: data dispatcher thread for: " + connectionConfiguration.getAddress());
            workerThread.start();
        }

        /**
         * Notifies the queue, sets the stop flag and joins the thread. Objects still queued are
         * not delivered.
         */
        public synchronized void close() {
            if (!terminateThread) {
                synchronized (dataQueue) {
                    dataQueue.notify();
                }
                terminateThread = true;

                try {
                    workerThread.interrupt();
                    workerThread.join();
                    workerThread = null;
                } catch (Exception e) {
                    //nothing to do here
                }
            }
        }

        @Override
        public void run() {
            while (!terminateThread) {
                try {
                    try {
                        synchronized (dataQueue) {
                            // The 100 ms timeout also picks up objects added while this thread was
                            // busy delivering.
                            dataQueue.wait(100);
                        }
                    } catch (InterruptedException ie) {
                        //nothing to do here
                    }
                    // Reads and removes the head outside the queue lock. Each Vector call locks on
                    // its own, and only this thread removes elements.
                    while (!terminateThread && !dataQueue.isEmpty()) {
                        DataObject dataObject = dataQueue.elementAt(0);
                        dataQueue.removeElementAt(0);
                        commandProcessor.notifyDataListeners(dataObject);
                    }
                } catch (Exception e) {
                    System.err.println("de.dravozo.command.CommandProcessor.DataDispatcherThread: Got unexpected exception in run(). Root cause: " + e.getMessage());
                }
            }
        }

        public void addDataObject(DataObject dataObject) {
            synchronized (dataQueue) {
                dataQueue.addElement(dataObject);
                dataQueue.notify();
            }
        }
    }

    /**
     * Returns the live synchronized map, not a copy, so changes made through it affect the routing
     * of data.
     */
    public Map<String, List<Subscription>> getSubscriptions() {
        return this.subscriptions;
    }
}
