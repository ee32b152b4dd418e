package com.tibco.tibrv;

/**
 * STAND-IN for the TIBCO Rendezvous callback that receives the messages of a listener.
 */
public interface TibrvMsgCallback {

    public void onMsg(TibrvListener listener, TibrvMsg msg);
}
