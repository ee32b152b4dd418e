package com.weldelin.mds.core.distributor.transport;

import com.weldelin.mds.config.TransportorConfig;
import com.weldelin.mds.core.distributor.spi.DistributionAdapter;
import com.weldelin.mds.core.service.MDSService;

/**
 * A distribution service wired to its adapter and config through setters; BaseTransport needs both
 * set before init and config events.
 */
public interface DistributionTransport extends MDSService
{

    /**
     * set the distribution adapter.
     * @param distributionAdapter the <code>distributionAdapter</code> a DistributionAdaper to set.
     */
    public void setDistributionAdapter(DistributionAdapter distributionAdapter);

    /**
     * get DistributionAdaper
     * @return the <code>distributionAdapter</code> a DistributionAdaper which distribution adapter 
     * of this distribution transport.
     */
    public DistributionAdapter getDistributionAdapter();

    /**
     * set TransportorConfig.
     * @param transportorConfig the <code>transportorConfig</code> a TransportorConfig which to set.
     */
    public void setTransportorConfig(TransportorConfig transportorConfig);
}
