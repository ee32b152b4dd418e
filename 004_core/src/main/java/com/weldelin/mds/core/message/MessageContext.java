/*
 * Carries one message through processing: a string-keyed map of attributes plus an event id, a
 * send subject, a decoded MDSMsg and its encoded byte form. Callers fill and read the map through
 * setValue, getValue, containsKey and remove. removeAll resets everything except the event id, so
 * an instance can be reused. clone makes a deep copy by turning the context into bytes with
 * ByteStreamer and back, then cloning the decoded message on its own. toString builds a diagnostic
 * line and decodes the encoded message with the shared codec.
 */
package com.weldelin.mds.core.message;

import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.Codec;
import com.weldelin.mds.common.compress.CodecImp;
import com.weldelin.mds.core.util.ByteStreamer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageContext implements Serializable, Cloneable {

    private static final Log tracer = LogFactory.getLog(MessageContext.class);
    private Map<String, Object> contextMap = null;
    private String eventId = null;
    /**
     * Marked transient, so only encodedmDSMsg survives Java serialization of the context.
     */
    private transient MDSMsg mDSMsg = null;
    private byte[] encodedmDSMsg = null;
    private String sendSubject = null;
    /**
     * One codec instance is shared by all contexts; in this class only toString uses it, to render
     * the encoded bytes.
     */
    private static final Codec codec = new CodecImp();

    public MessageContext() {
        contextMap = new HashMap<String, Object>();
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes by either side are seen by both.
     * A null map makes every map method throw NullPointerException.
     */
    public MessageContext(HashMap<String, Object> contextMap) {
        this.contextMap = contextMap;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean containsKey(String key) {
        return contextMap.containsKey(key);
    }

    public void remove(String key) {
        // HashMap.remove returns null both for a missing key and for a key mapped to null, so the
        // latter is also logged as not found.
        if (contextMap.remove(key) == null) {
            tracer.debug("Entry corresponding to key[" + key + "] not found");
        } else {
            tracer.debug("Sucessfully removed entry with key[" + key + "]");
        }
    }

    public void setValue(String key, Object value) {
        contextMap.put(key, value);
    }

    public Object getValue(String key) {
        return contextMap.get(key);
    }

    /**
     * eventId is not touched, so a reset context keeps its id.
     */
    public void removeAll() {
        try {
            mDSMsg = null;
            encodedmDSMsg = null;
            sendSubject = null;
            contextMap.clear();
        } catch (Exception ex) {
            tracer.error("Error in context map removeAll", ex);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ByteStreamer obj = new ByteStreamer();
        byte[] arr = obj.getBytes(this);
        MessageContext copy = (MessageContext) obj.getObject(arr);
        // the decoded message is transient, so the copy gets a clone of it
        if (mDSMsg != null) {
            copy.mDSMsg = (MDSMsg) mDSMsg.clone();
        }
        return copy;
    }

    @Override
    public String toString() {
        Iterator iter;
        iter = contextMap.keySet().iterator();
        StringBuilder strBu = new StringBuilder();
        strBu.append("Event id1 =[");
        strBu.append(getEventId());
        strBu.append("][sendSubject [");
        strBu.append(sendSubject);
        strBu.append("]  ");
        String key;
        Object obj;
        while (iter.hasNext()) {
            key = (String) iter.next();
            obj = contextMap.get(key);
            strBu.append(key);
            strBu.append(" = ");
            strBu.append(obj);
        }
        // A decoding failure is only logged, and the text built so far is still returned.
        try {
            if (encodedmDSMsg != null) {
                strBu.append("Encoded msg : ");
                strBu.append(codec.decodeData(encodedmDSMsg));
            }
            if(mDSMsg != null)
            {
                strBu.append(" msg : ");
                strBu.append(mDSMsg);
            }
        } catch (Exception ex) {
            tracer.error("Error in decoding MDSmsg ", ex);
        }

        return strBu.toString();
    }

    public byte[] getEncodedmDSMsg() {
        return encodedmDSMsg;
    }

    public void setEncodedmDSMsg(byte[] encodedmDSMsg) {
        this.encodedmDSMsg = encodedmDSMsg;
    }

    public MDSMsg getMDSMsg() {
        return mDSMsg;
    }

    public void setMDSMsg(MDSMsg mDSMsg) {
        this.mDSMsg = mDSMsg;
    }

    public String getSendSubject() {
        return sendSubject;
    }

    public void setSendSubject(String sendSubject) {
        this.sendSubject = sendSubject;
    }
}
