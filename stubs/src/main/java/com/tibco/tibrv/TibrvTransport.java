package com.tibco.tibrv;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * STAND-IN for the TIBCO Rendezvous transport. No rvd daemon runs here: a request goes over
 * loopback to the RV side of the MDS server stand-in, on the given port.
 */
public class TibrvTransport {

    private final int port;

    public TibrvTransport(int port) {
        this.port = port;
    }

    /**
     * Sends the message and waits for the reply, or returns null when timeout seconds pass first,
     * as when no one answers on the subject.
     */
    public TibrvMsg sendRequest(TibrvMsg msg, double timeout) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout((int) (timeout * 1000));
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(msg);
            out.flush();
            return (TibrvMsg) new ObjectInputStream(socket.getInputStream()).readObject();
        } catch (SocketTimeoutException ex) {
            return null;
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }
}
