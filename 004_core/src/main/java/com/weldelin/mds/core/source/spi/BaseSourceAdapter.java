/*
 * Base for source adapters that take incoming data into an unbounded queue and hand each item to
 * the subclass's processData on a pool of daemon worker threads. init reads the active flag from
 * the adapter config. start needs the context, the config and processFlowMessageFormat to be set
 * already; it resolves the process flow for that format from the message controller, then starts
 * dispatchers workers. stop empties the queue, clears the volatile run flag and interrupts the
 * workers, and preStart or init raise the flag again so the adapter can be restarted. postStart
 * and postStop record the running state in the config.
 */
package com.weldelin.mds.core.source.spi;

import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.SourceAdapterConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.message.processor.MessageProcess;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseSourceAdapter implements SourceAdapter, ConfigListener {

    private static final Log tracer = LogFactory.getLog(BaseSourceAdapter.class);
    private String name;
    protected MDSContext mDSContext;
    protected MDSServiceState state;
    /**
     * Number of worker threads that start creates; zero or less starts none, and queued data then
     * waits unprocessed.
     */
    protected int dispatchers;
    private SourceAdapterConfig sourceAdapterConfig;
    protected boolean active;
    private BlockingQueue<Object> queue;
    /**
     * Volatile because stop writes it on the caller's thread while the workers read it in their
     * loop.
     */
    private volatile boolean workerThreadActive;
    /**
     * Threads from the current start, kept so that stop can interrupt them.
     */
    private final List<Thread> workers = new ArrayList<Thread>();
    /**
     * Flow resolved by start; null until then.
     */
    protected List<MessageProcess> processList = null;
    /**
     * Must name a flow in the controller's process flow map before start, or start throws
     * ServiceException.
     */
    protected String processFlowMessageFormat = null;

    public BaseSourceAdapter() {
        // A LinkedBlockingQueue without a capacity is unbounded, so offers never block or fail,
        // and a slow consumer lets the queue grow.
        queue = new LinkedBlockingQueue<Object>();
    }

    @Override
    public void init(String object) throws ServiceException {
    }

    @Override
    public void init() throws ServiceException {
        try {
            workerThreadActive = true;
            // Any failure here, such as a missing config, is wrapped in ServiceException with the
            // adapter name.
            active = getSourceAdapterConfig().getActive().getBooleanValue(false);
            tracer.debug("SourceAdapter [" + getName() + "] active [" + active + "]");
        } catch (Exception ex) {
            tracer.error("Error in init of Source Adapter [" + name + "]", ex);
            throw new ServiceException("Error in init of Source Adapter [" + name + "]", ex);
        }
    }

    public BlockingQueue getQueue() {
        return queue;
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
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void preStart() {
        workerThreadActive = true;
    }

    @Override
    public void start() throws ServiceException {


        tracer.debug("Starting worker for the service[" + getName()
                + "] with no: of dispatchers[" + dispatchers + "]");

        // Resolved before any worker exists, so a missing flow fails start without leaving threads
        // behind.
        processList = mDSContext.getMessageController().getProcessFlowMap().get(processFlowMessageFormat);

        if (processList == null) {
            throw new ServiceException("No ProcessList found for processFlowMessageFormat :" + processFlowMessageFormat);

        }
        for (int i = 0; i < dispatchers; i++) {
            tracer.debug("SourceAdapter[" + getName() + "]Worker" + i);
            Thread worker = new Thread(new Runnable() {

                public void run() {
                    // Errors from processData are logged and the loop moves on to the next item.
                    // The flag or the interrupt from stop ends the loop.
                    while (workerThreadActive) {
                        try {
                            tracer.info("Number of Messages [" + getName() + "] in the queue :" + queue.size());
                            // take blocks until an item arrives, which is why stop has to
                            // interrupt the workers to end them.
                            Object data = queue.take();
                            processData(data);
                        } catch (InterruptedException ex) {
                            tracer.debug("Worker of [" + getName() + "] stopped");
                            return;
                        } catch (Exception ex) {
                            tracer.error(ex);
                        }
                    }
                }
            }, "SourceAdapter[" + getName() + "]Worker" + i);
            // Daemon threads, so leftover workers do not keep the JVM alive.
            worker.setDaemon(true);
            worker.start();
            workers.add(worker);
            tracer.debug("Started the Worker " + getName());
        }

    }

    public abstract void processData(Object data);

    @Override
    public void postStart() {
        // Needs setSourceAdapterConfig to have been called, as does postStop.
        this.getSourceAdapterConfig().setComponentRunning(true);
    }

    @Override
    public void preStop() {
    }

    @Override
    public void stop() {
        // Clearing first discards every item not yet taken. A worker already inside processData
        // returns from that call before it sees the flag, and stop does not wait for it.
        queue.clear();
        tracer.info("Source Que is clear for adapter :" + getName());
        workerThreadActive = false;
        // wakes the workers waiting on the empty queue, so a restart does not add to them
        for (Thread worker : workers) {
            worker.interrupt();
        }
        workers.clear();
    }

    @Override
    public void postStop() {
        this.getSourceAdapterConfig().setComponentRunning(false);
        this.setMDSServiceState(MDSServiceState.STOPED);
    }

    public void onDataRecieved(byte[] bytes) {
        // offer on the unbounded queue always succeeds. Data that arrives before start waits in
        // the queue until workers exist, unless stop clears it first.
        this.getQueue().offer(bytes);
    }

    @Override
    public Map getStatisticalInformation(int interval) {
        // This base throws UnsupportedOperationException unless a subclass overrides the method.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    public boolean isActive() {
        return active;
    }

    /**
     * @param active the active to set
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return the dispatchers
     */
    public int getDispatchers() {
        return dispatchers;
    }

    /**
     * @param dispatchers the dispatchers to set
     */
    public void setDispatchers(int dispatchers) {
        this.dispatchers = dispatchers;
    }

    public MDSContext getMDSContext() {
        return mDSContext;
    }

    @Override
    public void setMDSContext(MDSContext mDSContext) {
        this.mDSContext = mDSContext;
    }

    @Override
    public SourceAdapterConfig getSourceAdapterConfig() {
        return sourceAdapterConfig;
    }

    @Override
    public void setSourceAdapterConfig(SourceAdapterConfig sourceAdapterConfig) {
        this.sourceAdapterConfig = sourceAdapterConfig;
    }

    @Override
    public void requestSourceData(String subject, int requestType) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void requestSourceData(MessageContext messageContext) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
