/*
 * Runs the RV hub requester end to end against an in-process MDSServerStandIn. Setup starts that
 * server on free ports and passes its RV port through the rvport property, which
 * RVFrameworkManager reads during init. It also logs in a TCP client session, "publisher", which
 * the tests use to write records to the server. Each test builds a HubRequestManager from
 * settings() plus overrides. The tests then check the replies to hub requests, updates delivered
 * to the listener, a request with no answer, init failures, start and stop through JMX, and both
 * main methods through their log messages.
 */
package com.weldelin.mds.requester.rv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldelin.framework.rv.RVFrameworkManager;
import com.weldelin.mds.client.session.Session;
import com.weldelin.mds.client.session.SessionManager;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.requester.HubRequestManager;
import com.weldelin.mds.requester.MDSHubRequestService;
import com.weldelin.mds.requester.exception.ServiceException;
import com.weldelin.mds.stub.MDSServerStandIn;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequesterTest {

    private static MDSServerStandIn server;
    private static Session publisher;
    private static final Logger requesterLog = Logger.getLogger("com.weldelin.mds.requester");

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 makes the server pick a free TCP, HTTP and RV port; logins are accepted when
        // their version starts with "4.3.".
        server = new MDSServerStandIn(0, 0, 0, "4.3.");
        server.start();
        // This must be set before any HubRequestManager is initialised, because
        // RVFrameworkManager.init reads rvport into its port at that moment and uses 7500 when it
        // is missing.
        System.setProperty("rvport", String.valueOf(server.getRvPort()));
        Properties props = new Properties();
        props.put("session_name", "publisher");
        props.put("classname", "com.weldelin.mds.client.connections.tcp.TCPConnection");
        props.put("address", "127.0.0.1");
        props.put("port", String.valueOf(server.getTcpPort()));
        SessionManager manager = new SessionManager();
        manager.setConfig(props);
        manager.init();
        publisher = manager.getSession("publisher");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * The overrides come in key and value pairs: settings("callTimeoutRV", "1") replaces 3 with 1.
     * An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Properties settings(String... overrides) {
        Properties props = new Properties();
        // The send subject and listenTopic match the server's default hub request and hub update
        // subjects; RVFrameworkManager never reads the rvconfig path.
        props.setProperty("sendsubject", "MDS42.DEV.NSE.HUBREQ");
        props.setProperty("rvconfig", "c:/cfg/rvconfig.xml");
        props.setProperty("rv_service_name", "mdsrequester");
        props.setProperty("callTimeoutRV", "3");
        props.setProperty("listenTopic", "MDS42.DEV.NSE.HUBPUB1");
        props.setProperty("rvDispatchers", "1");
        props.setProperty("hubRequestService", MDSRequesterRV.class.getName());
        for (int i = 0; i < overrides.length; i += 2) {
            props.setProperty(overrides[i], overrides[i + 1]);
        }
        return props;
    }

    /**
     * start has to follow init before any request, since RVService.getTransport throws until
     * RVFrameworkManager is started.
     */
    private static MDSHubRequestService started(String... overrides) throws Exception {
        HubRequestManager manager = new HubRequestManager();
        manager.init(settings(overrides));
        manager.start();
        return manager.getService();
    }

    private static void publish(String subject, double price) {
        MDSMsg msg = new MDSMsg();
        msg.setSendSubject(subject);
        msg.addField("LST_TRD_PRICE", price);
        publisher.publish(msg);
    }

    private static double price(MDSMsg msg) {
        return msg.getField("LST_TRD_PRICE").doubleValue();
    }

    @Test
    public void hubAnswersFromTheRecords() throws Exception {
        // This is published before the service starts; the server keeps the record, so the request
        // below still finds it.
        publish("1.1.1.13", 40.5);
        MDSHubRequestService service = started();

        List<MDSMsg> records = (List<MDSMsg>) service.sendRequest(Arrays.asList("1.1.1.13", "1.1.1.99"));
        assertEquals(40.5, price(records.get(0)), 0);
        assertEquals(1, records.get(1).getField("ERROR_CD").intValue());

        MDSMsg bySendSubject = new MDSMsg();
        bySendSubject.addField("_SEND_SUBJECT", "1.1.1.13");
        assertEquals(40.5, price((MDSMsg) service.sendRequest(bySendSubject)), 0);

        MDSMsg intraday = new MDSMsg();
        intraday.addField("SUBJECT", "1.1.1.13");
        assertEquals("1.1.1.13", service.sendIntradayRequest(intraday).getField("SUBJECT").stringValue());
    }

    @Test
    public void updatesReachTheHubUpdateListener() throws Exception {
        BlockingQueue<MDSMsg> updates = new LinkedBlockingQueue<MDSMsg>();
        HubRequestManager manager = new HubRequestManager();
        manager.init(settings());
        // before start the subscription fails, and a later call subscribes
        manager.getService().setHubUpdateListener(updates::offer);
        // Calling setHubUpdateListener before start doesn't subscribe; the call after start is the
        // one that does.
        manager.start();
        manager.getService().setHubUpdateListener(updates::offer);
        publish("1.1.1.14", 7.25);
        // The 20-second limit makes a lost update fail the test instead of hanging it; the update
        // carries SUBJECT and the written field.
        MDSMsg update = updates.poll(20, TimeUnit.SECONDS);
        assertNotNull(update);
        assertEquals("1.1.1.14", update.getField("SUBJECT").stringValue());
        assertEquals(7.25, price(update), 0);
    }

    @Test
    public void noHubAnsweringGivesNullAfterTheTimeout() throws Exception {
        // The server answers only on its hub request subject, so NOBODY.LISTENS gets no reply;
        // with callTimeoutRV 1 the transport socket times out after 1000 ms and sendRequest
        // returns null.
        MDSHubRequestService service = started("sendsubject", "NOBODY.LISTENS", "callTimeoutRV", "1");
        long begin = System.currentTimeMillis();
        assertNull(service.sendRequest(Arrays.asList("1.1.1.13")));
        assertTrue(System.currentTimeMillis() - begin >= 1000);
    }

    @Test
    public void initFailures() {
        Properties noTimeout = settings();
        // Both setups fail init with the same message: one has no callTimeoutRV, and the other
        // names a class that can't be loaded.
        noTimeout.remove("callTimeoutRV");
        for (Properties props : Arrays.asList(noTimeout, settings("hubRequestService", "com.weldelin.mds.requester.NoSuchService"))) {
            try {
                new HubRequestManager().init(props);
                fail();
            } catch (ServiceException expected) {
                assertEquals("Failed to init Hubrequest Service", expected.getMessage());
            }
        }
    }

    @Test
    public void adminConsoleOperationsReachTheService() throws Exception {
        started("applicationName", "admin-test");
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // The MBean name is "sourceAdapter-" followed by the applicationName override, here
        // admin-test.
        ObjectName name = new ObjectName("MDSAdmin:service=sourceAdapter-admin-test");
        assertTrue(mbs.isRegistered(name));
        // RVFrameworkManager has one instance per JVM, so this stop clears the started flag and
        // closes the listener sockets of every service until the start below.
        mbs.invoke(name, "stop", null, null);
        assertFalse(RVFrameworkManager.getInstance().getStartStatus());
        mbs.invoke(name, "start", null, null);
        assertTrue(RVFrameworkManager.getInstance().getStartStatus());
    }

    /**
     * Waits up to 20 seconds for each logged message and skips those that don't start with the
     * prefix; an AssertionError is thrown once a wait ends with nothing.
     */
    private static String next(BlockingQueue<String> logged, String start) throws InterruptedException {
        for (String line = logged.poll(20, TimeUnit.SECONDS); line != null; line = logged.poll(20, TimeUnit.SECONDS)) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        throw new AssertionError("nothing logged starts with " + start);
    }

    @Test
    public void mainsRunRequests() throws Exception {
        BlockingQueue<String> logged = new LinkedBlockingQueue<String>();
        // FINE lets debug-level messages reach the handler, which queues only each record's raw
        // message text, with no formatting.
        requesterLog.setLevel(Level.FINE);
        requesterLog.addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.offer(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // This runs with no arguments; its reply message must mention SUBJECT 1.1.1.22.
        HubRequestManager.main(new String[0]);
        assertTrue(next(logged, "The reply got is [").contains("SUBJECT 1.1.1.22"));

        // Copies the test settings into system properties before MDSRequesterRV.main runs, with
        // applicationName set to main-test.
        settings("applicationName", "main-test").forEach((key, value) -> System.setProperty((String) key, (String) value));
        Thread main = new Thread(() -> MDSRequesterRV.main(new String[0]));
        // As a daemon thread it doesn't keep the JVM alive after the tests end if main keeps
        // running.
        main.setDaemon(true);
        main.start();
        assertTrue(next(logged, "The time taken for request reply").contains("SUBJECT 1.10.1.1010"));
    }
}
