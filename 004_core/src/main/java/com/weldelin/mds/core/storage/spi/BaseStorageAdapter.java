/*
 * Buffers incoming messages in an unbounded in-memory queue and drains it on a configurable number
 * of daemon worker threads, each handing messages to the subclass's processData. init reads the
 * worker count and active flag from the adapter config and moves the state to PREPARE; start
 * spawns the workers; stop discards queued messages and interrupts the workers. storeData may be
 * called from any thread because the queue is a LinkedBlockingQueue. setStorageAdapterConfig must
 * be called before init, postStart or postStop, since all three read the config.
 */
package com.weldelin.mds.core.storage.spi;

import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.StorageAdapterConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseStorageAdapter implements StorageAdapter, ConfigListener {

    private final Log tracer = LogFactory.getLog(BaseStorageAdapter.class);
    private String name;
    /**
     * Volatile so that workers see the flag cleared by stop() on their next loop check, after they
     * finish the message in hand.
     */
    protected volatile boolean isRunning = false;
    /**
     * Holds the threads created by start() so that stop() can interrupt them, and is cleared after
     * each stop so a later start begins with an empty list.
     */
    private final List<Thread> workers = new ArrayList<Thread>();
    protected final BlockingQueue<MessageContext> storageList = new LinkedBlockingQueue<MessageContext>();
    /**
     * Number of worker threads start() creates; zero or a negative value starts none, so stored
     * messages stay queued.
     */
    private int dispatchers;
    protected MDSContext mDSContext;
    protected MDSServiceState state;
    protected boolean active;
    private StorageAdapterConfig storageAdapterConfig;

    @Override
    public void init() throws ServiceException {
        try {

            dispatchers = getStorageAdapterConfig().getDispatchers().getIntValue(1);
            tracer.debug("StorageAdapter [" + getName() + "] dispatchers [" + dispatchers + "]");

            active = (getStorageAdapterConfig().getActive().getBooleanValue(Boolean.FALSE));
            tracer.debug("StorageAdapter [" + getName() + "] active [" + active + "]");


            // Reached only if both config reads succeed; any failure leaves the state unchanged
            // and is rethrown as ServiceException.
            setMDSServiceState(MDSServiceState.PREPARE);
        } catch (Exception ex) {
            tracer.error("Error in init of Storage adapter " + getName(), ex);
            throw new ServiceException("Error in init of Storage adapter " + getName(), ex);
        }
    }

    @Override
    public void init(String obj) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Exposes the live queue, so items added or taken through it are shared with the workers.
     */
    public BlockingQueue getQueue() {
        return storageList;
    }

    @Override
    public void start() throws ServiceException {
        try {

            tracer.trace("Starting the WORKER :- Service :" + getName());
            isRunning = true;
            for (int i = 0; i < dispatchers; i++) {
                tracer.debug("Base StorageAdapter[" + getName() + "]Worker" + i);
                Thread worker = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // take() blocks while the queue is empty; an interrupt from stop() ends
                        // the thread, while any other exception from processData is logged and the
                        // loop moves on to the next message.
                        while (isRunning) {
                            try {
                                processData(storageList.take());
                            } catch (InterruptedException ex) {
                                return;
                            } catch (Exception ex) {
                                tracer.error("Error while taking message from que", ex);
                            }
                        }
                    }
                }, "StorageAdapter[" + getName() + "]Worker" + i);
                // Daemon threads do not keep the JVM alive at shutdown.
                worker.setDaemon(true);
                worker.start();
                workers.add(worker);
                tracer.trace("Started the Worker " + getName());
            }
        } catch (Exception ex) {
            tracer.error("Error in start of storage dapter :" + getName(), ex);
            throw new ServiceException("Error in start of storage dapter :" + getName(), ex);
        }

    }

    @Override
    public void stop() throws ServiceException {
        // Pending messages are dropped here without being processed.
        storageList.clear();
        isRunning = false;
        // wakes the workers waiting on the empty queue, so a restart does not add to them
        for (Thread worker : workers) {
            worker.interrupt();
        }
        workers.clear();

    }

    @Override
    public void storeData(MessageContext messageContext) throws Exception {
        try {
            // The queue has no capacity limit, so offer never rejects for lack of space; a null
            // message makes offer throw NullPointerException, which is logged and not passed to
            // the caller.
            storageList.offer(messageContext);
            tracer.info("Adapter storage [" + getName() + "] Sucessfully inserted ,queue Size :" + storageList.size());
        } catch (Exception ex) {
            tracer.error("Error in store data to storage adapter : " + getName(), ex);
        }
    }

    @Override
    public void removeData(String subject) {
    }

    @Override
    public MDSServiceState getMDSServiceState() {
        return state;
    }

    @Override
    public void setMDSServiceState(MDSServiceState state) {
        this.state = state;
    }

    @Override
    public void setMDSContext(MDSContext cxt) {
        mDSContext = cxt;
    }

    @Override
    public void preStart() throws ServiceException {
        setMDSServiceState(MDSServiceState.STARTING);
    }

    @Override
    public void postStart() throws ServiceException {
        setMDSServiceState(MDSServiceState.STARTED);
        storageAdapterConfig.setComponentRunning(true);
    }

    @Override
    public void preStop() throws ServiceException {
    }

    @Override
    public void postStop() throws ServiceException {
        storageAdapterConfig.setComponentRunning(false);
        setMDSServiceState(MDSServiceState.STOPED);
    }

    /**
     * Runs on the worker threads; with more than one dispatcher it can be called concurrently, so
     * implementations must allow for that.
     */
    public abstract void processData(MessageContext messageContext);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StorageAdapterConfig getStorageAdapterConfig() {
        return storageAdapterConfig;
    }

    public void setStorageAdapterConfig(StorageAdapterConfig storageAdapterConfig) {
        this.storageAdapterConfig = storageAdapterConfig;
    }
}
