package com.weldelin.mds.core.storage.spi;

import com.weldelin.mds.config.StorageAdapterConfig;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.service.MDSService;

public interface StorageAdapter extends MDSService {

    /*
     * Store data in  storage
     * 
     */
    public void storeData(MessageContext messageContext) throws Exception;

    /*
     * Request for data from storage
     *
     */
    public Object requestData(Object request) throws Exception;

    /*
     * Remove data from the storage
     *
     */
    public void removeData(String subject);

    public void setStorageAdapterConfig(StorageAdapterConfig StorageAdapterConfig);
}
