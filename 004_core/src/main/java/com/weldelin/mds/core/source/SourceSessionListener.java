/*
 * Callback for a source session: received raw bytes, a lost connection and state changes.
 */
package com.weldelin.mds.core.source;

public interface SourceSessionListener {

    public void onDataRecieved(byte[] data);

    public void onLostConnection();

    void setSourceState(SourceState state);
    
}
