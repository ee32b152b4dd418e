/*
 * Base for distribution adapters that own a set of named transports and drive them through a
 * staged lifecycle. Transports are listed in the adapter config's transporter map, built by
 * reflection in initDistributionTransport and kept in distributionTransportsMap. The expected
 * order is init, preStart, start, postStart, then preStop, stop, postStop. The adapter becomes
 * STARTING after preStart, STARTED after postStart and STOPED after postStop, and falls back to
 * PREPARE when preStart or start fails as a whole. A failure in a single transport is logged and
 * the loop goes on to the next. start(String) and stop(String) run one transport's full start or
 * stop sequence.
 */
package com.weldelin.mds.core.distributor.spi;

import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.DistributionAdapterConfig;
import com.weldelin.mds.config.TransportorConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.distributor.subscription.TopicManager;
import com.weldelin.mds.core.distributor.transport.DistributionTransport;
import com.weldelin.mds.core.service.MDSService;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseDistributionAdapter implements DistributionAdapter, ConfigListener {

    private static final Log tracer = LogFactory.getLog(BaseDistributionAdapter.class);

    /**
     * Transports keyed by the name they were registered under; for transports built here, that is
     * the key from the config's transporter map. start, postStart and the three stop methods walk
     * its values, while preStart walks only the names found in the config.
     */
    protected Map<String, MDSService> distributionTransportsMap = new HashMap<String, MDSService>();

    protected TopicManager topicManager;

    private String name;

    protected MDSContext mDSContext;

    /**
     * Lifecycle state of the adapter itself, separate from each transport's own state. It is null
     * until preStart or a failure sets it, and start(String) compares it against STARTED.
     */
    protected MDSServiceState state;

    /**
     * Set from the config in init. When false, preStart and postStart return at once and leave the
     * adapter state as it was.
     */
    protected boolean active;

    private DistributionAdapterConfig distributionAdapterConfig;

    /**
     * Only drops the map entry; the removed transport is not stopped here.
     */
    @Override
    public void removeService(String key) {
        distributionTransportsMap.remove(key);
    }

    /**
     * Rejects a null or empty name with ServiceException. A name already present is overwritten,
     * which replaces the earlier transport without stopping it.
     */
    @Override
    public void addService(String serviceName, MDSService mDSService) throws ServiceException {

        if (serviceName == null || serviceName.isEmpty()) {
            throw new ServiceException("Service Name cannot null or empty");
        }

        distributionTransportsMap.put(serviceName, mDSService);
    }

    @Override
    public MDSService getService(String name) {
        return distributionTransportsMap.get(name);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter what the lifecycle
     * methods iterate.
     */
    @Override
    public Map<String, MDSService> getServices() {
        return distributionTransportsMap;
    }

    @Override
    public TopicManager getTopicManager() {
        return topicManager;
    }

    @Override
    public void setTopicManager(TopicManager topicManager) {
        this.topicManager = topicManager;
    }

    @Override
    public MDSServiceState getMDSServiceState() {
        return this.state;
    }

    @Override
    public void setMDSServiceState(MDSServiceState state) {
        this.state = state;
    }

    @Override
    public void setMDSContext(MDSContext mDSContext) {
        this.mDSContext = mDSContext;
    }

    public MDSContext getMDSContext() {
        return this.mDSContext;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DistributionAdapterConfig getDistributionAdapterConfig() {
        return distributionAdapterConfig;
    }

    @Override
    public void setDistributionAdapterConfig(DistributionAdapterConfig distributionAdapterConfig) {
        this.distributionAdapterConfig = distributionAdapterConfig;
    }

    /**
     * Must run after setDistributionAdapterConfig, because it reads the active flag from that
     * config. Only the flag is read here; transports are not created until preStart or
     * start(String).
     */
    @Override
    public void init()
                      throws ServiceException {

        this.active = getDistributionAdapterConfig().getActive().getBooleanValue(false);
        tracer.debug("DistributionAdapter [" + getName() + "] active [" + active + "]");
    }

    /**
     * The string overload is not supported and always throws UnsupportedOperationException.
     */
    public void init(String object)
                                   throws ServiceException {
        throw new java.lang.UnsupportedOperationException();

    }

    /**
     * A transport already in the map is prestarted only if its state is STOPED or PREPARE; a
     * transport not yet in the map is created first. Example: the config lists A and B, A is in
     * the map as STARTED and B is absent. A gets a warning and is skipped, while B is built,
     * initialised, registered and prestarted.
     */
    @Override
    public void preStart() throws ServiceException {
        try {
            tracer.info("Prestarting Distribution Adapter :" + getName());

            if (!this.active) {
                tracer.info("Distribution Adapter [" + getName()
                                                      + "] state is Inactive, Not preStarting ,Returning");
                return;
            }

            Set transportNames = this.getDistributionAdapterConfig().getTranspoterMap().keySet();

            if (transportNames.size() == 0) {
                tracer.warn("No transport adapter found");
            } else {
                Iterator it = null;
                MDSService distributionTransport = null;
                String transportName = null;

                for (it = transportNames.iterator(); it.hasNext();) {
                    transportName = (String) it.next();
                    distributionTransport = getService(transportName);
                    try {
                        if (distributionTransport != null) {

                            if (!(distributionTransport.getMDSServiceState() == MDSServiceState.STOPED || distributionTransport.getMDSServiceState() == MDSServiceState.PREPARE)) {
                                tracer.warn("Invalid PreStart operation on distribution transport :"
                                            + distributionTransport.getName());
                                continue;
                            }

                        } else {
                            // Initialzing the Transport service
                            initDistributionTransport(transportName);
                            // Re-read from the map because initDistributionTransport registers the
                            // new transport instead of returning it.
                            distributionTransport = getService(transportName);
                        }

                        distributionTransport.preStart();
                    } catch (Exception e) {
                        // A failure in one transport is logged and the loop continues. The adapter
                        // can therefore still reach STARTING with some transports not prestarted.
                        tracer.error("Exception while prestarting distribution transport : ["
                                             + (distributionTransport != null ? distributionTransport.getName() : "")
                                             + "]",
                                     e);
                    }

                }
            }
            // Reached even when individual transports failed. start and postStart then act only on
            // transports whose own state is STARTING.
            setMDSServiceState(MDSServiceState.STARTING);
            tracer.info("Finished Prestarting Distribution Adapter.");
        } catch (Exception e) {
            // Only errors outside the per-transport handling end up here, such as a failure
            // reading the config. The adapter falls back to PREPARE and the cause is wrapped.
            setMDSServiceState(MDSServiceState.PREPARE);
            tracer.error("Exception while prestarting Distribution Adapter.", e);
            throw new ServiceException("Exception while prestarting Distribution Adapter.", e);
        }
    }

    /**
     * Instantiates by reflection the class named in the config entry, which needs an accessible
     * no-argument constructor and a type implementing DistributionTransport. The transport
     * receives its name, context, this adapter and its config before init runs. It is registered
     * only after init returns, so a failed init leaves the map unchanged.
     */
    public void initDistributionTransport(String transportName)
                                                                 throws ServiceException, Exception {

        DistributionTransport distributionTransport;

        TransportorConfig transportorConfig = null;

        try {

            transportorConfig = getDistributionAdapterConfig().getTranspoterMap().get(transportName);

            // An unknown name fails with ServiceException before any class is loaded.
            if (transportorConfig == null) {
                throw new ServiceException("Not found Distribution Transport with name :"
                                           + transportName);
            }

            distributionTransport = (DistributionTransport) Class.forName(transportorConfig.getClassName()
                                                                                         .getValue())
                                                                 .newInstance();
            // The transport's own name comes from the config entry, while the map key is the
            // transportName passed in.
            distributionTransport.setName(transportorConfig.getName());
            distributionTransport.setMDSContext(mDSContext);
            distributionTransport.setDistributionAdapter(this);
            distributionTransport.setTransportorConfig(transportorConfig);
            distributionTransport.init();

            addService(transportName,
                       distributionTransport);

        } catch (ClassNotFoundException ex) {
            // The ClassNotFoundException is not attached as the cause; the message carries the
            // configured class name instead.
            throw new ServiceException("Class Name ["
                                               + transportorConfig.getClassName()
                                               + "] is invalid for Transport :" + transportName);
        } catch (ServiceException ex) {
            throw ex;
        } catch (Exception ex) {
            // Other failures, including a class that is not a DistributionTransport, are logged
            // and rethrown unchanged, which is why the method also declares Exception.
            tracer.error("Exception in initDistributionAdapter adapter name: " + transportName, ex);
            throw ex;
        }
    }

    /**
     * Starts each registered transport whose state is STARTING and only warns about the rest. It
     * does not check the active flag or change the adapter's own state, which moves to STARTED
     * only in postStart.
     */
    @Override
    public void start() throws ServiceException {

        try {

            tracer.info("Start of Distribution Adapter : " + getName());

            Iterator iterator = distributionTransportsMap.values().iterator();

            MDSService distributionTransport = null;

            while (iterator.hasNext()) {

                try {

                    distributionTransport = (MDSService) iterator.next();

                    if (distributionTransport.getMDSServiceState() == MDSServiceState.STARTING) {
                        distributionTransport.start();
                    } else {
                        tracer.warn("Invalid Start operation on distribution transport :"
                                    + distributionTransport.getName());
                    }

                } catch (Exception ex) {
                    tracer.error("Error occured in start of Distribution Transport :"
                                         + distributionTransport.getName(),
                                 ex);
                }
            }

            tracer.info("Finished start of Distribution Adapter : " + getName());

        } catch (Exception ex) {
            // Only a failure outside the per-transport handling resets the adapter to PREPARE.
            setMDSServiceState(MDSServiceState.PREPARE);
            tracer.error("Error occured in start of Distribution Adapter : " + getName());
            throw new ServiceException("Error occured in start of Distribution Adapter : "
                                               + getName(),
                                       ex);
        }

    }

    /**
     * Runs preStart, start and postStart on one transport, and only while the adapter itself is
     * STARTED. An existing transport must be STOPED or PREPARE; any other state only logs a
     * warning.
     */
    @Override
    public void start(String transportName) throws ServiceException {

        try {

            MDSService distributionTransport;

            tracer.info("Starting Distribution adapter [" + transportName + "]");

            distributionTransport = getService(transportName);

            if (distributionTransport != null) {

                if (distributionTransport.getMDSServiceState() == MDSServiceState.STOPED
                                                                                        || distributionTransport.getMDSServiceState() == MDSServiceState.PREPARE) {

                    if (this.getMDSServiceState() == MDSServiceState.STARTED) {
                        distributionTransport.preStart();
                        distributionTransport.start();
                        distributionTransport.postStart();
                    } else {
                        throw new ServiceException("Please start the parent adapter : "
                                                   + this.getName());
                    }

                } else {
                    tracer.warn("Invalid Start operation on Distribution Transport  :"
                                + transportName);
                }

            } else {
                // The transport is built and registered before the adapter state is checked. If
                // the adapter is not STARTED, the exception that follows leaves the new transport
                // in the map, and a later call takes the existing-transport branch.
                initDistributionTransport(transportName);

                if (this.getMDSServiceState() == MDSServiceState.STARTED) {
                    distributionTransport = getService(transportName);
                    distributionTransport.preStart();
                    distributionTransport.start();
                    distributionTransport.postStart();
                } else {
                    throw new ServiceException("Please start the parent adapter : "
                                               + this.getName());
                }

            }

        } catch (ServiceException ex) {
            // ServiceExceptions pass through unchanged; anything else is logged and wrapped in a
            // new ServiceException.
            throw ex;
        } catch (Exception ex) {
            tracer.error("Error in start of source adpter [" + transportName + "]", ex);
            throw new ServiceException("Error in start of source adpter [" + transportName + "]", ex);
        }
    }

    /**
     * Returns early for an inactive adapter, leaving its state as it was. Otherwise it postStarts
     * transports that are in STARTING state, then marks the config component as running and the
     * adapter as STARTED, which start(String) requires.
     */
    @Override
    public void postStart() throws ServiceException {

        try {

            tracer.info("Post start of Distribution Adapter : " + getName());

            if (!this.active) {
                tracer.info("Distribution Adapter [" + getName()
                                                      + "] state is Inactive, Not postStarting ,Returning");
                return;
            }

            Iterator iterator = distributionTransportsMap.values().iterator();

            MDSService distributionTransport = null;

            while (iterator.hasNext()) {

                try {

                    distributionTransport = (MDSService) iterator.next();

                    if (distributionTransport.getMDSServiceState() == MDSServiceState.STARTING) {
                        distributionTransport.postStart();
                    } else {
                        tracer.warn("Invalid PostStart operation on distribution transport :"
                                    + distributionTransport.getName());
                    }

                } catch (Exception ex) {
                    tracer.error("Error occured in post start of Distribution Transport :"
                                         + distributionTransport.getName(),
                                 ex);
                }
            }

            // Reached even if some transports failed their postStart, because those failures are
            // caught inside the loop.
            this.getDistributionAdapterConfig().setComponentRunning(true);
            setMDSServiceState(MDSServiceState.STARTED);

            tracer.info("Finished Post start of Distribution Adapter : " + getName());

        } catch (Exception ex) {
            // Unlike preStart and start, a failure here does not reset the adapter state.
            tracer.error("Error occured in post start of Distribution Adapter : " + getName());
            throw new ServiceException("Error occured in post start of Distribution Adapter : "
                                               + getName(),
                                       ex);
        }
    }

    /**
     * Calls preStop on each registered transport whatever its state, logging and skipping
     * individual failures. The adapter state is left unchanged until postStop.
     */
    @Override
    public void preStop()
                         throws ServiceException {
        try {
            tracer.info("PreStopping Distribution Adapter.");
            Iterator it = null;

            MDSService distributionTransport = null;

            for (it = distributionTransportsMap.values().iterator(); it.hasNext();) {
                distributionTransport = (MDSService) it.next();
                try {
                    distributionTransport.preStop();
                } catch (Exception e) {
                    tracer.error("Error while PreStoping Distribution transport :"
                                 + distributionTransport.getName(),
                                 e);
                }
            }
            tracer.info("Finished PreStopping Distribution Adapter.");
        } catch (Exception e) {
            tracer.error("Error while PreStopping Distribution Adapter. :" + getName());
            throw new ServiceException("Error while PreStopping Distribution Adapter. :"
                                               + getName(),
                                       e);
        }
    }

    /**
     * Follows the same pattern as preStop: each transport is stopped regardless of its state, and
     * one failure does not end the loop.
     */
    @Override
    public void stop() throws ServiceException {
        try {
            tracer.info("Stopping Distribution Adapter.");
            Iterator it = null;

            MDSService distributionTransport = null;

            for (it = distributionTransportsMap.values().iterator(); it.hasNext();) {
                distributionTransport = (MDSService) it.next();
                try {
                    distributionTransport.stop();
                } catch (Exception e) {
                    tracer.error("Error while PreStoping Distribution transport :"
                                 + distributionTransport.getName(),
                                 e);
                }
            }
            tracer.info("Finished Stopping Distribution Adapter.");
        } catch (Exception e) {
            tracer.error("Error while Stopping Distribution Adapter." + getName());
            throw new ServiceException("Error while Stopping Distribution Adapter." + getName(), e);
        }
    }

    /**
     * Completes the stop sequence. After postStop on each transport, it marks the config component
     * as not running and sets the adapter to STOPED. Transports stay in the map, so a later
     * preStart reuses them instead of building new ones, provided their state is STOPED or
     * PREPARE.
     */
    @Override
    public void postStop()
                          throws ServiceException {
        try {
            tracer.info("Stopping Distribution Adapter.");
            Iterator it = null;

            MDSService distributionTransport = null;

            for (it = distributionTransportsMap.values().iterator(); it.hasNext();) {
                distributionTransport = (MDSService) it.next();
                try {
                    distributionTransport.postStop();
                } catch (Exception e) {
                    tracer.error("Error while PostStoping Distribution transport :"
                                 + distributionTransport.getName(),
                                 e);
                }
            }
            this.getDistributionAdapterConfig().setComponentRunning(false);
            setMDSServiceState(MDSServiceState.STOPED);
            tracer.info("Finished Stopping Distribution Adapter.");
        } catch (Exception e) {
            tracer.error("Error while Stopping Distribution Adapter." + getName());
            throw new ServiceException("Error while Stopping Distribution Adapter." + getName(), e);
        }

    }

    /**
     * Runs preStop, stop and postStop on one transport, but only when it is STARTED or STARTING;
     * other states just log a warning. An unknown name throws ServiceException. Unlike
     * start(String), the adapter's own state is not checked, and the transport stays registered so
     * start(String) can bring it back without rebuilding it.
     */
    @Override
    public void stop(String transportName)
                                        throws ServiceException {

        try {

            MDSService distributionTransport;

            distributionTransport = getService(transportName);

            if (distributionTransport == null) {
                throw new ServiceException("Not found Distribution Transport with name : "
                                           + transportName);
            }

            if (distributionTransport.getMDSServiceState() == MDSServiceState.STARTED
                                                                                              || distributionTransport.getMDSServiceState() == MDSServiceState.STARTING) {
                distributionTransport.preStop();
                distributionTransport.stop();
                distributionTransport.postStop();
            } else {
                tracer.warn("Invalid Stop operation on DistributionTransport :"
                            + distributionTransport.getName());
            }
        } catch (ServiceException ex) {
            throw ex;
        } catch (Exception ex) {
            tracer.error("Error in stop of Distribution Transport : " + transportName);
            throw new ServiceException("Error in stop of Distribution Transport : " + transportName,
                                       ex);
        }
    }
}
