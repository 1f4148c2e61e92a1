package de.dravozo.transport.impl;

import de.dravozo.transport.TransportConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A TransportConnection over a given pair of streams, for the address "stream".
 */
public class TransportConnectionStream implements TransportConnection {

    private final InputStream inputStream;

    private final OutputStream outputStream;

    /**
     * Creates a connection over the given streams.
     * @param inputStream the stream the server's messages are read from.
     * @param outputStream the stream the requests are written to.
     */
    public TransportConnectionStream(InputStream inputStream, OutputStream outputStream) {
        // Checked once here because every other method uses the streams without a null check.
        if (inputStream == null || outputStream == null) {
            throw new IllegalArgumentException("The parameters inputStream and outputStream must not be null!");
        }
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    /**
     * Flushes so that a buffered request is sent once its message is complete.
     */
    public void messageCompleted() throws IOException {
        outputStream.flush();
    }

    public OutputStream getOutputStream() throws IOException {
        return outputStream;
    }

    public InputStream getInputStream() throws IOException {
        return inputStream;
    }

    public String getProtocolScheme() {
        return SCHEME_STREAM;
    }

    /**
     * A stream pair has no network address, so the scheme name stands in for both ends.
     */
    public String getRemoteAddress() throws IOException {
        return SCHEME_STREAM;
    }

    public String getLocalAddress() throws IOException {
        return SCHEME_STREAM;
    }

    /**
     * Closes both streams. The output may be closed already; closing the input ends a read that
     * blocks on it.
     */
    public void close() throws IOException {
        // A failure to close the output is swallowed so that the input is still closed. A failure
        // to close the input is passed on.
        try {
            outputStream.close();
        } catch (IOException e) {
            // already closed by the writer
        }
        inputStream.close();
    }
}
