/*
 * Wraps two executors built from a WorkerPoolConfig: a bounded thread pool fed by a fixed-capacity
 * queue, and an unbounded cached pool, both handed to callers through getters. init reads the
 * sizes, builds both executors and subscribes to the config. The lifecycle then runs preStart
 * (STARTING), start (which rebuilds the executors only if stop shut them down) and postStart
 * (STARTED); stop shuts both down and postStop marks the pool STOPED. A change to a size
 * attribute, arriving through update, stops the pool, unsubscribes it and removes it from the
 * manager reached through the context, so the manager builds a fresh pool on its next start.
 */
package com.weldelin.mds.core.util.thread;

import com.weldelin.mds.config.ConfigEvent;
import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.EventType;
import com.weldelin.mds.config.WorkerPoolConfig;
import com.weldelin.mds.config.exception.ConfigException;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.service.MDSService;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkerPool implements MDSService, ConfigListener {

    private Log tracer = LogFactory.getLog(WorkerPool.class);
    private String name = null;
    private int workerPoolSize;
    private int maxWorkerPoolSize;
    private int workerPoolIdleTime;
    private WorkerPoolConfig workerPoolConfig = null;
    private ExecutorService execSvc;
    private ExecutorService cachedExecSvc;
    /**
     * Its capacity is queueSize. Tasks wait here once all core threads are busy, and threads
     * beyond the core size are only created when this queue is full.
     */
    private LinkedBlockingQueue<Runnable> threadqueue;
    /**
     * Starts as STOPED so that the manager's preStart accepts a new pool. preStart, postStart and
     * postStop move it.
     */
    private MDSServiceState mDSServiceState = MDSServiceState.STOPED;
    /**
     * processAttributeChange needs this to reach the manager; the manager sets it before calling
     * init.
     */
    private MDSContext mDSContext = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorkerPoolConfig getWorkerPoolConfig() {
        return workerPoolConfig;
    }

    public void setWorkerPoolConfig(WorkerPoolConfig workerPoolConfig) {
        this.workerPoolConfig = workerPoolConfig;
    }

    public void init() throws ServiceException {
        try {
            tracer.info("Initialising thread pool :" + getName());
            // Any config accessor or size problem ends up in the catch below. A capacity of 0 or
            // less makes LinkedBlockingQueue throw IllegalArgumentException, which is wrapped as
            // ServiceException.
            int queuesize = workerPoolConfig.getQueueSize().getIntValue();
            tracer.info("Worker pool [" + name + "] queuesize [" + queuesize + "]");
            threadqueue = new LinkedBlockingQueue<>(queuesize);
            workerPoolSize = workerPoolConfig.getWorkerPoolSize().getIntValue();
            tracer.info("Worker pool [" + name + "] workerPoolSize [" + workerPoolSize + "]");
            maxWorkerPoolSize = workerPoolConfig.getMaxWorkerPoolSize().getIntValue();
            tracer.info("Worker pool [" + name + "] maxWorkerPoolSize [" + maxWorkerPoolSize + "]");
            workerPoolIdleTime = workerPoolConfig.getWorkerPoolIdleTime().getIntValue();
            tracer.info("Worker pool [" + name + "] workerPoolIdleTime [" + workerPoolIdleTime + "]");
            // Idle time is read as milliseconds and only trims threads above the core size.
            // Example with core 2, max 4 and queue 10: tasks 1-2 start threads, tasks 3-12 wait in
            // the queue, tasks 13-14 start two more threads, and a 15th task arriving while all
            // are busy goes to ThreadRejector. A max below core, a max of 0, or a negative core or
            // idle time makes the constructor throw.
            execSvc = new ThreadPoolExecutor(workerPoolSize, maxWorkerPoolSize,
                    workerPoolIdleTime, TimeUnit.MILLISECONDS, threadqueue, new WorkerThreadFactory(), new ThreadRejector());
            // This pool is unbounded: each submit reuses an idle thread or creates a new one, and
            // idle threads end after sixty seconds. There is no queue or rejection limit here.
            cachedExecSvc = Executors.newCachedThreadPool(new CachedWorkerThreadFactory());
            // Subscription happens on every init, including rebuilds from start. Observable
            // ignores an observer that is already added, and the attribute list is simply set
            // again.
            register();
            tracer.info("Finished Initialising thread pool :" + getName());
        } catch (Exception ex) {
            tracer.error("Error in Init of wroker pool [" + name + "]");
            throw new ServiceException("Error in Init of wroker pool [" + name + "]", ex);
        }
    }

    /**
     * Returns the current executor. After stop it refuses new tasks, and once start rebuilds, a
     * reference taken earlier still points at the shut-down one.
     */
    public ExecutorService getWorker() {
        return execSvc;
    }

    public ExecutorService getCachedWorker() {
        return cachedExecSvc;
    }

    @Override
    public MDSServiceState getMDSServiceState() {
        return mDSServiceState;
    }

    @Override
    public void setMDSServiceState(MDSServiceState state) {
        this.mDSServiceState = state;
    }

    @Override
    public void setMDSContext(MDSContext mDSContext) {
        this.mDSContext = mDSContext;
    }

    @Override
    public void init(String obj) throws ServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void preStart() throws ServiceException {
        try {
            // Only the state changes here; the manager's start later acts only on pools in
            // STARTING.
            setMDSServiceState(MDSServiceState.STARTING);
        } catch (Exception ex) {
            tracer.error("Error in prestart of worker pool :" + getName(), ex);
            throw new ServiceException("Error in prestart of worker pool :" + getName(), ex);
        }
    }

    @Override
    public void start() throws ServiceException {
        // executors shut down by stop are built again
        if (execSvc.isShutdown()) {
            // Re-reading the config here means that a start after stop uses the current sizes, and
            // a failed read surfaces as ServiceException.
            init();
        }
    }

    @Override
    public void postStart() throws ServiceException {
        tracer.trace("in worker pool start");
        // The manager calls this only on pools in STARTING, or directly after preStart and start
        // in start(name).
        getWorkerPoolConfig().setComponentRunning(true);
        setMDSServiceState(MDSServiceState.STARTED);
    }

    @Override
    public void preStop() throws ServiceException {
    }

    @Override
    public void stop() throws ServiceException {
        // shutdown lets running and queued tasks finish but accepts no new ones and does not wait.
        // The state is unchanged until postStop.
        execSvc.shutdown();
        cachedExecSvc.shutdown();
    }

    @Override
    public void postStop() throws ServiceException {
        try {
            getWorkerPoolConfig().setComponentRunning(false);
            setMDSServiceState(MDSServiceState.STOPED);
        } catch (Exception ex) {
            tracer.error("Error in poststop of worker pool :" + getName(), ex);
            throw new ServiceException("Error in poststop of worker pool :" + getName(), ex);
        }
    }

    /**
     * Tasks refused by the bounded executor are logged at debug level and dropped: they are not
     * run, and the submitter gets no exception.
     */
    class ThreadRejector implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            tracer.debug("A thread rejected from execution");
        }

    }

    @Override
    public void register() throws ConfigException {
        // Hands the config the attribute names whose change needs a re-init, then subscribes this
        // pool to its change events.
        String[] reInitNeededAttributes = {"className", "workerPoolSize", "maxWorkerPoolSize", "workerPoolIdleTime", "queueSize"};
        getWorkerPoolConfig().setReInitneededAttributes(Arrays.asList(reInitNeededAttributes));
        getWorkerPoolConfig().addObserver(this);
    }

    @Override
    public void unRegister() throws ConfigException {
        getWorkerPoolConfig().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object arg) {
        try {
            // The notifier must pass a List of ConfigEvent. Anything else throws
            // ClassCastException, which the outer catch logs, so the notifier never sees it.
            List<ConfigEvent> events = (List<ConfigEvent>) arg;
            tracer.debug(" ONE UPDATE GOTTED  events :" + events);
            for (ConfigEvent configEvent : events) {
                // Each event has its own try, so a failing event is logged and the remaining
                // events are still processed.
                try {
                    if (configEvent.getId() == EventType.ATTRIBUTE) {
                        processAttributeChange(configEvent);
                    } else if (configEvent.getId() == EventType.PROPERTY) {
                        tracer.warn("UNEXPECTED PROPERTY. ADAPTER NAME [" + getName() + "]. Event [" + configEvent + "]");
                    } else if (configEvent.getId() == EventType.ELEMENT) {
                        tracer.warn("ELEMENT EVENT DOES NOT EXPECT HERE :ADAPTER NAME[" + getName() + "]. Event [" + configEvent + "]");
                    }
                } catch (Exception ex) {
                    tracer.error("Error in update for event[" + configEvent + "] . in adapter [" + getName() + "]", ex);
                }
            }
        } catch (Exception ex) {
            tracer.error("Error in update. adapter [" + getName() + "].", ex);
        }

    }

    public void processAttributeChange(ConfigEvent configEvent) throws Exception {
        // A missing name throws NullPointerException, which is logged by update's per-event catch.
        String attributeName = (String) configEvent.get("name");
        if (attributeName.equals("workerPoolSize")
                || attributeName.equals("maxWorkerPoolSize")
                || attributeName.equals("workerPoolIdleTime")
                || attributeName.equals("queueSize")) {
            // pool settings changed: drop this pool so the manager re-initialises it
            stop();
            // The order is: the executors shut down first, then the config stops notifying this
            // object, then the manager forgets it. Its next preStart or start(name) finds no entry
            // and builds a new pool from the current config.
            unRegister();
            mDSContext.getWorkerThreadManager().removeService(getName());
        } else {
            tracer.warn("UNEXPECTED ATTRIBUTE. WOKER POOL NAME [" + getName() + "]. Event [" + configEvent + "]");
        }
    }

}
