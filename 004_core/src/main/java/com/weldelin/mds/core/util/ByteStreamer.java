/*
 * Converts an object to bytes and back using standard Java serialization, with
 * FastByteArrayOutputStream as the in-memory buffer in both directions. Both methods log any
 * failure and return null instead of throwing, so a caller cannot tell a failure apart from a
 * serialized null.
 */
package com.weldelin.mds.core.util;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ByteStreamer {

    private Log tracer = LogFactory.getLog(ByteStreamer.class);

    /**
     * Returns null when the object graph is not Serializable.
     */
    public byte[] getBytes(Object inobj) {
        byte[] retbyte = null;
        try {
             FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(fbos);
            out.writeObject(inobj);
            out.flush();
            out.close();
            retbyte = fbos.getByteArray();
        } catch (Exception e) {
            tracer.error("Error while creating byte array from given object", e);
        }
        return retbyte;
    }

    public Object getObject(byte[] inbyte) {
        Object retobj = null;
        try {
             FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
             fbos.write(inbyte);
            // The bytes are first written into the buffer and then read back through its input
            // stream.
            ObjectInputStream in = new ObjectInputStream(fbos.getInputStream());
            retobj = in.readObject();
        } catch (Exception e) {
            tracer.error("Error while creating object from byte array ", e);
        }
        return retobj;
    }

    /**
     * Demonstration round trip of a string through both methods.
     */
    public static void main(String[] args) {
        String test = "sfsdfsfsdfsfsfs";
        ByteStreamer obj = new ByteStreamer();
        byte[] arr = obj.getBytes(test);
        System.out.println("before[" + test + "]byte[" + arr +"]");
        Object out = obj.getObject(arr);
        System.out.println("After[" + out +"]");
    }
}
