/*
 * Extends a user session with what distribution needs per client: its remote address, writes of a
 * message, a request and response pair or a batch, plus its topic session and view.
 */
package com.weldelin.mds.core.distributor.session;

import com.weldelin.mds.core.MDSUserSession;
import com.weldelin.mds.core.distributor.subscription.View;
import com.weldelin.mds.core.message.MessageContext;

public interface DistributionSession extends MDSUserSession {

    public void setRemoteAddress(String remoteAddress);

    public String getRemoteAddress();

    public void write(Object message);

    public void write(MessageContext requestMessageContext,
                      MessageContext responseMessageContext);

    public void writeBatch(Object message);

    public Object getTopicSession();
    
    public View getView();
}
