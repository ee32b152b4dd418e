/*
 * Abstract base for the manager of distribution adapters, which are held as named services in a
 * concurrent map alongside a topic manager, a config and a list of active adapters. Adding a
 * service needs a non-empty name, while lookups, removal and the services view go straight to the
 * map. No lifecycle methods are defined here; subclasses supply them through the service-manager
 * interface.
 */
package com.weldelin.mds.core.distributor.spi;

import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.DistributionManagerConfig;
import com.weldelin.mds.core.distributor.subscription.TopicManager;
import com.weldelin.mds.core.message.processor.MessageProcess;
import com.weldelin.mds.core.service.MDSService;
import com.weldelin.mds.core.service.MDSServiceManager;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DistributionManager implements MDSServiceManager, ConfigListener {

    private static final Log tracer = LogFactory.getLog(DistributionManager.class);

    private TopicManager topicManager = null;

    private MDSServiceState state;

    /**
     * Because this is a ConcurrentHashMap, a null service passed to addService fails with
     * NullPointerException. A null or empty name is caught earlier with ServiceException.
     */
    protected Map<String, MDSService> distributionAdapterMap = new ConcurrentHashMap<String, MDSService>();

    /**
     * Plain list returned directly by getActiveDistributersList, so callers read and change this
     * very list.
     */
    protected List<DistributionAdapter> activeDistributersList = new ArrayList<DistributionAdapter>();

    private DistributionManagerConfig distributionMngrConfig;

    private String name;

    public TopicManager getTopicManager() {
        return this.topicManager;
    }

    public void setTopicManager(TopicManager topicManager) {
        this.topicManager = topicManager;
    }

    @Override
    public MDSService getService(final String name) {
        return this.distributionAdapterMap.get(name);
    }

    @Override
    public void addService(String serviceName, MDSService mDSService) throws ServiceException {
        if (serviceName == null || serviceName.isEmpty()) {
            throw new ServiceException("Service Name cannot null or empty");
        }

        this.distributionAdapterMap.put(serviceName,
                                        mDSService);
    }

    @Override
    public void removeService(String serviceName) {
        distributionAdapterMap.remove(serviceName);
    }

    /**
     * Returns the live map, not a copy.
     */
    @Override
    public Map<String, MDSService> getServices() {
        return this.distributionAdapterMap;
    }

    /**
     * Replaces the map with whatever Map is given, without type checks. From then on, null
     * handling and concurrent access follow the new map's type.
     */
    public void setDistributionAdapterMap(Map distributionAdapterMap) {
        this.distributionAdapterMap = distributionAdapterMap;
    }

    @Override
    public MDSServiceState getMDSServiceState() {
        return this.state;
    }

    @Override
    public void setMDSServiceState(MDSServiceState state) {
        this.state = state;
    }

    public DistributionManagerConfig getDistributionMngrConfig() {
        return this.distributionMngrConfig;
    }

    public void setDistributionMngrConfig(final DistributionManagerConfig distributionMngrConfig) {
        this.distributionMngrConfig = distributionMngrConfig;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public List<DistributionAdapter> getActiveDistributersList() {
        return activeDistributersList;
    }

    public void addActiveDistributer(DistributionAdapter distributionAdapter)
                                                                             throws ServiceException {

    }

    public void removeActiveDistributer(DistributionAdapter distributionAdapter) {

    }

    public void setPublishProcess(MessageProcess publishProcess) {

    }

}
