/*
 * Builds the reply, heartbeat and synchronize MDSMsg instances through one shared instance. Each
 * method creates a fresh message and sets REQ_TYPE from a RequestType code where one applies,
 * along with ERROR_CD and SESSION_KEY as needed.
 */
package com.weldelin.mds.core.distributor.support;

import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.core.distributor.subscription.RequestType;

public class FrontendMessageFactory
{
	
	/**
	 * Created during class initialisation, so getInstance needs no locking.
	 */
	private static FrontendMessageFactory messageFactory = new FrontendMessageFactory();

	private FrontendMessageFactory()
	{}
		
	public static FrontendMessageFactory getInstance()
	{
		return messageFactory;
	}
		
	/**
	 * The synchronize request is sent to the admin subject with REQ_TYPE 2, a SUBJECT naming the
	 * synchronize topic, and the session key.
	 */
	public MDSMsg getSyncReplyMsg(String sessionKey)
	{
		MDSMsg syncmsg = new MDSMsg();
		syncmsg.addField("_SEND_SUBJECT", "MDS.SOURCE.ADMIN");
		syncmsg.addField("REQ_TYPE", new Integer(RequestType.SUBSCRIPTION_REQUEST.value()));
		syncmsg.addField("SUBJECT", "MDS.SOURCE.SYNCHRONIZE");
		syncmsg.addField("SESSION_KEY", sessionKey);

		return syncmsg;

	}

	public MDSMsg getHeartBeatMsg()
	{
		MDSMsg heartbeatMsg = new MDSMsg();
		heartbeatMsg.addField("_SEND_SUBJECT", "MDS.HEARTBEAT");

		return heartbeatMsg;
	}

	/**
	 * The login reply uses request-reply code 1 and echoes the session key and error code.
	 */
	public MDSMsg getLoginReplyMsg(String sessionKey , int errorCode)
	{
		MDSMsg loginReplyMsg = new MDSMsg();
		loginReplyMsg.addField("REQ_TYPE", new Integer(RequestType.REQUEST_REPLY.value()));
		loginReplyMsg.addField("SESSION_KEY",sessionKey);
		loginReplyMsg.addField("ERROR_CD",new Integer(errorCode));
		return loginReplyMsg;
	}
	
	public MDSMsg getSubReplyMsg()
	{
	    MDSMsg subreplmsg = new MDSMsg();
	    subreplmsg.addField("REQ_TYPE",new Integer(RequestType.SUBSCRIPTION_REQUEST.value()));
	    subreplmsg.addField("ERROR_CD",new Integer(0));
	    
	    return subreplmsg;
	}

	public MDSMsg getUnsubReplyMsg()
	{
		MDSMsg unsubreplmsg = new MDSMsg();
        unsubreplmsg.addField("REQ_TYPE",new Integer(RequestType.UNSUBSCRIPTION_REQUEST.value()));
        unsubreplmsg.addField("ERROR_CD",new Integer(0));
        
        return unsubreplmsg;
	}
	
	/**
	 * Reports errorCode under subscription code 2. For example, an argument of 7 gives REQ_TYPE 2
	 * and ERROR_CD 7.
	 */
	public MDSMsg getWriteErrorReplyMsg(int errorCode)
	{
		MDSMsg mdsmsg = new MDSMsg();
        mdsmsg.addField("REQ_TYPE",new Integer(RequestType.SUBSCRIPTION_REQUEST.value()));
        mdsmsg.addField("ERROR_CD",new Integer(errorCode));
        
        return mdsmsg;
	}
	
	/**
	 * Takes the raw REQ_TYPE number, which is not checked. For example, passing
	 * UNSUBSCRIPTION_REQUEST.value() gives REQ_TYPE 3 with ERROR_CD 0.
	 */
	public MDSMsg getwriteReplyMsg(int requestType)
	{
		MDSMsg mdsmsg = new MDSMsg();
        mdsmsg.addField("REQ_TYPE",new Integer(requestType));
        mdsmsg.addField("ERROR_CD",new Integer(0));
        
        return mdsmsg;
	}
	
	/**
	 * Uses code 1 like the login reply, but carries no SESSION_KEY.
	 */
	public MDSMsg getLogoutReplyMsg(int errorCode)
	{
		MDSMsg mdsmsg = new MDSMsg();
        mdsmsg.addField("REQ_TYPE",new Integer(RequestType.REQUEST_REPLY.value()));
        mdsmsg.addField("ERROR_CD",new Integer(errorCode));
        
        return mdsmsg;
	}
}
