/*
 * Holds the shared components of one running application so they can be passed around as a single
 * object: the managers for worker threads, storage, distribution, sources, topics, distribution
 * sessions and resources, plus the message controller, configuration, loader, state, name and
 * version. Each field is set through a plain setter and stays null until assigned, so the context
 * must be wired before it is read. A string-keyed map carries any further services, which are
 * stored and fetched as plain objects.
 */
package com.weldelin.mds.core;

import com.weldelin.mds.config.MDSConfig;
import com.weldelin.mds.core.distributor.session.DistributionSessionManager;
import com.weldelin.mds.core.distributor.spi.DistributionManager;
import com.weldelin.mds.core.distributor.subscription.TopicManager;
import com.weldelin.mds.core.message.processor.MessageController;
import com.weldelin.mds.core.source.spi.SourceManager;
import com.weldelin.mds.core.storage.spi.StorageManager;
import com.weldelin.mds.core.util.resource.ResourceManager;
import com.weldelin.mds.core.util.thread.WorkerThreadManager;

import java.util.HashMap;
import java.util.Map;

public class MDSContext {

    private WorkerThreadManager workerThreadManager;

    private StorageManager storageManager;

    private DistributionManager distributionManager;

    private SourceManager sourceManager;

    private TopicManager topicManager;

    private DistributionSessionManager distributerSessionManager;

    private String applicationVersion;

    private String applicationName;

    private MDSConfig mDSConfig;

    /**
     * Untyped registry behind getService and setService. The caller must know what type was stored
     * under a name and cast the result.
     */
    private Map contextMap = new HashMap();

    private MessageController messageController;

    /**
     * Linking is one-way per call: this setter does not call the loader's own setMDSContext, so
     * each side is wired separately.
     */
    private ApplicationLoader applicationLoader = null;

    /**
     * Stays null until set; nothing here derives it from the loader or the config.
     */
    private ApplicationState applicationState = null;

    private ResourceManager resourceManager = null;

    public MessageController getMessageController() {
        return messageController;
    }

    public void setMessageController( MessageController messageController ) {
        this.messageController = messageController;
    }

    /**
     * Returns null for a name that was never registered, or one registered with a null service.
     */
    public Object getService(final String servicename) {
        return this.contextMap.get(servicename);
    }

    /**
     * Storing under a name that is already present replaces the earlier service.
     */
    public void setService(final String servicename,
                           final Object service) {
        this.contextMap.put(servicename,
                            service);
    }

    public WorkerThreadManager getWorkerThreadManager() {
        return this.workerThreadManager;
    }

    public void setWorkerThreadManager(final WorkerThreadManager wrkMngr) {
        this.workerThreadManager = wrkMngr;
    }

    public DistributionManager getDistributionManager() {
        return this.distributionManager;
    }

    public void setDistributionManager(final DistributionManager distributorManager) {
        this.distributionManager = distributorManager;
    }

    public SourceManager getSourceManager() {
        return this.sourceManager;
    }

    public void setSourceManager(final SourceManager sourceManager) {
        this.sourceManager = sourceManager;
    }

    public StorageManager getStorageManager() {
        return this.storageManager;
    }

    public void setStorageManager(final StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    /**
     * Returns the map itself, so writes made through it are seen by getService.
     */
    public Map getContextMap() {
        return this.contextMap;
    }

    /**
     * Replaces the whole registry. Services stored earlier through setService are no longer
     * visible to getService unless the new map holds them.
     */
    public void setContextMap(final Map contextMap) {
        this.contextMap = contextMap;
    }

    public TopicManager getTopicManager() {
        return this.topicManager;
    }

    public void setTopicManager(final TopicManager topicManager) {
        this.topicManager = topicManager;
    }

    public DistributionSessionManager getDistributerSessionManager() {
        return this.distributerSessionManager;
    }

    public void setDistributerSessionManager(DistributionSessionManager distributerSessionManager) {
        this.distributerSessionManager = distributerSessionManager;
    }

    public String getApplicationVersion() {
        return this.applicationVersion;
    }

    public void setApplicationVersion(final String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getApplicationName() {
        return this.applicationName;
    }

    public void setApplicationName(final String applicationName) {
        this.applicationName = applicationName;
    }

    public MDSConfig getMDSConfig() {
        return this.mDSConfig;
    }

    public void setMDSConfig(final MDSConfig mDSConfig) {
        this.mDSConfig = mDSConfig;
    }

    public ApplicationLoader getApplicationLoader() {
        return applicationLoader;
    }

    public void setApplicationLoader(ApplicationLoader applicationLoader) {
        this.applicationLoader = applicationLoader;
    }

    public ApplicationState getApplicationState() {
        return applicationState;
    }

    public void setApplicationState(ApplicationState applicationState) {
        this.applicationState = applicationState;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

}
