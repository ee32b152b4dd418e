package com.tibco.tibrv;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the TIBCO Rendezvous message: a send subject and named fields. It travels
 * serialised between the stand-in transport and the MDS server stand-in.
 */
public class TibrvMsg implements Serializable {

    private String sendSubject;
    private final Map<String, Object> fields = new HashMap<String, Object>();

    public void setSendSubject(String sendSubject) {
        this.sendSubject = sendSubject;
    }

    public String getSendSubject() {
        return sendSubject;
    }

    public void add(String name, Object value) {
        fields.put(name, value);
    }

    public Object get(String name) {
        return fields.get(name);
    }
}
