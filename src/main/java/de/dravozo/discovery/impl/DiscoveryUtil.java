package de.dravozo.discovery.impl;

import de.dravozo.discovery.DiscoveryListener;
import de.dravozo.discovery.ServiceDescription;
import de.dravozo.transport.TransportConnector;

import java.io.IOException;
import java.util.Vector;

/**
 * This is a helper class for easier access to possibly synchronous service
 * discovery with a {@link TransportConnector}.
 */
public class DiscoveryUtil implements DiscoveryListener {

  /**
   * The discovery result holds all ServiceDescription instances retrieved by the
   * (synchronous) service discovery.
   */
  private final Vector<ServiceDescription> discoveryResult;

  /**
   * Object to use for synchronization.
   */
  private final Object syncObject = new Object();

  /**
   * Set by discoveryFinished, so that a discovery that finishes before doSimpleDiscovery waits is
   * not waited for.
   */
  private boolean finished;

  /**
   * Generate new instance of this class.
   */
  public DiscoveryUtil() {
    discoveryResult = new Vector<>();
  }

  /**
   * Simple service discovery filtering the discovered services using the provided name.
   * Internally this method blocks and calls the discovery method of the {@link TransportConnector}
   * with the last parameter set to true.<BR>
   * The method waits up to 60 seconds for the discovery to finish and returns all discovered
   * services matching the selection criteria.
   *
   * @param transport is an instance of a transport connector.
   * @param serviceNameOrID is the service name or ID for filtering the discovered
   * services.
   *
   * @return an runtime array with all discovered ServiceDescription matching the selection
   * criteria or <I>null</I> if nothing was discovered.
   *
   * @throws IOException if the underlying transport does not support service discovery.
   */
  public ServiceDescription[] doSimpleDiscovery(TransportConnector transport, String serviceNameOrID) throws IOException {
    if (transport == null) {
      throw new NullPointerException();
    }
    if (transport.isDiscoverySupported()) {
      // Results from an earlier call are dropped so that each call returns only the services of
      // this run. The instance therefore must not run two discoveries at the same time.
      discoveryResult.clear();
      finished = false;
      transport.discoverServices(this, serviceNameOrID, null, null, true);
      // Now wait for finished discovery.
      synchronized (syncObject) {
        try {
          // Waits at most 60000 ms (60 s). discoveryFinished ends the wait early. On timeout or
          // interrupt, whatever services arrived so far are returned.
          if (!finished) {
            syncObject.wait(60000);
          }
        }
        catch (InterruptedException e) {
          // Continue with the services discovered so far, keeping the interrupt for the caller.
          Thread.currentThread().interrupt();
        }
      }
      // Now fill the result with the discovered elements.
      ServiceDescription result[] = null;
      // An empty result gives null, not a zero-length array, so callers must check for null.
      if (discoveryResult.size() > 0) {
        result = new ServiceDescription[discoveryResult.size()];
        for (int cnt = 0; cnt < discoveryResult.size(); cnt++) {
          result[cnt] = discoveryResult.get(cnt);
        }
      }
      // Now return the result.
      return result;
    }
    else {
      throw new IOException("Discovery not supported for this protocol");
    }
 }

 /* (non-Javadoc)
  * @see de.dravozo.discovery.DiscoveryListener#discoveryEvent(int, de.dravozo.discovery.ServiceDescription)
  */
 @Override
 public void discoveryEvent(int statusCode, ServiceDescription service) {
    if (service == null) {
      throw new IllegalArgumentException(
        "The parameter service must not be null!"
      );
    }
    // Only SERVICE_NEW events are collected; all other codes are ignored.
    if (statusCode == SERVICE_NEW) {
      discoveryResult.add(service);
    }
  }

 /* (non-Javadoc)
  * @see de.dravozo.discovery.DiscoveryListener#discoveryFinished(boolean)
  */
 @Override
 public void discoveryFinished(boolean discoverySuccessfull) {
    // Inform the loop for the wait() above.
    synchronized (syncObject) {
      finished = true;
      // Wakes the single thread waiting in doSimpleDiscovery.
      syncObject.notify();
    }
  }
}
