package com.weldelin.mds.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldelin.mds.client.connections.WireFormatProcessor;
import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.connections.exceptions.InvalidDataException;
import com.weldelin.mds.client.store.RecordManager;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.CodecImp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;

import org.junit.Test;

public class ClientRulesTest {

    private static final String SUBJECT = "1.1.1.13";

    private static MDSMsg view(int viewId) {
        MDSMsg msg = new MDSMsg();
        msg.addField("SUBJECT", SUBJECT);
        msg.addField("_VIEWID", viewId);
        return msg;
    }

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
        records.onMessage(update);
        assertEquals(SUBJECT, a.next(a.updates).getSendSubject());

        assertFalse(records.addClient(c, view(3)));
        assertEquals(SUBJECT, c.next(c.updates).getSendSubject());
        assertTrue(records.addClient(c, view(1)));
        assertTrue(c.updates.isEmpty());
    }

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
        assertTrue(records.reSubScribe().isEmpty());
    }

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
        processor.MAX_DATA_READ = 8;
        assertArrayEquals(new byte[] {1, 2, 3}, processor.read(frame(3, new byte[] {1, 2, 3})));
        assertNull(processor.read(frame(-1, new byte[0])));
        assertNull(processor.read(frame(9, new byte[9])));
        try {
            processor.read(new DataInputStream(new ByteArrayInputStream(new byte[2])));
            fail("a stream that ends before a length is a lost connection");
        } catch (ConnectionException expected) {
        }

        MDSMsg msg = new MDSMsg();
        msg.addField("SUBJECT", SUBJECT);
        byte[] encoded = new CodecImp().encodeData(msg);
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        processor.write(new DataOutputStream(twice), encoded);
        processor.write(new DataOutputStream(twice), encoded);
        processor.MAX_DATA_READ = 1000;
        List<MDSMsg> msgs = processor.getMessageList(twice.toByteArray());
        assertEquals(2, msgs.size());
        assertEquals(SUBJECT, msgs.get(1).getField("SUBJECT").stringValue());
        try {
            processor.getMessageList(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff});
            fail();
        } catch (InvalidDataException expected) {
        }
    }
}
