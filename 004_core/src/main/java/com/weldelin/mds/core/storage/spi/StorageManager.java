/*
 * Abstract base for a manager that keeps storage adapters in a name-keyed map and exposes them
 * through the service-manager interface, with subclasses deciding how storeData and unloadData
 * route messages. A separate protected list holds the adapters counted as active, for subclasses
 * to use.
 */
package com.weldelin.mds.core.storage.spi;

import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.StorageManagerConfig;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.message.processor.MessageProcess;
import com.weldelin.mds.core.service.MDSService;
import com.weldelin.mds.core.service.MDSServiceManager;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StorageManager implements MDSServiceManager, ConfigListener {

    /**
     * Keyed by adapter name; addService replaces any existing entry under the same name, and
     * setStorageAdapters installs the caller's own map object.
     */
    private Map<String, MDSService> storageAdapters = new HashMap<String, MDSService>();
    protected List<StorageAdapter> activeStorageAdaptersList = new ArrayList<StorageAdapter>();
    private MDSServiceState state;
    private String name;
    private StorageManagerConfig storageMngrConfig;

    public StorageManager() {
    }

    /**
     * Implemented by subclasses, which decide which adapters receive each message.
     */
    public abstract void storeData(MessageContext messageContext);

    public abstract void unloadData(String subject);

    /**
     * @return the storageAdapters
     */
    public Map<String, MDSService> getServices() {
        // Returns the live map, so changes made by callers affect later lookups through
        // getService.
        return storageAdapters;
    }

    /**
     * @param storageAdapters the storageAdapters to set
     */
    public void setStorageAdapters(Map storageAdapters) {
        this.storageAdapters = storageAdapters;
    }

    @Override
    public MDSServiceState getMDSServiceState() {
        return state;
    }

    @Override
    public void setMDSServiceState(MDSServiceState state) {
        this.state = state;
    }

    public StorageManagerConfig getStorageMngrConfig() {
        return storageMngrConfig;
    }

    public void setStorageMngrConfig(StorageManagerConfig storageMngrConfig) {
        this.storageMngrConfig = storageMngrConfig;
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
    public MDSService getService(String adaptername) {
        return storageAdapters.get(adaptername);
    }

    @Override
    public void addService(String name, MDSService mDSService) throws ServiceException {
        // Rejects null and empty names; a null service is still accepted and stored.
        if (name == null || name.isEmpty()) {
            throw new ServiceException("Service Name cannot null or empty");
        }
        this.storageAdapters.put(name, mDSService);
    }

    @Override
    public void removeService(String name) {
        this.storageAdapters.remove(name);
    }

    /**
     * Returns the live list that subclasses fill, not a copy.
     */
    public List<StorageAdapter> getactiveStorageAdaptersList() {
        return activeStorageAdaptersList;
    }

    public void setStorageProcess(MessageProcess storageProcess) {
    }

    public void addActiveStorageAdapter(StorageAdapter storageAdapter) throws ServiceException {
    }

    public void removeActiveStorageAdapter(StorageAdapter storageAdapter) {
    }
}
