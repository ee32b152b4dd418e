/*
 * Builds daemon threads for the cached executor, numbering their names from 1 with a counter
 * bumped under this factory's lock.
 */
package com.weldelin.mds.core.util.thread;

import java.util.concurrent.ThreadFactory;

public class CachedWorkerThreadFactory implements ThreadFactory  {

    private int _threadno = 0;

    public synchronized Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setName("[ MDS CachedWorker-" + (++_threadno) + " ]");
        t.setDaemon(true);
        return t;
    }

}
