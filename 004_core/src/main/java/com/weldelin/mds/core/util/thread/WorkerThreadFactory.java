/*
 * Builds daemon threads for a bounded worker executor, numbering names from 1 per factory instance
 * under its lock.
 */
package com.weldelin.mds.core.util.thread;

import java.util.concurrent.ThreadFactory;

public class WorkerThreadFactory implements ThreadFactory  {

    private int ThreadNo = 0;

    public synchronized Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setName("[ MDS Worker-" + (++ThreadNo) + " ]");
        t.setDaemon(true);
        return t;
    }

}
