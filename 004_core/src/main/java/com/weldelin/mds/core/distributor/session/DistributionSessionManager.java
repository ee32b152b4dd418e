/*
 * Declares a managed service that tracks distribution sessions. It adds sessions, removes or
 * checks them by socket id or by the session object, lists all sessions or those sharing a name,
 * and counts them.
 */
package com.weldelin.mds.core.distributor.session;

import com.weldelin.mds.core.service.MDSServiceManager;

import java.util.List;

public interface DistributionSessionManager extends MDSServiceManager {

    public void addSession(final DistributionSession session);

    public void removeSession(final String socketId);

    public void removeSession(final DistributionSession session);

    public List<DistributionSession> getSessionsList();

    public List<DistributionSession> getSessionListByName(final String sessionName);

    public DistributionSession getSession(final String socketId);

    public boolean isSessionExists(final DistributionSession session);

    public boolean isSessionExists(final String socketId);

    public long getSessionCount();
}
