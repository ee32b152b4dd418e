package com.weldelin.mds.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class DistributionAdapterConfig extends ConfigElement {

    private final Map<String, TransportorConfig> transpoterMap = new LinkedHashMap<String, TransportorConfig>();

    /**
     * Transport configs by name; callers add to it.
     */
    public Map<String, TransportorConfig> getTranspoterMap() {
        return transpoterMap;
    }
}
