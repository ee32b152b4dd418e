/*
 * Turns an MDSMsg into bytes and bytes back into an MDSMsg.
 */
package com.weldelin.mds.common.compress;

import com.weldelin.mds.common.MDSMsg;

public interface Codec {
   	
	public MDSMsg decodeData (byte[] b) throws Exception;
	public byte[] encodeData (MDSMsg msg) throws Exception;
	
	
}
