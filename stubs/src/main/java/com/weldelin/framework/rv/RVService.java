package com.weldelin.framework.rv;

import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvTransport;
import com.weldelin.framework.rv.exception.TransportNotFoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * STAND-IN for a service of the maker's RV framework: a transport for requests and listeners on
 * subjects, both over loopback to the RV side of the MDS server stand-in.
 */
public class RVService {

    private final RVFrameworkManager manager;
    private final int port;
    private final List<Socket> listenerSockets = new ArrayList<Socket>();

    RVService(RVFrameworkManager manager, int port) {
        this.manager = manager;
        this.port = port;
    }

    public TibrvTransport getTransport() throws TransportNotFoundException {
        if (!manager.getStartStatus()) {
            throw new TransportNotFoundException("The RV framework is not started");
        }
        return new TibrvTransport(port);
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "RV stand-in listener");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Hands each message on the subject to the callback on that many threads. It returns once the
     * daemon stand-in has the listener in place.
     */
    public void addListener(String subject, TibrvMsgCallback callback, int dispatchers) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
        synchronized (listenerSockets) {
            listenerSockets.add(socket);
        }
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        TibrvMsg listen = new TibrvMsg();
        listen.setSendSubject("_LISTEN");
        listen.add("subject", subject);
        out.writeObject(listen);
        out.flush();
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        BlockingQueue<TibrvMsg> queue = new LinkedBlockingQueue<TibrvMsg>();
        try {
            in.readObject();
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
        daemon(() -> {
            try {
                while (true) {
                    queue.put((TibrvMsg) in.readObject());
                }
            } catch (Exception ex) {
                // the listener's socket is closed
            }
        });
        TibrvListener listener = new TibrvListener();
        for (int i = 0; i < dispatchers; i++) {
            daemon(() -> {
                try {
                    while (true) {
                        callback.onMsg(listener, queue.take());
                    }
                } catch (InterruptedException ex) {
                    // ends the dispatcher
                }
            });
        }
    }

    void close() {
        synchronized (listenerSockets) {
            for (Socket socket : listenerSockets) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    // already closed
                }
            }
            listenerSockets.clear();
        }
    }
}
