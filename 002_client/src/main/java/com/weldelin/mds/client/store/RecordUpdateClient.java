/*
 * Callback through which RecordManager delivers record updates and system messages to subscribers.
 */
package com.weldelin.mds.client.store;

import com.weldelin.mds.common.MDSMsg;

/**
 * Represents RecordUpdateClient.
 */
public interface RecordUpdateClient {
 /**
  * Called from RecordManager. 
  */
 public void onUpdate(MDSMsg res);
 public void onSystemMessage(MDSMsg res);
}
