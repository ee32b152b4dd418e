/*
 * Adds only a reader for the "dispatchers" attribute, which AdapterQueueTest sets to "2".
 */
package com.weldelin.mds.config;

public class StorageAdapterConfig extends ConfigElement {

    public ConfigValue getDispatchers() {
        return getAttribute("dispatchers");
    }
}
