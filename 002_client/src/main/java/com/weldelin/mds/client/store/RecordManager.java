/*
 * Tracks, for each subject, which clients are subscribed, which view ids each client holds, and
 * the latest merged message. addClient and deleteClient return a flag telling the caller whether a
 * request must go upstream: for a new subject, for a view below the current least view, or when
 * the last client leaves. onMessage merges an incoming update into the stored message and passes
 * the update to each client on its subject. onError sends a system message to every client.
 * addClient, both deleteClient overloads and onMessage are synchronized on the instance.
 */
package com.weldelin.mds.client.store;

import com.weldelin.mds.common.DataDictionary;
import com.weldelin.mds.common.MDSMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecordManager {
	private static final Log Logger = LogFactory.getLog(RecordManager.class);

	/**
	 * Maps each subject to an ArrayList of its clients; addClient never adds the same client twice
	 * for one subject.
	 */
	private ConcurrentHashMap clientList = new ConcurrentHashMap();

	/**
	 * Maps each subject to its stored message: the first message received, with the fields of
	 * later ones merged into it.
	 */
	private Map msgStore = null;

	private static final int KEY = 12;

	private DataDictionary dataDictionary = null;
	/**
	 * Maps each subject to a map from client to a SortedSet of Integer view ids, so first() of a
	 * set is that client's lowest view.
	 */
	private Map clientViewList = new HashMap();

	public RecordManager(){

		Collections.synchronizedMap(clientList);
		Collections.synchronizedMap(clientViewList);
		// The store is wrapped, so methods that are not synchronized, such as
		// getStoredMessageFromStore, still read it under the wrapper's lock.
		msgStore = Collections.synchronizedMap(new HashMap());
		dataDictionary = DataDictionary.getInstance();
	}


	public Map getMsgStore() {
		return msgStore;
	}

	public void setMsgStore(Map msgStore) {
		this.msgStore = msgStore;
	}

	/**
	 * Replays the stored message for the subject to the client and returns it, or returns null
	 * when nothing is stored yet. If onUpdate throws, the exception is logged and the message is
	 * still returned.
	 */
	public MDSMsg getStoredMessageFromStore(final String subject,final RecordUpdateClient a_client){
		MDSMsg backMsg = null;

		try{

			// Getting old saved MDSMsg value from  record manager.
			backMsg = (MDSMsg)msgStore.get(subject);
			if(backMsg!=null) {
				Logger.info("Message recived from messge store:["+backMsg+"]");
				a_client.onUpdate(backMsg);
			}
			System.out.println("Initial value stored on the record manager for the Message subject:"+backMsg+" is send.]");
			Logger.debug("Initial value stored on the record manager for the Message subject:"+subject+" is send.]");

		}
		catch(Exception e){
			Logger.error("There is a problem while getting initial value from the RecordManager.]", e);
		}
		return backMsg;
	}
	
	/**
	 * Registers the client for SUBJECT at the view in _VIEWID. Returns true when the caller must
	 * subscribe upstream. Otherwise the stored message is replayed to the client at once.
	 */
	public synchronized boolean addClient(RecordUpdateClient a_client,MDSMsg msg) {
		boolean sendMsgFlag = false;
		String subject = msg.getField("SUBJECT").stringValue();
		ArrayList clients = null;
		SortedSet viewSet = null;
		Integer currView;
		try{
			// A missing or unreadable _VIEWID lands in the catch and is treated as view 0.
			currView  = (Integer)msg.getField("_VIEWID").value.get(0);
		} catch(Exception ex) {
			Logger.debug("view_id field not found in the msg, setting default");
			currView = new Integer(0);
		}
		if(clientList.containsKey(subject)) {
			Integer leastView = new Integer(-1);
			
			Map viewMap = (HashMap)clientViewList.get(subject);
			System.out.println("viewMap["+viewMap+"]");
			// Example: other clients hold {3,5} and {2}. With view 4 the first set gives least 3,
			// and since 4 >= 3 the loop stops with the flag false. With view 1 both sets are read,
			// least becomes 2, and 1 < 2 sets the flag.
			Iterator elements = viewMap.values().iterator();
			//find least view from existing clients
			while(elements.hasNext()) {
				 viewSet = (SortedSet) elements.next();
				 Integer temp = (Integer)viewSet.first();
				 // -1 means no least view has been read yet.
				 if(leastView.intValue() == -1) {
					 leastView = temp;
				 } else {
					 if(temp.intValue() < leastView.intValue()) {
						 leastView = temp;
					 }	
				}
				 // Once the view is at or above any set's minimum it can't be below the true
				 // least, so the loop stops early.
				 if(currView.intValue() >= leastView.intValue()) {
					 break;
				 }
			}
			if(currView.intValue() < leastView.intValue()) {
				Logger.debug("current view_id of subject ["+subject+"]  is less than least view");
				sendMsgFlag = true;
			}
			//check weather current client is already present 
			if(viewMap.containsKey(a_client)) {
				viewSet = (SortedSet)viewMap.get(a_client);
			} else {
				viewSet = new TreeSet();
				Collections.synchronizedSet(viewSet);
				
			}
			// The view goes into the client's existing set, so one client can hold several views
			// of one subject.
			viewSet.add(currView);
			viewMap.put(a_client,viewSet);
			clientViewList.put(subject,viewMap);
			clients = (ArrayList)clientList.get(subject);
			if(!clients.contains(a_client)) {
				clients.add(a_client);
				clientList.put(subject,clients);
				Logger.debug("A new client is added to Existing Client List on subject: "+subject+"]");
				
			} else {
				Logger.debug("The requested client is Already added for the subject: "+subject+"]");
			}
			//send last stored message to client
			if(!sendMsgFlag){
				try{
					// Getting old saved MDSMsg value from  record manager.
					MDSMsg backMsg = (MDSMsg)msgStore.get(subject);
					if(backMsg!=null) a_client.onUpdate(backMsg);
					System.out.println("Initial value stored on the record manager for the Message subject:"+backMsg+" is send.]");
					Logger.debug("Initial value stored on the record manager for the Message subject:"+subject+" is send.]");

				}
				catch(Exception e){
					Logger.error("There is a problem while getting initial value from the RecordManager.]", e);
				}
			}
		} else {	
			//send message when a new subject is added
			clients = new ArrayList();
			sendMsgFlag = true;
			clients.add(a_client);
			clientList.put(subject,clients);
			Logger.debug("One new SUBJECT is added to the ClientSubject list: "+subject+"] ");
			
			viewSet = new TreeSet();
			Collections.synchronizedSet(viewSet);
			viewSet.add(currView);
			
			Map viewMap = new HashMap();
			Collections.synchronizedMap(viewMap);
			viewMap.put(a_client,viewSet);
			clientViewList.put(subject,viewMap);
		}
		return sendMsgFlag;
	}

	/**
	 * Takes the subject from the first value of _SEND_SUBJECT. The first message is stored as it
	 * is; later ones update it field by field, indexed from 1. Clients get the incoming message,
	 * not the merged one. Always returns 1.
	 */
	public synchronized int onMessage(MDSMsg msg) throws Exception {
		// Getting the send subject value from the received msg object.
		ArrayList subjectList = msg.getField("_SEND_SUBJECT").value;
		String subject = (String)subjectList.get(0);
		msg.setSendSubject(subject);
		Logger.info("Onmessage subject: ["+subject+"] msg ["+msg+"]");
		MDSMsg tmpMSG = (MDSMsg) msgStore.get(subject);
		if(tmpMSG==null) {
			 msgStore.put(subject,msg);
		} else {
			for(int i = 1;i<=msg.no_of_Fields();i++) {
				tmpMSG.updateField(msg.get(i));
			}
		}
		
		ArrayList clients = (ArrayList)clientList.get(subject);
		if((clients!=null) && (clients.size()>0)) {
 			for(int clientsCount=0;clientsCount<clients.size();clientsCount++) {
 				RecordUpdateClient recordUpdateClient = (RecordUpdateClient)clients.get(clientsCount);
 				// An exception from a client stops delivery to the rest of the clients and leaves
 				// this method.
 				recordUpdateClient.onUpdate(msg);
			}
 		}
		
		if(Logger.isTraceEnabled())
			Logger.trace("Message sent clients, subject  " +subject);
		return 1;
	}

	/**
	 * Removes one view of the client. Returns true when a new request must go upstream, and writes
	 * the new least view into sendMsg as _VIEWID when one remains. The subject must be in
	 * clientViewList with an entry for this client, or a NullPointerException follows.
	 */
	public synchronized boolean deleteClient(RecordUpdateClient a_client, MDSMsg msg,MDSMsg sendMsg) {
		boolean sendMsgFlag = false;
		// Reads the subject by field ID 2, not by name as addClient does.
		String subject = msg.getField(2).stringValue();
		Integer currView;
		try{
			currView  = (Integer)msg.getField("_VIEWID").value.get(0);
		} catch(Exception ex) {
			Logger.debug("RecordManager:addClient:[view_id field not found in the msg, setting default");
			currView = new Integer(0);
		}
		Map viewMap = (HashMap)clientViewList.get(subject);
		Iterator keys = viewMap.keySet().iterator();
		boolean foundInOtherClient = false;
		Integer leastView = new Integer(-1);
		// Other clients are compared by identity. If any of them holds the same view, nothing
		// changes upstream; otherwise the loop finds the least view among them.
		while(keys.hasNext()) {
			Object key = keys.next();
			if(key == a_client) {
				continue;
			}
			SortedSet viewSet = (SortedSet)viewMap.get(key);
			if(viewSet.contains(currView)) {
				foundInOtherClient = true;
				break;
			} else {
				// first() needs a non-empty set; the branches below keep that, because a client
				// whose set empties is removed from the map.
				Integer temp = (Integer)viewSet.first();
				if(leastView.intValue() == -1) {
					leastView = temp;
				} else {
					if(temp.intValue() < leastView.intValue()) {
						leastView = temp;
					}
				}
			}
		}
		Logger.debug(" View currentView ["+currView+"]" +
				", foundInOtherClient ["+foundInOtherClient+"]" +
				", leastView ["+leastView+"]");
		SortedSet viewSet = (SortedSet)viewMap.get(a_client);
		viewSet.remove(currView);
		if(foundInOtherClient) { 					//no changes required as current view is available in other clients 
			if(!viewSet.isEmpty()) {
				
				viewMap.put(a_client,viewSet);
			} else {  								//empty the views
			
				viewMap.remove(a_client);
				ArrayList clients = (ArrayList)clientList.get(subject);
				if(clients!=null) {
					clients.remove(a_client);
				}
			}
		} else {									//current view is not used by other clients
			// No other client holds any view.
			if(leastView.intValue() == -1) {
				if(viewSet.isEmpty()) {				//last client is removed from the clients  
					sendMsgFlag = true;
					viewMap.remove(a_client);		 
					if(viewMap.isEmpty()) {
						clientViewList.remove(subject);
					}
					ArrayList clients = (ArrayList)clientList.get(subject);
					if(clients!=null) {
						clients.remove(a_client);
					}
					if(clients == null || clients.isEmpty()) {
							clientList.remove(subject);
					}
					else {
						clientList.put(subject,clients);
					}
				} else {
					// Example: the client holds {2,5} and removes 2, so 5 is sent as the new
					// _VIEWID.
					leastView = (Integer)viewSet.first();
					sendMsgFlag = true; 
					sendMsg.addField("_VIEWID", leastView);
					viewMap.put(a_client,viewSet);
				}
			} else if (currView.intValue()<leastView.intValue()) {
				sendMsgFlag = true;
				if(!viewSet.isEmpty()) {			//has more than one field check least of same client
					Integer leastOfSameClient = (Integer)viewSet.first();
					if(leastOfSameClient.intValue()<leastView.intValue()) {
						leastView = leastOfSameClient;
					}
					viewMap.put(a_client,viewSet);
				} else {							//empty set of current client
					viewMap.remove(a_client);
					ArrayList clients = (ArrayList)clientList.get(subject);
					if(clients!=null) {
						clients.remove(a_client);
						clientList.put(subject,clients);
					}
				}
				sendMsg.addField("_VIEWID", leastView);
			} else if(viewSet.isEmpty()) {
				viewMap.remove(a_client);
				ArrayList clients = (ArrayList)clientList.get(subject);
				if(clients!=null) {
					clients.remove(a_client);
					clientList.put(subject,clients);
				}
			} else {
				viewMap.put(a_client,viewSet);
			}
		}
		return sendMsgFlag;
	}
 	/**
	 * callled when unsubsription request is recieved from client.
	 */
	
	public synchronized boolean deleteClient(RecordUpdateClient a_client, MDSMsg msg) {
		boolean sendMsgFlag = false;
		String subject = msg.getField("SUBJECT").stringValue();
		Logger.info("Unsubscription subject : ["+subject+"]");

		ArrayList clients = (ArrayList)clientList.get(subject);
		if(clients!=null) {
			clients.remove(a_client);
			
			Logger.debug("RecordManager:deleteClient:[Removed Client for the Subject: "+subject+"]");
			// its views go too, so they no longer count towards the least view
			Map viewMap = (Map)clientViewList.get(subject);
			if(viewMap != null) {
				viewMap.remove(a_client);
				if(viewMap.isEmpty()) {
					clientViewList.remove(subject);
				}
			}
			if(clients.isEmpty()) {
				clientList.remove(subject);
				sendMsgFlag = true; 
			}
			else{
				clientList.put(subject,clients);
			}
		}
		 return sendMsgFlag; 
	}

	/**
	 * Not synchronized; it walks the concurrent map's keys, and a client on several subjects gets
	 * the message once per subject.
	 */
	public void onError(MDSMsg msg) {

		 Logger.debug("An ERROR Message is send to all clients.]");

		 Iterator keys = clientList.keySet().iterator();
		 while(keys.hasNext()) {

			ArrayList clients = (ArrayList)clientList.get(keys.next());
			if((clients!=null) && (clients.size()>0)) {
				for(int clientsCount=0;clientsCount<clients.size();clientsCount++) {
					RecordUpdateClient recordUpdateClient = (RecordUpdateClient)clients.get(clientsCount);
					recordUpdateClient.onSystemMessage(msg);
				}
			}
		}
	}


	/**
	 * Returns the live key view of clientList, so it reflects later adds and removes, and removing
	 * a key through it removes that subject.
	 */
	public Set reSubScribe() {
		return clientList.keySet();
	}




}
