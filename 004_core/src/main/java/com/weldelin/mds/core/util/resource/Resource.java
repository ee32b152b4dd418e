/*
 * Abstract base for a named, configurable resource whose lifecycle hooks mostly log and update its
 * state: preStart sets STARTING, postStart sets STARTED and postStop sets STOPED, while init,
 * start, preStop and stop leave the state unchanged. Subclasses supply the actual object through
 * getResource. ResourceManager creates instances reflectively through a no-argument constructor,
 * sets the name, config and context, and then calls init.
 */
package com.weldelin.mds.core.util.resource;

import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.ResourceConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.service.MDSService;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Resource implements MDSService, ConfigListener{

    private ResourceConfig resourceConfig = null;

    private String name = null;

    /**
     * Starts as STOPED and init does not change it, so a newly initialised resource passes the
     * manager's PREPARE-or-STOPED check in preStart.
     */
    private MDSServiceState serviceState = MDSServiceState.STOPED;

    private MDSContext mDSContext = null;
    private Log tracer = LogFactory.getLog(Resource.class);
    
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public MDSServiceState getMDSServiceState() {
        return serviceState;
    }

    @Override
    public void setMDSServiceState(MDSServiceState state) {
        this.serviceState = state;
    }

    @Override
    public void setMDSContext(MDSContext mDSContext) {
        this.mDSContext = mDSContext;
    }

    /**
     * Returned to callers of ResourceManager.getResource, looked up by name.
     */
    public abstract Object getResource();

    @Override
    public void init() throws ServiceException {
        tracer.debug("Initializing Resource ["+name+"]");
    }
    @Override
    public void init(String obj) throws ServiceException {}

    @Override
    public void preStart() throws ServiceException {
        tracer.debug("PreStarting Resource ["+name+"]");
        setMDSServiceState(MDSServiceState.STARTING);
    }

    /**
     * Subclasses that override the hooks should keep the state changes made in preStart and
     * postStart, because the manager's start and postStart act only on resources found in
     * STARTING.
     */
    @Override
    public void start() throws ServiceException {
        tracer.debug("Starting Resource ["+name+"]");
    }

    @Override
    public void postStart() throws ServiceException {
        tracer.debug("Started Resource ["+name+"]");
        setMDSServiceState(MDSServiceState.STARTED);
    }

    @Override
    public void preStop() throws ServiceException {
        tracer.debug("Prestopping Resource ["+name+"]");
    }

    @Override
    public void stop() throws ServiceException {
        tracer.debug("Stopping Resource ["+name+"]");
    }

    @Override
    public void postStop() throws ServiceException {
        tracer.debug("Stopped Resource ["+name+"]");
        setMDSServiceState(MDSServiceState.STOPED);
    }

    public ResourceConfig getResourceConfig() {
        return resourceConfig;
    }

    public void setResourceConfig(ResourceConfig resourceConfig) {
        this.resourceConfig = resourceConfig;
    }
}
