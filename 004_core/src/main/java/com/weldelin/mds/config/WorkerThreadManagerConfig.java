/*
 * Keeps worker pool configs keyed by name in insertion order. Adding sends no event, and a second
 * config under the same name replaces the first in place.
 */
package com.weldelin.mds.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Worker pool configs by name. Taking one out tells the observers with an ELEMENT event whose
 * action is "remove".
 */
public class WorkerThreadManagerConfig extends ConfigElement {

    private final Map<String, WorkerPoolConfig> workerPoolConfigMap = new LinkedHashMap<String, WorkerPoolConfig>();

    public void addWorkerPoolConfig(WorkerPoolConfig workerPoolConfig) {
        workerPoolConfigMap.put(workerPoolConfig.getName(), workerPoolConfig);
    }

    public void removeWorkerPoolConfig(String name) {
        // The map is changed first, so observers no longer find the pool. The event is sent
        // whether or not the name was present.
        workerPoolConfigMap.remove(name);
        ConfigEvent event = new ConfigEvent(EventType.ELEMENT, name);
        event.put("action", "remove");
        notifyEvent(event);
    }

    public List<WorkerPoolConfig> getWorkerPoolConfigList() {
        return new ArrayList<WorkerPoolConfig>(workerPoolConfigMap.values());
    }

    public Map<String, WorkerPoolConfig> getWorkerPoolConfigMap() {
        return workerPoolConfigMap;
    }
}
