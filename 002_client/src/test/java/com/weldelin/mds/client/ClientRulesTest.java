/*
 * Checks client rules that need no server: how RecordManager tracks views per subject, how
 * WireFormatProcessor reads and splits length-prefixed frames, how Session splits and fills
 * subscribe and unsubscribe messages, and how TCPConnection gives interleaved replies back to two
 * concurrent requests. The view tests call addClient and deleteClient on one RecordManager in a
 * fixed order, because each result depends on the views already held. Session checks run over
 * Recording, a Connection that keeps every outgoing message in a static list. The TCP check runs
 * against a scripted loopback socket that plays the server side of one login and two requests.
 */
package com.weldelin.mds.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldelin.mds.client.connections.Connection;
import com.weldelin.mds.client.connections.WireFormatProcessor;
import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.connections.exceptions.InvalidDataException;
import com.weldelin.mds.client.handler.DataHandler;
import com.weldelin.mds.client.session.Session;
import com.weldelin.mds.client.store.RecordManager;
import com.weldelin.mds.client.store.RecordUpdateClient;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.CodecImp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class ClientRulesTest {

    private static final String SUBJECT = "1.1.1.13";

    /**
     * Builds a message for SUBJECT at the given view id, the form addClient and deleteClient take;
     * a test also uses it as an update once _SEND_SUBJECT is added.
     */
    private static MDSMsg view(int viewId) {
        MDSMsg msg = new MDSMsg();
        msg.addField("SUBJECT", SUBJECT);
        msg.addField("_VIEWID", viewId);
        return msg;
    }

    /**
     * The least view held on the subject decides whether addClient returns true, meaning the
     * router must be asked: view 2 on an empty record gives true, 5 is not below 2 so gives false,
     * and later 1 is below 2 so gives true again.
     */
    @Test
    public void addClientAsksTheRouterOnlyBelowTheLeastView() throws Exception {
        RecordManager records = new RecordManager();
        SessionTest.Client a = new SessionTest.Client();
        SessionTest.Client b = new SessionTest.Client();
        SessionTest.Client c = new SessionTest.Client();
        assertTrue(records.addClient(a, view(2)));
        assertFalse(records.addClient(b, view(5)));
        MDSMsg update = view(2);
        update.addField("_SEND_SUBJECT", SUBJECT);
        // The update reaches a, the client already on the subject, and is kept, so c's later
        // addClient at view 3 returns false yet still replays that stored update to c.
        records.onMessage(update);
        assertEquals(SUBJECT, a.next(a.updates).getSendSubject());

        assertFalse(records.addClient(c, view(3)));
        assertEquals(SUBJECT, c.next(c.updates).getSendSubject());
        assertTrue(records.addClient(c, view(1)));
        // The second subscribe of c, at view 1, brings no further replay.
        assertTrue(c.updates.isEmpty());
    }

    /**
     * deleteClient with a third message fills its _VIEWID with the least view still held after the
     * removal: with 4 (a), 1 and 3 (b) it gives 3 after dropping 1, then 4 after dropping 3, then
     * no _VIEWID once the last view is gone.
     */
    @Test
    public void deleteClientSendsTheNewLeastView() {
        RecordManager records = new RecordManager();
        SessionTest.Client a = new SessionTest.Client();
        SessionTest.Client b = new SessionTest.Client();
        records.addClient(a, view(4));
        records.addClient(b, view(1));
        records.addClient(b, view(3));

        MDSMsg sendMsg = new MDSMsg();
        assertTrue(records.deleteClient(b, view(1), sendMsg));
        assertEquals(3, sendMsg.getField("_VIEWID").intValue());

        sendMsg = new MDSMsg();
        assertTrue(records.deleteClient(b, view(3), sendMsg));
        assertEquals(4, sendMsg.getField("_VIEWID").intValue());

        sendMsg = new MDSMsg();
        assertTrue(records.deleteClient(a, view(4), sendMsg));
        assertNull(sendMsg.getField("_VIEWID"));
        // With every client removed there is nothing left to resubscribe.
        assertTrue(records.reSubScribe().isEmpty());

        // a client gone through the two-argument deleteClient no longer holds the least view
        SessionTest.Client c = new SessionTest.Client();
        // Now a holds 1 and b holds 3; after the two-argument deleteClient the least view is b's
        // 3, so c at view 2 is below it and addClient returns true.
        records.addClient(a, view(1));
        records.addClient(b, view(3));
        assertFalse(records.deleteClient(a, view(1)));
        assertTrue(records.addClient(c, view(2)));
    }

    /**
     * Writes one frame: a four-byte big-endian length as DataOutputStream.writeInt lays it out,
     * then the given bytes, which may be fewer than the length to imitate a body cut off.
     */
    private static DataInputStream frame(int length, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(length);
        out.write(data);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void wireFormatLengthChecks() throws Exception {
        WireFormatProcessor processor = new WireFormatProcessor();
        // MAX_DATA_READ is a settable field; with a limit of 8 the 9-byte frame below is too long,
        // so read returns null for it, as it does for the negative length.
        processor.MAX_DATA_READ = 8;
        assertArrayEquals(new byte[] {1, 2, 3}, processor.read(frame(3, new byte[] {1, 2, 3})));
        assertNull(processor.read(frame(-1, new byte[0])));
        assertNull(processor.read(frame(9, new byte[9])));
        try {
            // A length of 3 with only one byte of body must raise ConnectionException.
            processor.read(frame(3, new byte[] {1}));
            fail("a stream that ends inside a frame is a lost connection");
        } catch (ConnectionException expected) {
        }
        // a body still arriving is read to its end, not only as far as available() reaches
        assertArrayEquals(new byte[] {1, 2, 3}, processor.readMultipleEncodedMsg(new DataInputStream(new SequenceInputStream(
                new ByteArrayInputStream(new byte[] {1}), new ByteArrayInputStream(new byte[] {2, 3})))));
        try {
            // Two bytes cannot hold the four-byte length.
            processor.read(new DataInputStream(new ByteArrayInputStream(new byte[2])));
            fail("a stream that ends before a length is a lost connection");
        } catch (ConnectionException expected) {
        }

        MDSMsg msg = new MDSMsg();
        msg.addField("SUBJECT", SUBJECT);
        byte[] encoded = new CodecImp().encodeData(msg);
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        // Two frames are written back to back into one buffer; getMessageList must split them into
        // two messages, the second still carrying SUBJECT.
        processor.write(new DataOutputStream(twice), encoded);
        processor.write(new DataOutputStream(twice), encoded);
        processor.MAX_DATA_READ = 1000;
        List<MDSMsg> msgs = processor.getMessageList(twice.toByteArray());
        assertEquals(2, msgs.size());
        assertEquals(SUBJECT, msgs.get(1).getField("SUBJECT").stringValue());
        try {
            // Bytes that do not form valid frames must raise InvalidDataException.
            processor.getMessageList(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
            fail();
        } catch (InvalidDataException expected) {
        }
    }

    /** Records what a session sends and answers each request with an empty message. */
    public static class Recording implements Connection {
        /**
         * Static because Session builds Recording itself from the classname setting, so the test
         * can only reach what was sent through this list; tests clear it before each check, since
         * every instance adds to the same list.
         */
        static final List<MDSMsg> sent = new CopyOnWriteArrayList<MDSMsg>();

        /**
         * Answers any login with an encoded message carrying SESSION_KEY "K" and ERROR_CD 0, which
         * lets the Session constructor finish; the arguments are ignored, and the TCP test reuses
         * this reply to answer a real TCPConnection login.
         */
        public byte[] Connect(Properties properties, byte[] msg) throws ConnectionException {
            MDSMsg login = new MDSMsg();
            login.addField("SESSION_KEY", "K");
            login.addField("ERROR_CD", 0);
            try {
                return new CodecImp().encodeData(login);
            } catch (Exception ex) {
                throw new ConnectionException("cannot encode", ex);
            }
        }

        public void polAndDispatch() {
        }

        public void addDataHandler(DataHandler handle) {
        }

        public void disConnect() {
        }

        /**
         * Records every message and answers each with one empty message, whatever the timeout.
         */
        public List<MDSMsg> sendData(MDSMsg msg, long timeout) {
            sent.add(msg);
            return Collections.singletonList(new MDSMsg());
        }
    }

    private static MDSMsg subjects(String subjectField, String viewField, String... subjectsAndViews) {
        MDSMsg msg = new MDSMsg();
        for (int i = 0; i < subjectsAndViews.length; i += 2) {
            msg.addField(subjectField, subjectsAndViews[i]);
            msg.addField(viewField, Integer.valueOf(subjectsAndViews[i + 1]));
        }
        return msg;
    }

    /**
     * With msgsizelimit 2 the three subjects go out as two messages, the first with views [1, 2]
     * and the second with [3], so each chunk keeps the views of its own subjects.
     */
    @Test
    public void subscribeUnsubscribeSendsTheViewIds() throws Exception {
        Properties props = new Properties();
        props.put("classname", Recording.class.getName());
        props.put("msgsizelimit", "2");
        Session session = new Session(props);
        RecordUpdateClient client = new SessionTest.Client();

        // chunks keep each subject's view id
        Recording.sent.clear();
        session.subscribeUnsubscribe(client, subjects("SUBJECT", "_VIEWID", "2.2.2.1", "1", "2.2.2.2", "2", "2.2.2.3", "3"));
        assertEquals(Arrays.asList(1, 2), Recording.sent.get(0).getField("_VIEWID").value);
        assertEquals(Arrays.asList(3), Recording.sent.get(1).getField("_VIEWID").value);

        // dropping view 1 of a subject whose client also holds view 3 asks for view 3
        HashMap<MDSMsg, RecordUpdateClient> map = new HashMap<MDSMsg, RecordUpdateClient>();
        map.put(subjects("SUBJECT", "_VIEWID", "2.2.2.4", "1", "2.2.2.4", "3"), client);
        session.subscribeUnsubscribe(map);
        map.clear();
        // Naming the subject under GEN_MESSAGE_1 and the view under GEN_MESSAGE_2 is the
        // unsubscribe form here; the message sent afterwards carries view 3, the one the client
        // still holds.
        map.put(subjects("GEN_MESSAGE_1", "GEN_MESSAGE_2", "2.2.2.4", "1"), client);
        Recording.sent.clear();
        session.subscribeUnsubscribe(map);
        assertEquals(Arrays.asList(3), Recording.sent.get(0).getField("_VIEWID").value);
    }

    /**
     * Answers entry index of a request: the subject at that position plus the request's
     * _CORILATIONID, the only link back to its request in this test.
     */
    private static byte[] reply(MDSMsg request, int index) throws Exception {
        MDSMsg reply = new MDSMsg();
        reply.addField("SUBJECT", request.getField("SUBJECT").value.get(index));
        reply.addField("_CORILATIONID", request.getField("_CORILATIONID").value.get(0));
        return new CodecImp().encodeData(reply);
    }

    /**
     * Two threads each send a two-subject batch over one TCP session; the script replies only
     * after both requests arrive, mixing their replies with an unrelated update and a -1 length
     * frame, and each call must still get its own two replies in order.
     */
    @Test
    public void tcpListenerGathersEachRequestsRepliesAroundOtherFrames() throws Exception {
        // Port 0 picks a free port, read back with getLocalPort; a backlog of 1 is enough for the
        // single session.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread script = new Thread(() -> {
            try (Socket socket = server.accept()) {
                WireFormatProcessor processor = new WireFormatProcessor();
                CodecImp codec = new CodecImp();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // The first frame is the login; it is answered with Recording's encoded login
                // reply.
                processor.read(in);
                processor.write(out, new Recording().Connect(null, null));
                MDSMsg first = codec.decodeData(processor.read(in));
                MDSMsg second = codec.decodeData(processor.read(in));
                MDSMsg update = new MDSMsg();
                update.addField("_SEND_SUBJECT", "3.3.3.9");
                // both requests' replies, mixed with an update and a frame that reads as null
                ByteArrayOutputStream frames = new ByteArrayOutputStream();
                DataOutputStream all = new DataOutputStream(frames);
                processor.write(all, reply(first, 0));
                processor.write(all, codec.encodeData(update));
                processor.write(all, reply(second, 0));
                // A length of -1 with no body, the frame that read turns into null.
                all.writeInt(-1);
                processor.write(all, reply(first, 1));
                processor.write(all, reply(second, 1));
                out.write(frames.toByteArray());
                out.flush();
                // Blocks until the session closes the socket, so the connection stays open while
                // the client reads the replies.
                in.read();
            } catch (Exception ex) {
                // the session is gone
            }
        });
        // A daemon thread cannot keep the JVM running if the script gets stuck.
        script.setDaemon(true);
        script.start();
        Properties props = new Properties();
        props.put("classname", "com.weldelin.mds.client.connections.tcp.TCPConnection");
        props.put("address", "127.0.0.1");
        props.put("port", String.valueOf(server.getLocalPort()));
        Session session = new Session(props);
        ExecutorService two = Executors.newFixedThreadPool(2);
        try {
            Future<List<MDSMsg>> a = two.submit(() -> session.sendRequestBatch(subjects("SUBJECT", "_VIEWID", "3.3.3.1", "0", "3.3.3.2", "0"), 5));
            Future<List<MDSMsg>> b = two.submit(() -> session.sendRequestBatch(subjects("SUBJECT", "_VIEWID", "3.3.3.3", "0", "3.3.3.4", "0"), 5));
            List<MDSMsg> replies = a.get();
            assertEquals(2, replies.size());
            // Each batch's second reply names that batch's own second subject, so replies were not
            // swapped between the two callers.
            assertEquals("3.3.3.2", replies.get(1).getField("SUBJECT").stringValue());
            assertEquals("3.3.3.4", b.get().get(1).getField("SUBJECT").stringValue());
        } finally {
            two.shutdown();
            // The finally closes the session's connection and the listening socket even when an
            // assertion fails.
            session.getConnection().disConnect();
            server.close();
        }
    }
}
