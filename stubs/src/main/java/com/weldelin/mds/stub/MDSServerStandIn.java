package com.weldelin.mds.stub;

import com.tibco.tibrv.TibrvMsg;
import com.weldelin.mds.common.Field;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.CodecImp;
import com.weldelin.mds.core.distributor.support.FrontendMessageFactory;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.util.ByteStreamer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * STAND-IN, not the MDS server: a small replacement for the MDS server ("router") that the client
 * library talks to, written from what the client code sends and expects, for tests and examples on
 * this machine only. It listens on 127.0.0.1 on a TCP port (setting tcpport, default 8001) and an
 * HTTP port (setting httpport, default 4444).
 *
 * Frames are a 4-byte big-endian length and a CodecImp-encoded MDSMsg. The first frame of a
 * connection is the login; a GEN_MESSAGE_1 version that is neither blank nor starts with the
 * accepted prefix (setting apiversion, default "4.3.") is refused with ERROR_CD 3. Later requests
 * are answered with the request's _CORILATIONID: SUBJECT values of REQ_TYPE 1 and 2 get the
 * subject's record and subscribe the session, REQ_TYPE 3 and the GEN_MESSAGE_1 values of a 0.0.0.2
 * request unsubscribe, REQ_TYPE 4 merges its fields into the record of its _SEND_SUBJECT and pushes
 * them to the subject's sessions. Over HTTP the login response stays open for the session's
 * updates, and every other request is a POST of its own whose response holds its replies.
 *
 * It is also the Rendezvous daemon and hub for the RV stand-ins, on an RV port (setting rvport,
 * default 7500): a request on the hub request subject (setting hubrequestsubject, default
 * MDS42.DEV.NSE.HUBREQ) carries a MessageContext serialised by ByteStreamer in _DATA and is
 * answered with a MessageContext whose POST_DATA lists the records asked for, by SUBJ_LIST or by
 * the SUBJECT of its encoded message. A request on any other subject finds no one to answer it.
 * Every record update is published on the hub update subject (setting hubupdatesubject, default
 * MDS42.DEV.NSE.HUBPUB1), CodecImp-encoded in _DATA.
 */
public class MDSServerStandIn {

    private static final Log tracer = LogFactory.getLog(MDSServerStandIn.class);

    private static final List<String> ROUTING_FIELDS = Arrays.asList("SESSION_KEY", "_CORILATIONID", "REQ_TYPE", "_SEND_SUBJECT");

    private final CodecImp codec = new CodecImp();
    private final FrontendMessageFactory factory = FrontendMessageFactory.getInstance();
    private final Map<String, MDSMsg> records = new HashMap<String, MDSMsg>();
    private final Map<String, Set<Session>> subscribers = new HashMap<String, Set<Session>>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Set<ObjectOutputStream>> rvListeners = new HashMap<String, Set<ObjectOutputStream>>();
    private final Set<Closeable> openSockets = ConcurrentHashMap.newKeySet();
    private final String hubRequestSubject = System.getProperty("hubrequestsubject", "MDS42.DEV.NSE.HUBREQ");
    private final String hubUpdateSubject = System.getProperty("hubupdatesubject", "MDS42.DEV.NSE.HUBPUB1");
    private final AtomicInteger sessionCount = new AtomicInteger();
    private final String acceptedVersion;
    private int tcpPort;
    private int httpPort;
    private int rvPort;
    private ServerSocket tcpServer;
    private ServerSocket httpServer;
    private ServerSocket rvServer;

    /** A logged-in client: its updates go to the TCP socket or to the open HTTP login response. */
    private class Session {
        final String key;
        final OutputStream out;

        Session(String key, OutputStream out) {
            this.key = key;
            this.out = out;
        }

        /** All frames in one write, so no update falls between the replies of one request. */
        synchronized void send(List<MDSMsg> msgs) throws IOException {
            if (out != null) {
                out.write(frames(msgs));
                out.flush();
            }
        }
    }

    private interface Connection {
        void serve(Socket socket) throws Exception;
    }

