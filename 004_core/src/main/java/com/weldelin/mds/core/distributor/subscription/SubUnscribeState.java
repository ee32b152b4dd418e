/*
 * Lists subscribe and unsubscribe outcomes, each with a fixed integer status from 1 to 3.
 */
package com.weldelin.mds.core.distributor.subscription;

public enum SubUnscribeState
{
	SUCCSSFULL(1),
	ALREADYEXIST(2),
	UNSUCCSSFULL(3);
	
	int status = 3;
	
	private SubUnscribeState(int status)
	{
		this.status = status;
	}
	
	public int getStatus()
	{
		return this.status ;
	}
}
