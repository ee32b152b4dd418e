/*
 * Owns a set of named Resource objects created from configuration and drives their lifecycle
 * either for all of them or for one at a time. init instantiates every configured resource and
 * registers it in serviceMap. The bulk preStart, start, postStart, stop and postStop then walk the
 * resources, acting only on those in an expected state, logging each failure and moving on;
 * preStop is called on every resource. start(name) and stop(name) take a single resource through a
 * full start or stop sequence, and start creates the resource first if it is missing.
 * setResourceManagerConfig, and setMDSContext if resources need a context, must be called before
 * init.
 */
package com.weldelin.mds.core.util.resource;

import com.weldelin.mds.config.ResourceConfig;
import com.weldelin.mds.config.ResourceManagerConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.service.MDSService;
import com.weldelin.mds.core.service.MDSServiceManager;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is used to handle various resources which may be used by some components.
 * This let easy way to convert some resources to be used for configurable
 */
public class ResourceManager implements MDSServiceManager {

    private Log tracer = LogFactory.getLog(ResourceManager.class);
    private ResourceManagerConfig resourceManagerConfig;
    private MDSContext mDSContext;
    /**
     * Resources keyed by name; start() and getResource cast the entries to Resource, so anything
     * registered here through addService must be one.
     */
    private Map<String, MDSService> serviceMap = new HashMap<String, MDSService>();
    private String name = null;
    /**
     * Starts null; init sets PREPARE, preStart sets STARTING, postStart sets STARTED and postStop
     * sets STOPED.
     */
    private MDSServiceState serviceState = null;

    @Override
    public void addService(String serviceName, MDSService mDSService) throws ServiceException {
        if (serviceName == null || serviceName.isEmpty()) {
            throw new ServiceException("Service name cannot null or empty");
        }
        // A duplicate name replaces the earlier service without stopping it.
        serviceMap.put(serviceName,   mDSService);
    }

    @Override
    public void removeService(String serviceName) {
        serviceMap.remove(serviceName);
    }

    @Override
    public MDSService getService(String serviceName) {
        return serviceMap.get(serviceName);
    }

