/*
 * Stores a named element's attributes and properties in two string maps and wraps every read in a
 * new ConfigValue, so an absent key gives a ConfigValue over null rather than a null reference.
 * setAttribute and setProperty write the map first and then call notifyEvent, which tells the
 * observers synchronously with a one-element list. Subclasses send their own events through the
 * same method.
 */
package com.weldelin.mds.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * A named config element built in code. Setting an attribute or a property tells its observers
 * with one ATTRIBUTE or PROPERTY event.
 */
public class ConfigElement extends Observable {

    private String name;
    /**
     * HashMap accepts null values, so setting an attribute to null makes later reads fall back to
     * the caller's default.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();
    private final Map<String, String> properties = new HashMap<String, String>();
    private boolean componentRunning;
    private List reInitneededAttributes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConfigValue getActive() {
        return getAttribute("active");
    }

    public ConfigValue getClassName() {
        return getAttribute("className");
    }

    public ConfigValue getAttribute(String attributeName) {
        return new ConfigValue(attributes.get(attributeName));
    }

    public ConfigValue getProperty(String propertyName) {
        return new ConfigValue(properties.get(propertyName));
    }

    public void setAttribute(String attributeName, String value) {
        attributes.put(attributeName, value);
        notifyEvent(new ConfigEvent(EventType.ATTRIBUTE, attributeName));
    }

    public void setProperty(String propertyName, String value) {
        properties.put(propertyName, value);
        notifyEvent(new ConfigEvent(EventType.PROPERTY, propertyName));
    }

    public void setComponentRunning(boolean componentRunning) {
        this.componentRunning = componentRunning;
    }

    public void setReInitneededAttributes(List reInitneededAttributes) {
        this.reInitneededAttributes = reInitneededAttributes;
    }

    protected void notifyEvent(ConfigEvent event) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag again afterwards, so every event needs this call first.
        setChanged();
        notifyObservers(Collections.singletonList(event));
    }
}
