/*
 * Maps the three request kinds to integer codes 1, 2 and 3, which messages carry in REQ_TYPE.
 */
package com.weldelin.mds.core.distributor.subscription;

public enum RequestType
{
	REQUEST_REPLY(1),
	SUBSCRIPTION_REQUEST(2),
	UNSUBSCRIPTION_REQUEST(3);
	
	private int numericCode;
	
	private RequestType(int numericcode)
	{
        this.numericCode = numericcode;
	}

	public int value() {
		return numericCode;
	}
}
