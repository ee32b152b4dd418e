/*
 * Checks that a cloned MessageContext keeps the values, send subject and message of the one it
 * came from. It also checks that each FrontendMessageFactory reply comes back intact after a
 * CodecImp encode and decode. One codec instance serves every test.
 */
package com.weldelin.mds.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.CodecImp;
import com.weldelin.mds.core.distributor.support.FrontendMessageFactory;
import com.weldelin.mds.core.util.ByteStreamer;

import org.junit.Test;

public class MessageContextTest {

    private final CodecImp codec = new CodecImp();

    @Test
    public void cloneKeepsValuesAndTheEncodedMessage() throws Exception {
        MDSMsg msg = new MDSMsg();
        msg.addField("SUBJECT", "1.1.1.22");
        MessageContext context = new MessageContext();
        context.setEventId("e1");
        context.setSendSubject("0.0.0.1");
        context.setValue("k", "v");
        context.setEncodedmDSMsg(codec.encodeData(msg));
        context.setMDSMsg(msg);

        MessageContext copy = (MessageContext) context.clone();
        assertEquals("v", copy.getValue("k"));
        assertEquals("0.0.0.1", copy.getSendSubject());
        assertTrue(copy.toString().contains("SUBJECT 1.1.1.22"));
        assertEquals("1.1.1.22", copy.getMDSMsg().getField("SUBJECT").stringValue());
        // Removing a key from the copy leaves it in the original, so the two contexts hold
        // separate value maps.
        copy.remove("k");
        assertFalse(copy.containsKey("k"));
        assertTrue(context.containsKey("k"));

        // A String turned into bytes by one ByteStreamer comes back equal from another.
        assertEquals("text", new ByteStreamer().getObject(new ByteStreamer().getBytes("text")));
    }

    @Test
    public void frontendMessagesGoThroughTheCodec() throws Exception {
        FrontendMessageFactory factory = FrontendMessageFactory.getInstance();
        // Each reply is round-tripped through the codec before its fields are read. The login
        // reply carries REQ_TYPE 1, the write error 2 and the unsubscribe 3.
        MDSMsg login = codec.decodeData(codec.encodeData(factory.getLoginReplyMsg("key-1", 3)));
        assertEquals("key-1", login.getField("SESSION_KEY").stringValue());
        assertEquals(3, login.getField("ERROR_CD").intValue());
        assertEquals(1, login.getField("REQ_TYPE").intValue());

        MDSMsg sync = codec.decodeData(codec.encodeData(factory.getSyncReplyMsg("key-2")));
        assertEquals("MDS.SOURCE.ADMIN", sync.getField("_SEND_SUBJECT").stringValue());
        assertEquals("MDS.SOURCE.SYNCHRONIZE", sync.getField("SUBJECT").stringValue());

        assertEquals(2, codec.decodeData(codec.encodeData(factory.getWriteErrorReplyMsg(7))).getField("REQ_TYPE").intValue());
        assertEquals(5, codec.decodeData(codec.encodeData(factory.getwriteReplyMsg(5))).getField("REQ_TYPE").intValue());
        assertEquals(3, codec.decodeData(codec.encodeData(factory.getUnsubReplyMsg())).getField("REQ_TYPE").intValue());
        assertEquals(0, codec.decodeData(codec.encodeData(factory.getSubReplyMsg())).getField("ERROR_CD").intValue());
        assertEquals("MDS.HEARTBEAT", codec.decodeData(codec.encodeData(factory.getHeartBeatMsg())).getField("_SEND_SUBJECT").stringValue());
    }
}
