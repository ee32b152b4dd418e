package com.weldelin.mds.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One change of a config element. "name" names what changed; an ELEMENT event also carries
 * "action".
 */
public class ConfigEvent {

    private final EventType id;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public ConfigEvent(EventType id, String name) {
        this.id = id;
        values.put("name", name);
    }

    public EventType getId() {
        return id;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return id + " " + values;
    }
}
