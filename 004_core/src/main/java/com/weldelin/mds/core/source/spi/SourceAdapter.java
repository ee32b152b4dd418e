/*
 * Service contract for a data source: it takes data requests by context or by subject and request
 * type, and tracks its connection SourceState. It also exposes its id, statistics for an interval,
 * its subscribe and unsubscribe request maps and its SourceAdapterConfig.
 */
package com.weldelin.mds.core.source.spi;

import com.weldelin.mds.config.SourceAdapterConfig;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.service.MDSService;
import com.weldelin.mds.core.source.SourceState;

import java.util.Map;

public interface SourceAdapter extends MDSService {

    public void requestSourceData(MessageContext messageContext);

    public void requestSourceData(String subject, int requestType);

    public SourceState getSourceState();

    public void setSourceState(SourceState sourceState);

    public String getSourceId();

    public Map getStatisticalInformation(int interval);

    public Map getUnSubscribeRequestMap();

    public Map getSubscribeRequestMap();

    public SourceAdapterConfig getSourceAdapterConfig();

    public void setSourceAdapterConfig(SourceAdapterConfig sourceAdapterConfig);

}
