/*
 * Owns the named WorkerPools listed in a WorkerThreadManagerConfig, keyed by name in a map, and
 * drives them through the shared lifecycle. initWorkerPool builds each pool by reflection from the
 * class name in its config, either up front in init or lazily in preStart and start(name) when a
 * configured name has no map entry. The bulk phases preStart, start, postStart, preStop, stop and
 * postStop walk the pools and act only on those in the state each phase expects, logging per-pool
 * failures and carrying on. start(name) and stop(name) run all three phases for one pool, and
 * update stops and drops a pool when its config reports the pool removed.
 */
package com.weldelin.mds.core.util.thread;

import com.weldelin.mds.config.ConfigEvent;
import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.EventType;
import com.weldelin.mds.config.WorkerPoolConfig;
import com.weldelin.mds.config.WorkerThreadManagerConfig;
import com.weldelin.mds.config.exception.ConfigException;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.service.MDSService;
import com.weldelin.mds.core.service.MDSServiceManager;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkerThreadManager implements MDSServiceManager, ConfigListener {

    private Log tracer = LogFactory.getLog(WorkerThreadManager.class);
    /**
     * A HashMap keyed by pool name. getServices returns this same map, and a pool removes itself
     * from it through removeService after a size change.
     */
    private Map<String, MDSService> workerPoolMap = new HashMap<>();
    private String name = null;
    private WorkerThreadManagerConfig workerThreadMngrConfig;
    private MDSContext mDSContext = null;
    private MDSServiceState mDSServiceState = MDSServiceState.STOPED;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorkerThreadManagerConfig getWrkerThraedMngrConfig() {
        return workerThreadMngrConfig;
    }

    public void setWrkerThraedMngrConfig(WorkerThreadManagerConfig workerThreadMngrConfig) {
        this.workerThreadMngrConfig = workerThreadMngrConfig;
    }

    /**
     * A failure on any pool ends the loop and is only logged. Later pools stay unbuilt until
     * preStart fills in the missing names.
     */
    public void init() throws ServiceException {
        try {
            List<WorkerPoolConfig> workerPoolConfigList = workerThreadMngrConfig.getWorkerPoolConfigList();
            for (WorkerPoolConfig workerPoolConfig : workerPoolConfigList) {
                initWorkerPool(workerPoolConfig.getName());
            }
        } catch (Exception ex) {
            tracer.error("Error in init of workerThred Manager  ", ex);
        }
    }

    @Override
    public MDSServiceState getMDSServiceState() {
        return mDSServiceState;
    }

    @Override
    public void setMDSServiceState(MDSServiceState mDSServiceState) {
        this.mDSServiceState = mDSServiceState;
    }

    @Override
    public void setMDSContext(MDSContext mDSContext) {
        this.mDSContext = mDSContext;
    }

    @Override
    public void init(String obj) throws ServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Looks up the config by name, creates its class with the no-argument constructor, sets name,
     * config and context, and runs init before adding the pool to the map. A pool whose init fails
     * is therefore never stored.
     */
    public void initWorkerPool(String poolName) throws ServiceException, Exception {
        WorkerPoolConfig poolConfig = null;
        try {
            poolConfig = getWrkerThraedMngrConfig().getWorkerPoolConfigMap().get(poolName);
            if (poolConfig == null) {
                throw new ServiceException("Not found worker pool with name : " + poolName);
            }

            // The class must be WorkerPool or a subclass. Otherwise a ClassCastException reaches
            // the generic catch below, where it is logged and rethrown.
            WorkerPool workerPool = (WorkerPool) Class.forName(poolConfig.getClassName().getValue()).newInstance();
            workerPool.setName(poolConfig.getName());
            workerPool.setWorkerPoolConfig(poolConfig);
            workerPool.setMDSContext(mDSContext);
            workerPool.init();
            addService(workerPool.getName(), workerPool);
        } catch (ClassNotFoundException ex) {
            // poolConfig is non-null here because the lookup has already succeeded; the new
            // exception carries no cause.
            throw new ServiceException("Class Name [" + poolConfig.getClassName().getValue() + "] is invalid for worker pool :" + poolName);
        } catch (ServiceException ex) {
            // The not-found error and pool init failures pass through unchanged, without the log
            // line of the generic branch.
            throw ex;
        } catch (Exception ex) {
            tracer.error("Exception in init worker pool : " + poolName, ex);
            throw ex;
        }
    }

    @Override
    public void preStart() throws ServiceException {
        try {
            tracer.info("Prestarting worker thread manager");
            // This walks the config's names, not the map, so pools that were dropped after a size
            // change or never built in init are created here.
            Set workerPoolNames = getWrkerThraedMngrConfig().getWorkerPoolConfigMap().keySet();
            if (workerPoolNames.size() == 0) {
                tracer.warn("No worker pool found");
            } else {
                MDSService workerPool = null;
                Iterator it = workerPoolNames.iterator();
                while (it.hasNext()) {
                    String poolName = (String) it.next();
                    workerPool = getService(poolName);
                    try {
                        if (workerPool == null) {
                            initWorkerPool(poolName);
                            workerPool = getService(poolName);
                        }
                        // Only STOPED or PREPARE pools may enter STARTING. A pool that is already
                        // STARTING or STARTED is left alone with a warning.
                        if ((workerPool.getMDSServiceState() == MDSServiceState.STOPED) || (workerPool.getMDSServiceState() == MDSServiceState.PREPARE)) {
                            workerPool.preStart();
                        } else {
                            tracer.warn("Invalid PreStart operation on storage adapter :" + workerPool.getName());
                        }
                    } catch (Exception e) {
                        // A failing pool is logged and skipped, and the manager still becomes
                        // STARTING. If initWorkerPool threw, workerPool is still null and the
                        // logged name is blank.
                        tracer.error("Exception while prestarting worker pool [" + (workerPool != null ? workerPool.getName() : "") + "]", e);
                    }
                }
            }
            setMDSServiceState(MDSServiceState.STARTING);
            tracer.info("Finished Prestarting worker thread Manager.");
        } catch (Exception e) {
            tracer.error("Error while prestarting worker thread Manager", e);
            throw new ServiceException("Error while while prestarting worker thread Manager", e);
        }
    }

    @Override
    public void start() throws ServiceException {
        try {
            tracer.info("Starting worker thread Manager.");
            // Unlike preStart, this walks only pools already in the map, and a pool is in STARTING
            // only if its preStart ran.
            Iterator it = workerPoolMap.values().iterator();
            WorkerPool workerPool = null;
            while (it.hasNext()) {
                workerPool = (WorkerPool) it.next();
                try {
                    if (workerPool.getMDSServiceState() == MDSServiceState.STARTING) {
                        workerPool.start();
                    } else {
                        tracer.warn("Invalid Start operation on worker pool :" + workerPool.getName());
                    }
                } catch (Exception e) {
                    tracer.error("Error while starting worker pool :" + workerPool.getName(), e);
                }
            }
            // The manager stays STARTING; postStart moves it to STARTED.
            setMDSServiceState(MDSServiceState.STARTING);
            tracer.info("Finished Starting worker thread aanger.");
        } catch (Exception e) {
            tracer.error("Error while starting worker thread aanger : " + getName(), e);
            throw new ServiceException("Error while starting worker thread aanger : " + getName(), e);
        }
    }

    @Override
    public void start(String workerPoolName) throws ServiceException {
        try {
            tracer.info("Starting worker pool [" + workerPoolName + "]");
            // Example: a pool dropped after a size change has no entry, so the else branch builds
            // it from the current config and runs all three phases. A STOPED entry is restarted,
            // and an entry that is still STARTED only draws a warning.
            MDSService workerPool = workerPoolMap.get(workerPoolName);
            if (workerPool != null) {
                if ((workerPool.getMDSServiceState() == MDSServiceState.STOPED) || (workerPool.getMDSServiceState() == MDSServiceState.PREPARE)) {
                    workerPool.preStart();
                    workerPool.start();
                    workerPool.postStart();
                } else {
                    tracer.warn("Invalid Start operation on worker pool :" + workerPoolName);
                }
            } else {
                // A ServiceException from initWorkerPool passes straight through; any other
                // exception is wrapped below.
                initWorkerPool(workerPoolName);
                workerPool = getService(workerPoolName);
                workerPool.preStart();
                workerPool.start();
                workerPool.postStart();
            }
        } catch (ServiceException ex) {
            throw ex;
        } catch (Exception ex) {
            tracer.error("Error in start of worker pool [" + workerPoolName + "]", ex);
            throw new ServiceException("Error in start of worker pool [" + workerPoolName + "]", ex);
        }
    }

    @Override
    public void postStart() throws ServiceException {
        try {
            tracer.info("Poststarting worker thread manager");
            Iterator it = workerPoolMap.values().iterator();
            MDSService workerPool = null;
            while (it.hasNext()) {

                workerPool = (MDSService) it.next();
                try {
                    // Pools that never reached STARTING, such as one whose preStart failed, are
                    // skipped with a warning and stay out of STARTED.
                    if (workerPool.getMDSServiceState() == MDSServiceState.STARTING) {
                        workerPool.postStart();
                    } else {
                        tracer.warn("Invalid PostStart operation on worker pool :" + workerPool.getName());
                    }
                } catch (Exception e) {
                    tracer.error("Exception while poststarting worker pool [" + workerPool.getName() + "]", e);
                }

            }
            // The manager is marked running and STARTED even if some pools were skipped.
            workerThreadMngrConfig.setComponentRunning(true);
            setMDSServiceState(MDSServiceState.STARTED);
            tracer.info("Finished Poststarting worker thread manager");
        } catch (Exception e) {
            tracer.error("Error in post starting worker thread manager : " + getName());
            throw new ServiceException("Error in post worker thread manager : " + getName(), e);
        }
    }

    @Override
    public void preStop() throws ServiceException {
        try {
            tracer.info("PreStopping worker thread manager");
            if (workerPoolMap.size() == 0) {
                tracer.warn("No source adapter found");
            } else {
                Iterator it = workerPoolMap.values().iterator();
                MDSService workerPool = null;
                while (it.hasNext()) {

                    workerPool = (MDSService) it.next();
                    try {
                        // Called on every pool whatever its state; WorkerPool's preStop does
                        // nothing.
                        workerPool.preStop();
                    } catch (Exception e) {
                        tracer.error("Error while PreStoping worker pool :" + workerPool.getName(), e);
                    }

                }
            }

            tracer.info("Finished PreStopping worker thread manager");
        } catch (Exception e) {
            tracer.error("Error while PreStopping worker thread manager :" + getName());
            throw new ServiceException("Error while PreStopping worker thread manager :" + getName(), e);
        }
    }

    @Override
    public void stop() throws ServiceException {
        try {
            tracer.info("Stopping worker thread manager.");
            Iterator it = workerPoolMap.values().iterator();
            MDSService workerPool = null;
            while (it.hasNext()) {

                workerPool = (MDSService) it.next();
                try {
                    // Only STARTING or STARTED pools are shut down, and their state stays the same
                    // until postStop.
                    if ((workerPool.getMDSServiceState() == MDSServiceState.STARTED) || (workerPool.getMDSServiceState() == MDSServiceState.STARTING)) {
                        workerPool.stop();
                    } else {
                        tracer.warn("Invalid stop operation on worker pool :" + workerPool.getName());
                    }
                } catch (Exception e) {
                    tracer.error("Error while Stoping worker pool :" + workerPool.getName(), e);
                }

            }
            tracer.info("Finished stopping worker thread manager.");
        } catch (Exception e) {
            tracer.error("Error while PreStopping worker thread manager :" + getName());
            throw new ServiceException("Error while PreStopping worker thread manager :" + getName(), e);
        }
    }

    @Override
    public void stop(String workerPoolName) throws ServiceException {
        try {
            MDSService workerPool = workerPoolMap.get(workerPoolName);
            if (workerPool == null) {
                // An unknown name raises ServiceException to the caller, while other failures
                // below are logged and not rethrown.
                throw new ServiceException("Not found Source worker pool with name : " + workerPoolName);
            }
            if ((workerPool.getMDSServiceState() == MDSServiceState.STARTED) || (workerPool.getMDSServiceState() == MDSServiceState.STARTING)) {
                workerPool.preStop();
                workerPool.stop();
                workerPool.postStop();
            } else {
                tracer.warn("Invalid Stop operation on worker pool :" + workerPool.getName());
            }
        } catch (ServiceException ex) {
            throw ex;
        } catch (Exception ex) {
            tracer.error("Error in stop of source worker pool " + workerPoolName, ex);
        }
    }

    @Override
    public void postStop() throws ServiceException {
        try {
            tracer.info("postStopping worker thread manager.");
            Iterator it = workerPoolMap.values().iterator();
            MDSService workerPool = null;
            while (it.hasNext()) {

                workerPool = (MDSService) it.next();
                try {
                    // Only pools that reached STARTED are moved to STOPED; all others keep their
                    // current state.
                    if (workerPool.getMDSServiceState() == MDSServiceState.STARTED) {
                        workerPool.postStop();
                    } else {
                        tracer.warn("Invalid stop operation on worker pool :" + workerPool.getName());
                    }
                } catch (Exception e) {
                    tracer.error("Error while Stoping worker pool :" + workerPool.getName(), e);
                }

            }
            // The manager becomes STOPED once every pool has been visited, whatever each pool's
            // outcome.
            setMDSServiceState(MDSServiceState.STOPED);
            workerThreadMngrConfig.setComponentRunning(false);
            tracer.info("Finished poststopping SourceManager.");
        } catch (Exception e) {
            tracer.error("Error while PreStopping worker thread manager :" + getName(), e);
            throw new ServiceException("Error while PreStopping worker thread manager :" + getName(), e);
        }
    }

    @Override
    public void addService(String serviceName, MDSService mDSService) throws ServiceException {
        // A non-empty name that is already present replaces the earlier pool without stopping it.
        if ((serviceName == null) || (serviceName.isEmpty())) {
            throw new ServiceException("Service name cannot null or empty");
        }
        workerPoolMap.put(serviceName, mDSService);
    }

    @Override
    public void removeService(String serviceName) {
        workerPoolMap.remove(serviceName);
    }

    @Override
    public MDSService getService(String serviceName) {
        return workerPoolMap.get(serviceName);
    }

    @Override
    public Map<String, MDSService> getServices() {
        // Returns the live map, so a caller's changes affect which pools the lifecycle phases
        // walk.
        return workerPoolMap;
    }

    @Override
    public void register() throws ConfigException {
        // Only the manager subscribes here; each pool subscribes to its own config in its init.
        getWrkerThraedMngrConfig().addObserver(this);
    }

    @Override
    public void unRegister() throws ConfigException {
        getWrkerThraedMngrConfig().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object arg) {
        try {
            // Same contract as in the pools: the argument must be a List of ConfigEvent, and a
            // failed cast is caught by the outer handler.
            List<ConfigEvent> events = (List<ConfigEvent>) arg;
            tracer.info("ONE UPDATE GOTTED  events :" + events);
            for (ConfigEvent configEvent : events) {
                try {
                    if (configEvent.getId() == EventType.ATTRIBUTE) {
                        tracer.warn("ATTRIBUTE EVENT DOES NOT EXPECT HERE :ADAPTER NAME [" + getName() + "]. Event [" + configEvent + "]");
                    } else if (configEvent.getId() == EventType.PROPERTY) {
                        tracer.warn("PROPERTY EVENT DOES NOT EXPECT HERE :ADAPTER NAME[" + getName() + "]. Event [" + configEvent + "]");
                    } else if (configEvent.getId() == EventType.ELEMENT) {
                        String workerPoolName = (String) configEvent.get("name");
                        tracer.info("Removing Adapter :" + workerPoolName);
                        // A missing action makes equals throw NullPointerException, which the
                        // per-event catch logs. Actions other than remove are ignored.
                        if (configEvent.get("action").equals("remove")) {
                            MDSService workerPool = getService(workerPoolName);
                            if (workerPool != null) {
                                // Runs the full stop sequence whatever the pool's state, then
                                // forgets the pool. A name with no entry is ignored.
                                workerPool.preStop();
                                workerPool.stop();
                                workerPool.postStop();
                                removeService(workerPoolName);
                            }
                        }
                    }
                } catch (Exception ex) {
                    tracer.error("Error in update adapter [" + getName() + "]. event :" + configEvent, ex);
                }
            }

        } catch (Exception ex) {
            tracer.error("Error in update ", ex);
        }

    }
}
