/*
 * Callback that receives market data updates as MDSMsg instances.
 */
package com.weldelin.mds.requester;

import com.weldelin.mds.common.MDSMsg;

public interface HubUpdateListener {

	public void marketDataUpdate(MDSMsg mdsmsg);

}
