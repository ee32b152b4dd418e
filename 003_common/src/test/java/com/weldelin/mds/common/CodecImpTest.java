/*
 * Round-trips an MDSMsg through CodecImp's encodeData and decodeData, covering strings, byte
 * arrays, doubles, ints, longs and negative numbers. It also checks that a field id missing from
 * the dictionary still encodes but fails to decode.
 */
package com.weldelin.mds.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.weldelin.mds.common.compress.CodecImp;

import java.util.Arrays;

import org.junit.Test;

public class CodecImpTest {

    private final CodecImp codec = new CodecImp();

    @Test
    public void roundTripsEveryFieldType() throws Exception {
        MDSMsg msg = new MDSMsg();
        msg.addField("SUBJECT", "1.1.1.22");
        msg.addField("RAW_DATA", new byte[] {0, 1, (byte) 0xff, 7});
        msg.addField("LST_TRD_PRICE", 35.55);
        msg.addField("ERROR_CD", 300);
        msg.addField("TRD_VOLUME", 5000000000L);
        msg.addField("VOLUME_CHANGE", -1234);
        msg.addField("NET_CHANGE", -2.5);
        // a multi-valued field keeps every value in order
        msg.addField("GEN_MESSAGE_1", "1.1.1.13");
        msg.addField("GEN_MESSAGE_1", "");
        msg.addField("GEN_MESSAGE_1", "1.1.1.14");

        MDSMsg decoded = codec.decodeData(codec.encodeData(msg));

        // Ten addField calls make eight fields, because the three GEN_MESSAGE_1 values share one
        // field.
        assertEquals(8, decoded.no_of_Fields());
        assertEquals("1.1.1.22", decoded.getField("SUBJECT").stringValue());
        assertArrayEquals(new byte[] {0, 1, (byte) 0xff, 7}, (byte[]) decoded.getField("RAW_DATA").value.get(0));
        assertEquals(35.55, decoded.getField("LST_TRD_PRICE").doubleValue(), 0);
        assertEquals(300, decoded.getField("ERROR_CD").intValue());
        // 5000000000 is outside int range, so it has to come back as a Long for this equality to
        // hold.
        assertEquals(5000000000L, decoded.getField("TRD_VOLUME").value.get(0));
        assertEquals(-1234, decoded.getField("VOLUME_CHANGE").intValue());
        assertEquals(-2.5, decoded.getField("NET_CHANGE").doubleValue(), 0);
        assertEquals(Arrays.asList("1.1.1.13", "", "1.1.1.14"), decoded.getField("GEN_MESSAGE_1").value);
    }

    @Test
    public void decodingAnUnknownFieldIdFails() throws Exception {
        MDSMsg msg = new MDSMsg();
        // 9999 has no dictionary entry, so the name given here is not checked against one.
        Field unknown = new Field(9999, "UNKNOWN");
        unknown.addIntValue(1);
        msg.addField(unknown);
        byte[] bytes = codec.encodeData(msg);
        try {
            // Decoding must throw NullPointerException.
            codec.decodeData(bytes);
            fail("an id missing from the dictionary must not decode");
        } catch (NullPointerException expected) {
        }
    }
}
