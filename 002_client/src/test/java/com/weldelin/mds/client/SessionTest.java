/*
 * Runs Session end to end over TCP and HTTP against one MDSServerStandIn started for the whole
 * class: login, version refusal, subscribe with replay from the store, chunked subscribe and
 * unsubscribe, requests, and recovery after the server stops and starts again. Each session comes
 * from its own SessionManager, so tests do not share connections. The shared server keeps the
 * prices published to it, which is why each test draws fresh subjects from a counter. Client
 * collects updates and system messages in queues that tests read with a 20-second wait.
 */
package com.weldelin.mds.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldelin.mds.client.connections.exceptions.APIVersionMismatchExeption;
import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.session.Session;
import com.weldelin.mds.client.session.SessionManager;
import com.weldelin.mds.client.store.RecordUpdateClient;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.stub.MDSServerStandIn;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SessionTest {

    private static MDSServerStandIn server;
    /**
     * Counter behind subject(); each call gives a subject that no earlier test in the run has
     * used.
     */
    private static int subjects;

    /**
     * Callbacks arrive on threads other than the test's, so they go into blocking queues, with
     * updates and system messages kept apart.
     */
    static class Client implements RecordUpdateClient {
        final BlockingQueue<MDSMsg> updates = new LinkedBlockingQueue<MDSMsg>();
        final BlockingQueue<MDSMsg> system = new LinkedBlockingQueue<MDSMsg>();

        public void onUpdate(MDSMsg res) {
            updates.offer(res);
        }

        public void onSystemMessage(MDSMsg res) {
            system.offer(res);
        }

        MDSMsg next(BlockingQueue<MDSMsg> queue) throws InterruptedException {
            // Waits up to 20 seconds and fails the test on timeout instead of returning null.
            MDSMsg msg = queue.poll(20, TimeUnit.SECONDS);
            assertNotNull("nothing came", msg);
            return msg;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MDSServerStandIn(0, 0, 0, "4.3.");
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String subject() {
        return "1.1.1." + (++subjects);
    }

    /**
     * Builds one session named "s" over TCP or HTTP; settings are name and value pairs put after
     * the defaults, so they can replace them, as "msgsizelimit","2" does.
     */
    static Session session(boolean tcp, String... settings) throws Exception {
        Properties props = new Properties();
        props.put("session_name", "s");
        props.put("timeout", "10");
        props.put("contry_invl", "50");
        if (tcp) {
            props.put("classname", "com.weldelin.mds.client.connections.tcp.TCPConnection");
            props.put("address", "127.0.0.1");
            props.put("port", String.valueOf(server.getTcpPort()));
        } else {
            props.put("classname", "com.weldelin.mds.client.connections.http.HTTPConnection");
            props.put("url", "http://127.0.0.1:" + server.getHttpPort());
        }
        for (int i = 0; i < settings.length; i += 2) {
            props.put(settings[i], settings[i + 1]);
        }
        // A new SessionManager rather than getInstance, so each session gets its own manager and
        // config.
        SessionManager manager = new SessionManager();
        manager.setConfig(props);
        manager.init();
        return manager.getSession("s");
    }

    private static MDSMsg subjects(String field, String... values) {
        MDSMsg msg = new MDSMsg();
        for (String value : values) {
            msg.addField(field, value);
        }
        return msg;
    }

    private static void publish(Session session, String subject, double price) {
        MDSMsg msg = new MDSMsg();
        msg.setSendSubject(subject);
        msg.addField("LST_TRD_PRICE", price);
        session.publish(msg);
    }

    private static double price(MDSMsg msg) {
        return msg.getField("LST_TRD_PRICE").doubleValue();
    }

    @Test
    public void loginOverTcpAndHttp() throws Exception {
        assertTrue(session(true).getSessionId().startsWith("SK"));
        assertTrue(session(false).getSessionId().startsWith("SK"));
    }

    /**
     * Counts live threads whose names start with "DESPATCHER:", to compare before and after a
     * failed login.
     */
    static int dispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("DESPATCHER:") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void refusedApiVersionAndUnreachableServer() throws Exception {
        int dispatchers = dispatchers();
        MDSServerStandIn strict = new MDSServerStandIn(0, 0, 0, "5.");
        strict.start();
        Properties props = new Properties();
        props.put("classname", "com.weldelin.mds.client.connections.tcp.TCPConnection");
        props.put("address", "127.0.0.1");
        props.put("port", String.valueOf(strict.getTcpPort()));
        // The test's own failure message says client version 4.3.2 must be refused by a server
        // built with "5.".
        props.put("clientapiversion", "2");
        try {
            new Session(props);
            fail("version 4.3.2 must be refused");
        } catch (APIVersionMismatchExeption expected) {
        } finally {
            strict.stop();
        }

        // Binds a free port and releases it at once, so the session targets a port where nothing
        // should be listening.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        props.put("port", String.valueOf(port));
        // With contry 3 and contry_invl 10 the test expects at least 3 × 10 = 30 ms to pass before
        // the ConnectionException.
        props.put("contry", "3");
        props.put("contry_invl", "10");
        long start = System.currentTimeMillis();
        try {
            new Session(props);
            fail("nothing listens there");
        } catch (ConnectionException expected) {
            assertTrue(System.currentTimeMillis() - start >= 30);
        }
        // a failed login leaves no dispatcher behind
        assertEquals(dispatchers, dispatchers());
    }

    @Test
    public void subscribeReplayUpdatesAndUnsubscribe() throws Exception {
        String subject = subject();
        Session subscriber = session(true);
        Session publisher = session(false);
        Client first = new Client();
        Client second = new Client();

        // The first subscribe reply carries ERROR_CD 1, and the first publish then reaches the
        // client with its price.
        MDSMsg reply = subscriber.subscribe(first, subjects("SUBJECT", subject));
        assertEquals(1, reply.getField("ERROR_CD").intValue());
        publish(publisher, subject, 10.5);
        MDSMsg update = first.next(first.updates);
        assertEquals(subject, update.getSendSubject());
        assertEquals(10.5, price(update), 0);

        // a second client on the subject is answered from the store, with no request
        reply = subscriber.subscribe(second, subjects("SUBJECT", subject));
        assertEquals("SUBSCRIPTION SUCCESS", reply.getField("GEN_MESSAGE_1").stringValue());
        assertEquals(10.5, price(second.next(second.updates)), 0);

        publish(publisher, subject, 11.0);
        assertEquals(11.0, price(first.next(first.updates)), 0);
        assertEquals(11.0, price(second.next(second.updates)), 0);

        subscriber.unSubscribe(second, subjects("SUBJECT", subject));
        publish(publisher, subject, 12.0);
        assertEquals(12.0, price(first.next(first.updates)), 0);
        // After unsubscribing, second receives nothing within 300 ms, while first still gets 12.0.
        assertNull(second.updates.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void subscribeUnsubscribeInChunks() throws Exception {
        String[] many = {subject(), subject(), subject(), subject(), subject()};
        Session subscriber = session(true, "msgsizelimit", "2");
        Session publisher = session(true);
        Client client = new Client();

        // five subjects in chunks of two: the reply is the one to the last chunk
        MDSMsg reply = subscriber.subscribeUnsubscribe(client, subjects("SUBJECT", many));
        // Five subjects at two per message go as three chunks, {0,1}, {2,3} and {4}, and the
        // returned reply names many[4], the only subject of the last chunk.
        assertEquals(many[4], reply.getField("SUBJECT").stringValue());
        for (String subject : many) {
            publish(publisher, subject, 1.0);
            assertEquals(subject, client.next(client.updates).getSendSubject());
        }

        // Listing the subject under GEN_MESSAGE_1 unsubscribes it: the 2.0 published to many[0]
        // never arrives, so the next update is many[1]'s.
        reply = subscriber.subscribeUnsubscribe(client, subjects("GEN_MESSAGE_1", many[0]));
        assertEquals(0, reply.getField("ERROR_CD").intValue());
        publish(publisher, many[0], 2.0);
        publish(publisher, many[1], 2.0);
        assertEquals(many[1], client.next(client.updates).getSendSubject());

        HashMap<MDSMsg, RecordUpdateClient> map = new HashMap<MDSMsg, RecordUpdateClient>();
        Client other = new Client();
        map.put(subjects("SUBJECT", many[0]), other);
        // The map form pairs each subscription message with its own client.
        subscriber.subscribeUnsubscribe(map);
        publish(publisher, many[0], 3.0);
        assertEquals(3.0, price(other.next(other.updates)), 0);
    }

    @Test
    public void requestsAreAnsweredPerSubject() throws Exception {
        String a = subject();
        String b = subject();
        Session session = session(false);
        // Prices are published over HTTP before the TCP session asks, so the replies carry them.
        publish(session, a, 20.25);
        publish(session, b, 30.5);
        Session tcp = session(true);

        // the reply wakes the sender at once, not at the end of the 10 s timeout
        long begin = System.currentTimeMillis();
        assertEquals(20.25, price(tcp.sendRequest(subjects("SUBJECT", a))), 0);
        assertTrue(System.currentTimeMillis() - begin < 5000);
        List<MDSMsg> batch = tcp.sendRequestBatch(subjects("SUBJECT", a, b));
        assertEquals(2, batch.size());
        assertEquals(30.5, price(batch.get(1)), 0);

        Client client = new Client();
        // Passing a client also subscribes it, which is why the later publishes reach client.
        batch = tcp.sendRequestBatch(subjects("SUBJECT", a, b), client);
        assertEquals(b, batch.get(1).getField("SUBJECT").stringValue());

        List<MDSMsg> intraday = tcp.getDataHandle().onSendIntradayRequest(subjects("SUBJECT", b), 10);
        assertEquals(30.5, price(intraday.get(0)), 0);

        // once both subjects are in the store, the batch is answered from it
        publish(session, a, 21.0);
        publish(session, b, 31.0);
        assertEquals(a, client.next(client.updates).getSendSubject());
        assertEquals(b, client.next(client.updates).getSendSubject());
        // Answered from the store: the first reply holds 21.0, the latest price, not the 20.25
        // first published.
        List<MDSMsg> stored = tcp.getDataHandle().onRequestBatchWithSubScription(Arrays.asList(a, b), 10, new Client());
        assertEquals(21.0, price(stored.get(0)), 0);
        assertEquals(b, stored.get(1).getSendSubject());

        MDSMsg list = subjects("SUBJECT", subject());
        // On a fresh subject, onSubscribeList is expected to return ERROR_CD 1 and
        // onUnSubscribeList REQ_TYPE 3.
        assertEquals(1, tcp.getDataHandle().onSubscribeList(list, client, 10).getField("ERROR_CD").intValue());
        assertEquals(3, tcp.getDataHandle().onUnSubscribeList(client, list, 10).getField("REQ_TYPE").intValue());
    }

    @Test
    public void connectionLossAndReturn() throws Exception {
        String overTcp = subject();
        String overHttp = subject();
        Client tcpClient = new Client();
        Client httpClient = new Client();
        session(true).subscribe(tcpClient, subjects("SUBJECT", overTcp));
        session(false).subscribe(httpClient, subjects("SUBJECT", overHttp));

        // Stopping the server must reach each subscribed client as a system message with ERROR_CD
        // 1, and restarting it as one with ERROR_CD 0, over both kinds of connection.
        server.stop();
        assertEquals(1, tcpClient.next(tcpClient.system).getField("ERROR_CD").intValue());
        assertEquals(1, httpClient.next(httpClient.system).getField("ERROR_CD").intValue());
        server.start();
        assertEquals(0, tcpClient.next(tcpClient.system).getField("ERROR_CD").intValue());
        assertEquals(0, httpClient.next(httpClient.system).getField("ERROR_CD").intValue());

        // Updates after the restart arrive without a new subscribe call, so the subscriptions
        // returned with the connection.
        Session publisher = session(true);
        publish(publisher, overTcp, 5.0);
        publish(publisher, overHttp, 6.0);
        assertEquals(5.0, price(tcpClient.next(tcpClient.updates)), 0);
        assertEquals(6.0, price(httpClient.next(httpClient.updates)), 0);
    }
}
