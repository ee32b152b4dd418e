package com.weldelin.mds.client;

/**
 * This class contains the constants value for different Message type. These value replace the subject 
 * value in MDSMsg  
 *
 */
public class SendSubject {
	 
	/** For Subscription message. */
	public  static final String SUBSCRIPTION = "0.0.0.1";
	
	/** For Unsubscription message. */
	public  static final String UNSUBSCRIPTION = "0.0.0.1";
	
	/** For Subscribe/Unsubscribe comboper message. */
	public  static final String SUBUNSUBSCRIPTION = "0.0.0.2" ;
	
	/** For Request - Reply Messaga. */
	public static final String REQUESTREPLY = "0.0.0.1";
	
	/** For intraday Messages. */
	public static final String INTRADAY = "2.w.w.w";
}
