package com.weldelin.mds.client.session;

import com.weldelin.mds.client.Version;

import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SessionManager is responsible for management of session objects which are responsible 
 * for communication with the router.
 * 
 * SessionManager is main class through which various module of the will be accessed.
 * 
 * Client creates instance of SessionManager and provides information regarding the 
 * configuration.
 * 
 * On receipt of property  the Sessionmanager  initializes Session object  
 * which will be used to send subscription request from client  to the routers
 */
public class SessionManager {

	private static final  Log Logger = LogFactory.getLog(SessionManager.class);

	/**
	 * Created lazily without synchronization. The constructor is public, so other instances can
	 * exist alongside this one.
	 */
	private static SessionManager _sesManager = null;

	private Properties config = null;       // contains configuration information

	private Properties[] parray  = null;    // Array of Property objects containing the
	                                        // configuration details for the different sessions


	private HashMap sessionMap = new HashMap(); // list of sessions


	/**
	 *  Used to get access to the SessionManager object
	 *
	 * @return session manager object
	 */
	public static SessionManager getInstance(){
		if(_sesManager==null){
			_sesManager = new SessionManager();
		}
		return _sesManager;

	}

	public SessionManager(){
		Logger.info("**************************************************");
		Logger.info("*     Client API Major :" + Version.getMajorVersion() + " *");
		Logger.info("*     Client API Minor :" + Version.getMinorVersion() + "     *");
		Logger.info("**************************************************");
	}


	/**
	 *   Used when single configuration is used for all the session
	 * @param prop
	 */
	public void setConfig(Properties prop){
		config=prop;
	}


	/**
	 *   Used when an array of config property is passed to create different sessions
	 * @param prop
	 */
	public void setConfig(Properties[] prop){
		parray = prop;
	}

	/**
	 *  Called to initialise the operation of the session manager inculding initialisation of the session
	 *  object.
	 */
	public void init() throws Exception{

		//configures single session alone if there is one
		if((config==null)&&(parray==null)){

			//---------------------------------------------------------
			// HTTP Connection
			//---------------------------------------------------------
			config = new Properties();
			// The connection class is loaded by name inside Session, so this string must match a
			// Connection implementation on the classpath.
			String class_name = "com.weldelin.mds.client.connections.http.HTTPConnection";
			config.put("classname",class_name);
			config.put("param"," ");
			config.put("url","http://192.168.29.122:4444");
			config.put("timeout","60");
			config.put("session_name","geo");
			config.put("msgsizelimit","5");

			Session ses = new Session(config);
			// Sessions are keyed by "session_name". A second session with the same name replaces
			// the first.
			sessionMap.put(config.get("session_name"),ses);

		}

		// if single config property file alone is specified
		else if(config!=null){
			Session ses = new Session(config);
			sessionMap.put(config.get("session_name"),ses);
		}
		else{
			// A failing Session constructor stops the loop, but sessions created before it stay in
			// the map.
			for(int k=0;k<parray.length;k++){
				Session ses = new Session(parray[k]);
				sessionMap.put(parray[k].get("session_name"),ses);
			}
		}

		Logger.debug("Session Created.]");

	}
	/**
	 *  Called to  start the operations of the session
	 * @return if the session has been started
	 */
	public boolean start(){
		return true;
	}

	/**
	 *  Called to stop the operation of the session
	 * @return if the  session has stopped
	 */
	public boolean stop(){
		return true;
	}

	/**
	 * get the session instance for particular session id
	 * @param sessionID - session id
	 * @return session
	 */
	public Session getSession(String sessionID){
		// Returns null for an unknown session id.
		Logger.debug("session for session id [ "+sessionID+"] session ["+sessionMap.get(sessionID)+"]");
		System.out.println(sessionMap);
		return (Session)sessionMap.get(sessionID);
	}
}
