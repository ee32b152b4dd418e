/*
 * Keeps resource configs keyed by name in insertion order and sends no event on add. A second
 * config with the same name replaces the first but keeps its position.
 */
package com.weldelin.mds.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResourceManagerConfig extends ConfigElement {

    private final Map<String, ResourceConfig> resourceMap = new LinkedHashMap<String, ResourceConfig>();

    public void addResourceConfig(ResourceConfig resourceConfig) {
        resourceMap.put(resourceConfig.getName(), resourceConfig);
    }

    public List<ResourceConfig> getResourceList() {
        return new ArrayList<ResourceConfig>(resourceMap.values());
    }

    public Map<String, ResourceConfig> getResourceMap() {
        // Returns the live map itself.
        return resourceMap;
    }
}
