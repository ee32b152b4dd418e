/*
 * Contract for the component that runs a message through a list of MessageProcess steps and holds
 * those flows by name in a map of lists. BaseSourceAdapter looks up its flow in getProcessFlowMap
 * by its message format key before it starts its workers.
 */
package com.weldelin.mds.core.message.processor;

import com.weldelin.mds.config.MessageControllerConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.message.MessageContext;

import java.util.List;
import java.util.Map;

public interface MessageController {

    public void setMDSContext(MDSContext mDSContext);

    public String getName();

    public void setName(String name);

    public void init();

    public void processMessage(MessageContext messageContext, Map message, List<MessageProcess> mssgProcLst);

    public void setProcessFlowMap(Map<String, List<MessageProcess>> processFlowMap);

    public Map<String, List<MessageProcess>> getProcessFlowMap();

    void setMessageControllerConfig(MessageControllerConfig messageControllerConfig);
}
