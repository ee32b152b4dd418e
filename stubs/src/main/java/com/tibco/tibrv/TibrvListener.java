package com.tibco.tibrv;

/**
 * STAND-IN for the TIBCO Rendezvous listener, handed to TibrvMsgCallback.onMsg.
 */
public class TibrvListener {
}
