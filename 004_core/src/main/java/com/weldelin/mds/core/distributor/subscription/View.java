/*
 * Keeps a map from topic to view type string. Adding a topic that is already present replaces its
 * view type, and getTopics returns the live backing map, not a copy.
 */
package com.weldelin.mds.core.distributor.subscription;

import java.util.HashMap;
import java.util.Map;

public class View
{
	
	private Map<String, String> topicMap = new HashMap<String, String>();
	
	public void addTopic(String topic, String viewtype)
	{
		topicMap.put(topic, viewtype);
	}
	
	public void removeTopic(String topic)
	{
		topicMap.remove(topic);
	}
	
	public Map getTopics()
	{
		return topicMap;
	}
	
	public String getViewType(String topic)
	{
		return topicMap.get(topic);
	}
	
	public boolean containsTopic(String topic)
	{
		return topicMap.containsKey(topic);
	}

}