    @Override
    public Map<String, MDSService> getServices() {
        // Returns the live map, not a copy, so callers see later registrations and can change this
        // manager's set.
        return serviceMap;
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

    @Override
    public void init() throws ServiceException {
        try {
            // Walks the configured list in order; the first resource that fails aborts the rest,
            // and the state is not moved to PREPARE.
            List<ResourceConfig> resourceConfigList = resourceManagerConfig.getResourceList();
            for (ResourceConfig resourceconfig : resourceConfigList) {
                initResource(resourceconfig.getName());
            }
            setMDSServiceState(MDSServiceState.PREPARE);
        } catch (Exception e) {
            tracer.error("Failed to initialize resources", e);
            throw new ServiceException("Failed to initialize resources", e);
        }
    }

    @Override
    public void init(String obj) throws ServiceException {}

    /**
     * Creates, configures, initialises and registers one resource by its configured name; preStart
     * and start(name) also call it to create resources on demand.
     */
    public void initResource(String resourceName) throws ServiceException {
        try {
            // An unknown name yields a null config and a NullPointerException on the next line,
            // which is reported as ServiceException.
            ResourceConfig resourceconfig = resourceManagerConfig.getResourceMap().get(resourceName);
            // The configured class must extend Resource and have an accessible no-argument
            // constructor; otherwise the cast or the instantiation fails and the error is wrapped.
            Resource resource = (Resource) Class.forName(resourceconfig.getClassName().getValue()).newInstance();
            resource.setName(resourceName);
            resource.setResourceConfig(resourceconfig);
            // The name, config and context are set before init so the resource can use them there.
            resource.setMDSContext(mDSContext);
            resource.init(); 
            // The resource is registered only after init succeeds, so one that fails to initialise
            // is absent from serviceMap.
            addService(resourceName, resource);
        } catch (Exception e) {
            tracer.error("Failed to init resource [" + resourceName + "]", e);
            throw new ServiceException("Failed to init resource [" + resourceName + "]", e);
        }
    }

    @Override
    public void preStart() throws ServiceException {
        String resourceName = null;
        try {
            tracer.debug("Prestarting Resource Manager");
            // Iterates the configured names rather than serviceMap, so a configured resource that
            // is not yet registered is created here on demand.
            Set resourceSet = resourceManagerConfig.getResourceMap().keySet();
            if (resourceSet.size() == 0) {
                tracer.warn("No resource is configured for resource manager");
            } else {
                Iterator itr = resourceSet.iterator();
                while (itr.hasNext()) {
                    resourceName = (String) itr.next();
                    try {
                        MDSService resource = getService(resourceName);
                        // If initResource throws, the resource stays unregistered and the error is
                        // logged by the per-resource catch.
                        if(resource == null){
                            initResource(resourceName);
                            resource = getService(resourceName);
                        }
                        // Accepts PREPARE or STOPED; a resource already in STARTING or STARTED is
                        // skipped with a warning.
                        if (resource.getMDSServiceState() == MDSServiceState.PREPARE || resource.getMDSServiceState() == MDSServiceState.STOPED) {
                            resource.preStart();
                        } else {
                            tracer.warn("Invalid prestart operation for [" + resourceName + "]");
                            continue;
                        }
                    } catch (Exception e) {
                        // one failing resource does not keep the others from prestarting
                        tracer.error("Failed preStart operation Of resource[" + resourceName + "]", e);
                    }
                }
            }
            // Set even when some resources failed their preStart.
            setMDSServiceState(MDSServiceState.STARTING);
            tracer.info("Finished Prestarting Resource Manager.");
        } catch (Exception e) {
            tracer.error("Failed preStart operation Of resource[" + resourceName + "]", e);
            throw new ServiceException("Failed preStart operation Of resource[" + resourceName + "]", e);
        }
    }


    /**
     * Runs preStart, start and postStart for one resource. For example, a resource in STARTED only
     * logs a warning and returns normally, while a name that is not registered is created through
     * initResource and started without the state check.
     */
    public void start(String serviceName) throws ServiceException {

        try {

            MDSService resource = getService(serviceName);
            if (resource != null) {
                if (resource.getMDSServiceState() == MDSServiceState.STOPED || resource.getMDSServiceState() == MDSServiceState.PREPARE) {
                    resource.preStart();
                    resource.start();
                    resource.postStart();
                } else {
                    tracer.warn("Invalid Start operation on resource :" + serviceName);
                }
            } else {
                // If initResource fails it throws before the lookup, so getService does not return
                // null here.
                initResource(serviceName);
                resource = getService(serviceName);
                resource.preStart();
                resource.start();
                resource.postStart();
            }
        } catch (ServiceException ex) {
            throw ex;
        } catch (Exception e) {
            tracer.error("Error while calling start operation for resource" + serviceName, e);
            throw new ServiceException("Error while calling start operation for resource" + serviceName, e);
        }
    }

    @Override
    public void start() throws ServiceException {


        try {
            tracer.info("StartingResource Manager.");
            Iterator it = serviceMap.values().iterator();
            Resource resource = null;
            while (it.hasNext()) {
                // The cast sits outside the per-resource try, so a non-Resource entry ends the
                // loop and surfaces as ServiceException.
                resource = (Resource) it.next();
                try {
                    // Only resources in STARTING are started; a start that throws is logged and
                    // the loop continues with the next resource.
                    if (resource.getMDSServiceState() == MDSServiceState.STARTING) {
                        resource.start();
                    } else {
                        tracer.warn("Invalid Start operation on resource :" + resource.getName());
                        continue;
                    }
                } catch (Exception e) {
                    tracer.error("Error while starting resource :" + resource.getName(), e);
                }
            }
            // The manager's own state stays STARTING until postStart.
            tracer.info("Finished Starting Resource Manager.");
        } catch (Exception e) {
            tracer.error("Error while starting Resource Manager : " + getName(), e);
            throw new ServiceException("Error while starting Resource Manager : " + getName(), e);
        }
    }

    @Override
    public void postStart() throws ServiceException {
        try {
            tracer.info("Poststarting Resource Manager");
            Iterator it = serviceMap.values().iterator();
            MDSService resource = null;
            while (it.hasNext()) {
                resource = (MDSService) it.next();
                try {
                    // Resource.postStart moves each handled resource to STARTED, the state that
                    // stop() and postStop() look for.
                    if (resource.getMDSServiceState() == MDSServiceState.STARTING) {
                        resource.postStart();
                    } else {
                        tracer.warn("Invalid PostStart operation of Resource Manager :" + resource.getName());
                        continue;
                    }
                } catch (Exception e) {
                    tracer.error("Exception while poststarting of Resource Manager [" + resource.getName() + "]", e);
                }
            }
            // The config flag and the STARTED state are set regardless of individual failures.
            resourceManagerConfig.setComponentRunning(true);
            setMDSServiceState(MDSServiceState.STARTED);
            tracer.info("Finished Poststarting Resource Manager");
        } catch (Exception e) {
            tracer.error("Error in post starting Resource Manager : " + getName());
            throw new ServiceException("Error in post Resource Manager : " + getName(), e);
        }
    }

    @Override
    public void preStop() throws ServiceException {
        try {
            tracer.info("PreStopping Resource Manager");
            // An empty map only logs a warning, and the method still returns normally.
            if (serviceMap.size() == 0) {
                tracer.warn("No resource where found");
            } else {
                Iterator it = serviceMap.values().iterator();
                MDSService resource = null;
                while (it.hasNext()) {
                    resource = (MDSService) it.next();

                    try {
                        // Called on every resource, whatever its state.
                        resource.preStop();
                    } catch (Exception e) {
                        tracer.error("Error while PreStoping Resource Manager :" + resource.getName(), e);
                        continue;
                    }
                }
            }
            tracer.info("Finished PreStopping Resource Manager");
        } catch (Exception e) {
            tracer.error("Error while PreStopping Resource Manager :" + getName());
            throw new ServiceException("Error while PreStopping Resource Manager :" + getName(), e);
        }
    }

    @Override
    public void stop() throws ServiceException {

        try {
            tracer.info("Stopping Resource Manager");
            if (serviceMap.size() == 0) {
                tracer.warn("No resource where found");
            } else {
                Iterator it = serviceMap.values().iterator();
                MDSService resource = null;
                while (it.hasNext()) {
                    resource = (MDSService) it.next();
                    try {
                        // Accepts STARTED or STARTING; Resource.stop leaves the state alone, so
                        // resources stay STARTED until postStop.
                        if (resource.getMDSServiceState() == MDSServiceState.STARTED || resource.getMDSServiceState() == MDSServiceState.STARTING) {
                            resource.stop();
                        } else {
                            tracer.warn("Invalid stop operation for resource [" + resource.getName() + "]");
                            continue;
                        }
                    } catch (Exception e) {
                        tracer.error("Error while Stoping Resource :" + resource.getName(), e);
                        continue;
                    }
                }
            }
            tracer.info("Finished Stopping Resource Manager");
        } catch (Exception e) {
            tracer.error("Error while Stopping Resource Manager :" + getName());
            throw new ServiceException("Error while Stopping Resource Manager :" + getName(), e);
        }
    }

    /**
     * Runs preStop, stop and postStop for one resource; an unknown name throws ServiceException,
     * while other exceptions are only logged and not passed on.
     */
    public void stop(String serviceName) throws ServiceException {
        try {
            tracer.debug("Stopig resource "+serviceName);
            MDSService service = serviceMap.get(serviceName);
            if (service == null) {
                throw new ServiceException("The resource not found for [" + serviceName + "]");
            }
            if (service.getMDSServiceState() == MDSServiceState.STARTING || service.getMDSServiceState() == MDSServiceState.STARTED) {
                service.preStop();
                service.stop();
                service.postStop();
            } else {
                tracer.warn("Invalid stop operation for service" + serviceName);
            }
        } catch (ServiceException ex) {
            throw ex;
        } catch (Exception e) {
            tracer.error("Error while calling start operation for resource" + serviceName, e);
        }
    }

    @Override
    public void postStop() throws ServiceException {
        try {
            tracer.info("Post Stopping Resource Manager");
            Iterator it = serviceMap.values().iterator();
            MDSService resource = null;
            while (it.hasNext()) {
                resource = (MDSService) it.next();

                try {
                    // Only STARTED resources are post-stopped, and Resource.postStop sets STOPED,
                    // which lets preStart or start(name) run them again; a resource left in
                    // STARTING is skipped and keeps that state.
                    if (resource.getMDSServiceState() == MDSServiceState.STARTED) {
                        resource.postStop();
                    } else {
                        tracer.warn("Invalid PostStop operation for resource [" + resource.getName() + "]");
                        continue;
                    }
                } catch (Exception e) {
                    tracer.error("Error while PostStop Resource :" + resource.getName(), e);
                    continue;
                }

            }
            // Runs after the loop whatever the individual outcomes.
            resourceManagerConfig.setComponentRunning(false);
            setMDSServiceState(MDSServiceState.STOPED);
            tracer.info("Finished PostStopping Resource Manager");
        } catch (Exception e) {
            tracer.error("Error while Stopping Resource Manager :" + getName());
            throw new ServiceException("Error while Stopping Resource Manager :" + getName(), e);
        }
    }

    /**
     * @param resourceManagerConfig the resourceManagerConfig to set
     */
    public void setResourceManagerConfig(ResourceManagerConfig resourceManagerConfig) {
        this.resourceManagerConfig = resourceManagerConfig;
    }

    /**
     * @return the resourceManagerConfig
     */
    public ResourceManagerConfig getResourceManagerConfig() {
        return resourceManagerConfig;
    }

    /**
     * An unknown name gives a NullPointerException rather than null, and a non-Resource entry
     * gives a ClassCastException.
     */
    public Object getResource(String resourceName) {
        return ((Resource) serviceMap.get(resourceName)).getResource();
    }
}
