/*
 * Declares a managed service that distributes message contexts and handles requests, and that
 * holds a topic manager and its own adapter config. BaseDistributionAdapter supplies the lifecycle
 * and transport handling around these.
 */
package com.weldelin.mds.core.distributor.spi;

import com.weldelin.mds.config.DistributionAdapterConfig;
import com.weldelin.mds.core.distributor.subscription.TopicManager;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.service.MDSServiceManager;

public interface DistributionAdapter extends MDSServiceManager {

    public TopicManager getTopicManager();

    public void setTopicManager(TopicManager topicManager);

    public void distribute(MessageContext messageContext);

    public void processRequest(MessageContext messageContext);

    public DistributionAdapterConfig getDistributionAdapterConfig();

    public void setDistributionAdapterConfig(DistributionAdapterConfig distributionAdapterConfig);

}
