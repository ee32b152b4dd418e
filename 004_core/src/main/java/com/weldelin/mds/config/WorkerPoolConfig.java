/*
 * Adds readers for a pool's four sizing attributes, stored as strings. CoreExample sets queueSize
 * 100, workerPoolSize 2, maxWorkerPoolSize 4 and workerPoolIdleTime 1000.
 */
package com.weldelin.mds.config;

public class WorkerPoolConfig extends ConfigElement {

    public ConfigValue getQueueSize() {
        return getAttribute("queueSize");
    }

    public ConfigValue getWorkerPoolSize() {
        return getAttribute("workerPoolSize");
    }

    public ConfigValue getMaxWorkerPoolSize() {
        return getAttribute("maxWorkerPoolSize");
    }

    public ConfigValue getWorkerPoolIdleTime() {
        return getAttribute("workerPoolIdleTime");
    }
}
