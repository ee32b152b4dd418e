package com.weldelin.mds.config;

/**
 * What changed in a config element: an attribute, a property, or a child element.
 */
public enum EventType {
    ATTRIBUTE, PROPERTY, ELEMENT
}