    /** Port 0 takes a free port; once started, the port stays the same for a later start. */
    public MDSServerStandIn(int tcpPort, int httpPort, int rvPort, String acceptedVersion) {
        this.tcpPort = tcpPort;
        this.httpPort = httpPort;
        this.rvPort = rvPort;
        this.acceptedVersion = acceptedVersion;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getRvPort() {
        return rvPort;
    }

    public synchronized void start() throws IOException {
        tcpServer = listen(tcpPort, this::serveTcp);
        tcpPort = tcpServer.getLocalPort();
        httpServer = listen(httpPort, this::serveHttp);
        httpPort = httpServer.getLocalPort();
        rvServer = listen(rvPort, this::serveRv);
        rvPort = rvServer.getLocalPort();
        tracer.info("MDS server stand-in listening on 127.0.0.1 TCP port " + tcpPort + " HTTP port " + httpPort + " RV port " + rvPort);
    }

    /** Closes every socket and forgets the sessions; the records stay for a later start. */
    public synchronized void stop() {
        close(tcpServer);
        close(httpServer);
        close(rvServer);
        for (Closeable socket : openSockets) {
            close(socket);
        }
        sessions.clear();
        subscribers.clear();
        rvListeners.clear();
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ex) {
            tracer.debug("close failed", ex);
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "MDS stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private ServerSocket listen(int port, Connection connection) throws IOException {
        ServerSocket server = new ServerSocket();
        // a restart binds the same port again
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    openSockets.add(socket);
                    daemon(() -> {
                        try {
                            connection.serve(socket);
                        } catch (Exception ex) {
                            tracer.debug("connection ended: " + ex);
                        } finally {
                            openSockets.remove(socket);
                            close(socket);
                        }
                    });
                } catch (IOException ex) {
                    tracer.debug("accept ended: " + ex);
                }
            }
        });
        return server;
    }

    byte[] frames(List<MDSMsg> msgs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (MDSMsg msg : msgs) {
            try {
                byte[] encoded = codec.encodeData(msg);
                out.writeInt(encoded.length);
                out.write(encoded);
            } catch (IOException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new IOException("cannot encode " + msg, ex);
            }
        }
        return bytes.toByteArray();
    }

    private MDSMsg readFrame(DataInputStream in) throws Exception {
        byte[] encoded = new byte[in.readInt()];
        in.readFully(encoded);
        return codec.decodeData(encoded);
    }

    private static String text(MDSMsg msg, String fieldName) {
        Field field = msg.getField(fieldName);
        return field == null ? null : field.stringValue();
    }

    private Session login(MDSMsg request, OutputStream out) throws IOException {
        String version = text(request, "GEN_MESSAGE_1");
        boolean accepted = version == null || version.trim().isEmpty() || version.startsWith(acceptedVersion);
        Session session = new Session(accepted ? "SK" + sessionCount.incrementAndGet() : "REFUSED", out);
        tracer.info("Login with client version [" + version + "] accepted [" + accepted + "]");
        session.send(Collections.singletonList(factory.getLoginReplyMsg(session.key, accepted ? 0 : 3)));
        if (!accepted) {
            return null;
        }
        synchronized (this) {
            sessions.put(session.key, session);
        }
        return session;
    }

    private synchronized void drop(Session session) {
        sessions.remove(session.key);
        for (Set<Session> sessionSet : subscribers.values()) {
            sessionSet.remove(session);
        }
    }

    private void serveTcp(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        Session session = login(readFrame(in), socket.getOutputStream());
        if (session == null) {
            return;
        }
        try {
            while (true) {
                session.send(handle(session, readFrame(in)));
            }
        } finally {
            drop(session);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void serveHttp(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        OutputStream out = socket.getOutputStream();
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring("content-length:".length()).trim());
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);
        MDSMsg request = readFrame(new DataInputStream(new ByteArrayInputStream(body)));
        String header = "HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n";
        if ("LOGIN".equals(text(request, "MSG_TYPE"))) {
            out.write((header + "\r\n").getBytes("US-ASCII"));
            Session session = login(request, out);
            if (session != null) {
                try {
                    while (in.read() != -1) {
                        // the login response stays open for updates until the client goes
                    }
                } finally {
                    drop(session);
                }
            }
            return;
        }
        Session session;
        synchronized (this) {
            session = sessions.get(text(request, "SESSION_KEY"));
        }
        byte[] replies = frames(handle(session != null ? session : new Session("UNKNOWN", null), request));
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        response.write((header + "Content-Length: " + replies.length + "\r\n\r\n").getBytes("US-ASCII"));
        response.write(replies);
        out.write(response.toByteArray());
        out.flush();
    }

    private static void send(ObjectOutputStream out, TibrvMsg msg) throws IOException {
        synchronized (out) {
            out.writeObject(msg);
            out.reset();
            out.flush();
        }
    }

    private void serveRv(Socket socket) throws Exception {
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        while (true) {
            TibrvMsg msg = (TibrvMsg) in.readObject();
            if ("_LISTEN".equals(msg.getSendSubject())) {
                synchronized (this) {
                    rvListeners.computeIfAbsent((String) msg.get("subject"), s -> new LinkedHashSet<ObjectOutputStream>()).add(out);
                }
                // the registration comes back once the listener is in place
                send(out, msg);
            } else if (hubRequestSubject.equals(msg.getSendSubject())) {
                send(out, hubReply(msg));
            }
        }
    }

    private TibrvMsg hubReply(TibrvMsg request) throws Exception {
        ByteStreamer streamer = new ByteStreamer();
        MessageContext context = (MessageContext) streamer.getObject((byte[]) request.get("_DATA"));
        tracer.debug("Hub request: " + context);
        List subjects = (List) context.getValue("SUBJ_LIST");
        if (subjects == null) {
            subjects = Collections.singletonList(codec.decodeData(context.getEncodedmDSMsg()).getField("SUBJECT").stringValue());
        }
        ArrayList<MDSMsg> records = new ArrayList<MDSMsg>();
        for (Object subject : subjects) {
            records.add(getRecord((String) subject));
        }
        MessageContext replyContext = new MessageContext();
        replyContext.setValue("POST_DATA", records);
        TibrvMsg reply = new TibrvMsg();
        reply.add("_DATA", streamer.getBytes(replyContext));
        return reply;
    }

    /** The replies to one request, each carrying its _CORILATIONID. */
    private List<MDSMsg> handle(Session session, MDSMsg request) throws Exception {
        tracer.debug("Request from [" + session.key + "]: " + request);
        int reqType = request.getField("REQ_TYPE").intValue();
        String sendSubject = text(request, "_SEND_SUBJECT");
        Field subjects = request.getField("SUBJECT");
        List<MDSMsg> replies = new ArrayList<MDSMsg>();
        synchronized (this) {
            if (reqType == 4) {
                publish(sendSubject, request);
                replies.add(factory.getwriteReplyMsg(reqType));
            } else if (reqType == 3) {
                unsubscribe(session, subjects);
                replies.add(factory.getUnsubReplyMsg());
            } else {
                if ("0.0.0.2".equals(sendSubject)) {
                    unsubscribe(session, request.getField("GEN_MESSAGE_1"));
                }
                // as TCPConnection.sendData counts them: one reply a subject for these, else one
                boolean replyPerSubject = reqType == 2 || (reqType == 1 && "0.0.0.1".equals(sendSubject));
                if (subjects != null && (reqType == 1 || reqType == 2)) {
                    for (Object subject : subjects.value) {
                        subscribers.computeIfAbsent((String) subject, s -> new LinkedHashSet<Session>()).add(session);
                        if (replyPerSubject || replies.isEmpty()) {
                            replies.add(getRecord((String) subject));
                        }
                    }
                }
                if (replies.isEmpty()) {
                    replies.add(reqType == 2 ? factory.getSubReplyMsg() : factory.getwriteReplyMsg(reqType));
                }
            }
        }
        for (MDSMsg reply : replies) {
            reply.addField("_CORILATIONID", request.getField("_CORILATIONID").value.get(0));
        }
        return replies;
    }

    private void unsubscribe(Session session, Field subjects) {
        if (subjects != null) {
            for (Object subject : subjects.value) {
                Set<Session> sessionSet = subscribers.get(subject);
                if (sessionSet != null) {
                    sessionSet.remove(session);
                }
            }
        }
    }

    /** A copy of the subject's record, or its SUBJECT with ERROR_CD 1 when it has none yet. */
    synchronized MDSMsg getRecord(String subject) throws CloneNotSupportedException {
        MDSMsg record = records.get(subject);
        if (record != null) {
            return (MDSMsg) record.clone();
        }
        MDSMsg notFound = new MDSMsg();
        notFound.addField("SUBJECT", subject);
        notFound.addField("ERROR_CD", 1);
        return notFound;
    }

    private void publish(String subject, MDSMsg request) throws Exception {
        MDSMsg record = records.computeIfAbsent(subject, s -> new MDSMsg());
        MDSMsg update = new MDSMsg();
        update.addField("SUBJECT", subject);
        record.updateField(update.getField("SUBJECT"));
        for (int i = 1; i <= request.no_of_Fields(); i++) {
            Field field = request.get(i);
            if (!ROUTING_FIELDS.contains(field.fieldName)) {
                record.updateField(field);
                update.updateField(field);
            }
        }
        update.addField("_SEND_SUBJECT", subject);
        tracer.debug("Publishing on [" + subject + "]: " + update);
        for (Session session : subscribers.getOrDefault(subject, Collections.<Session>emptySet())) {
            try {
                session.send(Collections.singletonList(update));
            } catch (IOException ex) {
                tracer.debug("update not sent to " + session.key + ": " + ex);
            }
        }
        TibrvMsg hubUpdate = new TibrvMsg();
        hubUpdate.setSendSubject(hubUpdateSubject);
        hubUpdate.add("_DATA", codec.encodeData(update));
        Set<ObjectOutputStream> listeners = rvListeners.getOrDefault(hubUpdateSubject, Collections.<ObjectOutputStream>emptySet());
        for (ObjectOutputStream out : new ArrayList<ObjectOutputStream>(listeners)) {
            try {
                send(out, hubUpdate);
            } catch (IOException ex) {
                listeners.remove(out);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        MDSServerStandIn server = new MDSServerStandIn(Integer.getInteger("tcpport", 8001), Integer.getInteger("httpport", 4444),
                Integer.getInteger("rvport", 7500), System.getProperty("apiversion", "4.3."));
        server.start();
        System.out.println("MDS server stand-in on 127.0.0.1: TCP port " + server.getTcpPort() + ", HTTP port "
                + server.getHttpPort() + ", RV port " + server.getRvPort());
        Thread.currentThread().join();
    }
}
