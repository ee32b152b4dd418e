/*
 * Contract for one step of a process flow, which takes its name, context and config through
 * setters and may fail init with ServiceException. Each message goes through three hooks,
 * preExecute, execute and postExecute. All three share the MessageContext and the message map, and
 * may throw MessageProcessException or its subclass ProcessFlowBreakException.
 */
package com.weldelin.mds.core.message.processor;

import com.weldelin.mds.config.MessageProcessConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.service.ServiceException;

import java.util.List;
import java.util.Map;

public interface MessageProcess {

    public String getName();

    public void setName(String name);

    public void init() throws ServiceException;

    public void setMDSContext(MDSContext mDSContext);

    public void setMessageProcessConfig(MessageProcessConfig messageProcessConfig);

    public void preExecute(MessageContext messageContext, Map message) throws MessageProcessException;

    public void execute(MessageContext messageContext, Map message) throws MessageProcessException;

    public void postExecute(MessageContext messageContext, Map message) throws MessageProcessException;

    public void setActiveAdapters(List messageSinkList);
}
