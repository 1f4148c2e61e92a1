/*
 * Gives every ConnectionListener callback an empty body, so a subclass overrides only the
 * connection events it needs and the rest do nothing.
 */
package de.dravozo;

/**
 * Abstract with no abstract methods, so it is only usable through a subclass.
 */
public abstract class ConnectionAdapter implements ConnectionListener {

    @Override
    public void onConnectionSuccessful(Capabilities capabilities) {
    }

    @Override
    public void onConnectionClosed(boolean acknowledged, String reason) {
    }

    @Override
    public void onConnectionClosedOnError(Exception ex) {
    }

    @Override
    public void onConnectionFailed(Exception ex) {
    }

    @Override
    public void onDataloss() {
    }

    @Override
    public void onReconnect() {
    }

    @Override
    public void onReconnectSuccessful() {
    }

}
