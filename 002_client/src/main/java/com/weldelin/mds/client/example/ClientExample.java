package com.weldelin.mds.client.example;

import com.weldelin.mds.client.session.Session;
import com.weldelin.mds.client.session.SessionManager;
import com.weldelin.mds.client.store.RecordUpdateClient;
import com.weldelin.mds.common.MDSMsg;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example of the client API against an MDS server on this machine (the stand-in in stubs/ will
 * do): one session over TCP subscribes a subject, another over HTTP publishes a price for it, and
 * the update reaches the first; then a request and an unsubscribe. The settings tcpport and
 * httpport name the server's ports (defaults 8001 and 4444).
 */
public class ClientExample {

    public static void main(String[] args) throws Exception {
        String subject = "1.1.1.22";
        Properties tcp = new Properties();
        tcp.put("session_name", "tcp");
        tcp.put("classname", "com.weldelin.mds.client.connections.tcp.TCPConnection");
        tcp.put("address", "127.0.0.1");
        tcp.put("port", System.getProperty("tcpport", "8001"));
        tcp.put("timeout", "10");
        Properties http = new Properties();
        http.put("session_name", "http");
        http.put("classname", "com.weldelin.mds.client.connections.http.HTTPConnection");
        http.put("url", "http://127.0.0.1:" + System.getProperty("httpport", "4444"));
        http.put("timeout", "10");

        SessionManager manager = SessionManager.getInstance();
        manager.setConfig(new Properties[] {tcp, http});
        manager.init();
        Session subscriber = manager.getSession("tcp");
        Session publisher = manager.getSession("http");

        CountDownLatch updated = new CountDownLatch(1);
        RecordUpdateClient client = new RecordUpdateClient() {
            public void onUpdate(MDSMsg res) {
                System.out.println("Update on " + res.getSendSubject() + ":\n" + res);
                updated.countDown();
            }

            public void onSystemMessage(MDSMsg res) {
                System.out.println("System message:\n" + res);
            }
        };
        MDSMsg subscription = new MDSMsg();
        subscription.addField("SUBJECT", subject);
        System.out.println("Subscribed, record now:\n" + subscriber.subscribe(client, subscription));

        MDSMsg price = new MDSMsg();
        price.setSendSubject(subject);
        price.addField("LST_TRD_PRICE", 35.55);
        publisher.publish(price);
        if (!updated.await(10, TimeUnit.SECONDS)) {
            System.out.println("No update came");
        }

        MDSMsg request = new MDSMsg();
        request.addField("SUBJECT", subject);
        System.out.println("Request reply:\n" + publisher.sendRequest(request));
        System.out.println("Unsubscribed:\n" + subscriber.unSubscribe(client, subscription));
        // the client's dispatcher threads never end
        System.exit(0);
    }
}
