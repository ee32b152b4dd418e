/*
 * Declares a service contract for topic subscriptions: a session subscribes to or unsubscribes
 * from a topic under a view type and gets a SubUnscribeState back, and callers can query a topic's
 * subscribers and count or list all topics. It also declares taking and releasing ownership by
 * session key, plus a topic variant that waits up to a timeout.
 */
package com.weldelin.mds.core.distributor.subscription;

import com.weldelin.mds.core.distributor.session.DistributionSession;
import com.weldelin.mds.core.service.MDSServiceManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public interface TopicManager extends MDSServiceManager
{
	public SubUnscribeState subscribe(String topic,
			DistributionSession current, String viewType);
	
	public SubUnscribeState unSubscribe(String topic,
			DistributionSession current, String viewType);

	public List getSubscribers(String topic);

	public Object getTopic(String topic);

	public List getTopicList();

	public int getSubscriptionCount(String topic);

	SubUnscribeState unSubscribeAll(DistributionSession current,
			String sessionKey);
	
	public boolean getOwnership(String sessionKey);

	public void releaseOwnership(String sessionKey);

	boolean getOwnership(String topic, long timeout, TimeUnit unit);
}
