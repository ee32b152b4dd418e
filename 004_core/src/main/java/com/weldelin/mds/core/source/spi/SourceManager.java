/*
 * Abstract service manager for source adapters: it keeps them by name in a map and leaves the
 * handling of data updates, admin messages and source requests to subclasses. Adapters are
 * registered through addService or replaced all at once with setSourceAdapters, and are looked up
 * with getService or getServices. State, name, config and context are plain fields set through
 * their setters.
 */
package com.weldelin.mds.core.source.spi;

import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.SourceManagerConfig;
import com.weldelin.mds.core.MDSContext;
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

public abstract class SourceManager implements MDSServiceManager, ConfigListener {

    /**
     * getServices returns this map itself, so callers that change that map change this registry.
     */
    protected Map<String, MDSService> sourceAdapters = new HashMap<String, MDSService>();
    protected List<SourceAdapter> activeSourceAdaptersList = new ArrayList<SourceAdapter>();
    private MDSServiceState state;
    private SourceManagerConfig sourceMngrConfig;
    private String name;
    private MDSContext mDSContext = null;

    public abstract void onSourceDataUpdate(MessageContext messageContext);

    public abstract void onSourceAdminMSG(MessageContext messageContext);

    public abstract void requestSource(MessageContext messageContext);

    @Override
    public Map<String, MDSService> getServices() {
        return sourceAdapters;
    }

    @Override
    public MDSService getService(String adaptername) {
        return sourceAdapters.get(adaptername);
    }

    @Override
    public void addService(String name, MDSService mDSService) throws ServiceException {
        // Rejects a null or empty name. A name already present is overwritten by put without any
        // error, and a null service is stored as given.
        if (name == null || name.isEmpty()) {
            throw new ServiceException("Service Name cannot null or empty");
        }
        sourceAdapters.put(name, mDSService);
    }

    @Override
    public void removeService(String name) {
        // Removing an unknown name does nothing.
        sourceAdapters.remove(name);
    }

    /**
     * Replaces the map reference with the raw Map given, without copying it or checking its key
     * and value types.
     */
    public void setSourceAdapters(Map sourceAdapters) {
        this.sourceAdapters = sourceAdapters;
    }

    @Override
    public MDSServiceState getMDSServiceState() {
        return state;
    }

    @Override
    public void setMDSServiceState(MDSServiceState state) {
        this.state = state;
    }

    public SourceManagerConfig getSourceMngrConfig() {
        return sourceMngrConfig;
    }

    public void setSourceMngrConfig(SourceManagerConfig sourceMngrConfig) {
        this.sourceMngrConfig = sourceMngrConfig;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setMDSContext(MDSContext mDSContext) {
        this.mDSContext = mDSContext;
    }

    public MDSContext getMDSContext() {
        return mDSContext;
    }

    public void setSourceProxy(MessageProcess sourceProxy) {
    }

    public abstract MessageProcess getSourceProxy();

    public void addActiveSourceAdapter(SourceAdapter distributionAdapter) throws ServiceException {
    }

    public void removeActiveSourceAdapter(SourceAdapter distributionAdapter) {
    }
}
