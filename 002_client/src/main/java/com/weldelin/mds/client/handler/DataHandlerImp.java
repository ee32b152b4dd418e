/*
 * Connects a client session to the server and carries its requests, publishes and subscriptions
 * over one Connection. The constructor reads limits from the session properties, logs in through
 * getConnect, which stores the returned session key in the session, and then starts the dispatcher
 * threads. Messages handed to onDataEvent wait in bq until a dispatcher thread takes them and
 * passes them to the shared recordManager. The subscription methods first check isvalid and ask
 * recordManager whether a client change must reach the server; only the subjects it accepts are
 * sent, stamped with the session key, through connection.sendData. On a connection error,
 * onErrorEvent marks the handler invalid, logs in again and resubscribes the subjects
 * recordManager returns.
 */
package com.weldelin.mds.client.handler;

import com.weldelin.mds.client.Version;
import com.weldelin.mds.client.connections.Connection;
import com.weldelin.mds.client.connections.exceptions.APIVersionMismatchExeption;
import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.session.Session;
import com.weldelin.mds.client.store.RecordManager;
import com.weldelin.mds.client.store.RecordUpdateClient;
import com.weldelin.mds.common.DataDictionary;
import com.weldelin.mds.common.Field;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.Codec;
import com.weldelin.mds.common.compress.CodecImp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataHandlerImp implements DataHandler, Runnable
{

	/**
	 * One log shared by every instance of the class.
	 */
	private static transient Log Logger = LogFactory.getLog(DataHandlerImp.class);

	private Connection connection = null;

	private Session session = null;

	private Properties property = null;

	private DataDictionary dataDictionary = null;

	private Codec codec = null;

	/**
	 * Timeout passed to connection.sendData by each overload that takes no timeout of its own; the
	 * "timeout" property replaces the default of 60.
	 */
	private int time_out = 60;

	/**
	 * Number of login attempts the constructor makes, from the "contry" property.
	 */
	private int con_try = 1;

	/**
	 * Pause between failed logins, passed to Thread.sleep and so counted in milliseconds; from the
	 * "contry_invl" property.
	 */
	private int contry_invl = 30;

	/**
	 * Request type codes written into the REQ_TYPE field. REQUEST_REPLAY is used for logins, plain
	 * requests and single subscriptions.
	 */
	public static int REQUEST_REPLAY = 1;

	private static int SUBSCRIBE = 2;

	private static int UNSUBSCRIBE = 3;

	private static int PUBLISH = 4;

	/**
	 * Has the same value as SUBSCRIBE, so a combined subscribe and unsubscribe request carries
	 * REQ_TYPE 2 just as a batch subscription does.
	 */
	public static int SUBUNSUB = 2;

	/**
	 * Written by the constructor and onErrorEvent and read by every request method, which throws
	 * ConnectionException while it is false. volatile makes a change made on one thread visible to
	 * callers on other threads.
	 */
	private volatile boolean isvalid = false;
	
	/**
	 * Largest number of subjects put in one combined subscribe and unsubscribe request before it
	 * is split into chunks; from the "msgsizelimit" property.
	 */
	private int msgsizelimit=50;

	/**
	 * Holds which client is registered for which subject. Its addClient and deleteClient answers
	 * decide what is sent to the server, and it receives every queued message and every connection
	 * notice.
	 */
	RecordManager recordManager = new RecordManager();

	/**
	 * Unbounded queue between onDataEvent and the dispatcher threads, so handing a message over
	 * never waits for recordManager.
	 */
	BlockingQueue bq = new LinkedBlockingQueue();

	/**
	 * Number of dispatcher threads started by the constructor, from the "despatcher" property.
	 */
	private int despatcher = 1;

	/**
	 * Handed out by getReqestHandlerMap; this class itself puts no entries in it.
	 */
	private ConcurrentMap reqestHandlerMap = new ConcurrentHashMap();

	/**
	 * Reads limits from the session properties, logs in, then starts the dispatcher threads.
	 * Throws ConnectionException when every attempt fails. An API version mismatch from getConnect
	 * ends the attempts at once.
	 */
	public DataHandlerImp(Session session) throws Exception
	{

		this.session = session;
		this.connection = session.getConnection();
		// Registration happens before the login, so data that arrives while the login runs is
		// already routed to this handler.
		this.connection.addDataHandler(this);
		this.property = session.getPropertyFile();
		// A value that is not a number makes parseInt throw NumberFormatException, and
		// construction fails before any login.
		msgsizelimit = Integer.parseInt(this.property.getProperty("msgsizelimit", "50"));
		Logger.info("Message size limit: "+msgsizelimit);
		// Properties.get, unlike the getProperty call above, does not look at a defaults table, so
		// only values set directly on this Properties object count.
		String timeout = (String) this.property.get("timeout");
		if (timeout != null)
		{
			time_out = Integer.parseInt(timeout);
		}
		Logger.info("Connection Time Out: " + time_out + " Seconds");
		String contry = (String) this.property.get("contry");
		if (contry != null)
		{
			con_try = Integer.parseInt(contry);
		}
		Logger.info("No of times ReConnect when fail: " + con_try);

		String contryinvl = (String) this.property.get("contry_invl");
		if (contryinvl != null)
		{
			contry_invl = Integer.parseInt(contryinvl);
		}
		Logger.info("ReConnect Interval: " + contry_invl + " Milli Seconds");

		String despatcher = (String) this.property.get("despatcher");
		if (despatcher != null)
		{
			this.despatcher = Integer.parseInt(despatcher);
		}
		Logger.info("No. of Despatchers " + this.despatcher);

		dataDictionary = DataDictionary.getInstance();

		// The do-while makes at least one attempt even when con_try is 0 or negative. With con_try
		// 3 and three failures, getConnect runs three times and the thread sleeps contry_invl
		// after each failure, the last one included, before the exception below is thrown.
		int no_times = 0;
		do
		{
			no_times++;
			isvalid = getConnect();
			if (!isvalid)
			{
				Thread.sleep(contry_invl);
			}
		} while (!isvalid && no_times < con_try);

		if (!isvalid)
		{
			Logger.info("Thrown ConnectionException Unable to connect to the Server");
			throw new ConnectionException("DataHandlerImp::DataHandlerImp:[Unable to connect to the Server.]");
		}

		// Each thread runs the endless take loop in run(). The threads start once the login has
		// succeeded, so a failed login leaves none behind; data that comes first waits in bq.
		for (int k = 1; k <= this.despatcher; k++)
		{
			Thread dp = new Thread(this);
			dp.setName("DESPATCHER:" + k);
			dp.start();
		}

	}

	/**
	 * Builds a login message, encodes it with a fresh CodecImp and sends it through
	 * connection.Connect together with the properties. The decoded reply decides the result:
	 * ERROR_CD 0 stores the first SESSION_KEY value in the session and returns true; ERROR_CD 3
	 * disconnects and throws APIVersionMismatchExeption; any other code returns false. Any other
	 * exception, such as a reply with no ERROR_CD field, is logged and also returns false, so
	 * callers treat it as a retryable failure.
	 */
	private boolean getConnect() throws Exception
	{

		// A new codec replaces the old one at each login attempt, including those made from
		// onErrorEvent.
		addCodec(new CodecImp());

		MDSMsg msg = createInitSessionRequest();
		Logger.info("DataHandlerImp::getConnect:[The Session Id request:] " + msg.toString());
		byte encodedMsgBuffer[] = codec.encodeData(msg);
		try
		{

			byte responseMsg[] = connection.Connect(property, encodedMsgBuffer);
			MDSMsg decodedResponseMsg = codec.decodeData(responseMsg);
			Logger.info("DataHandlerImp::getConnect:[The Session Id response:] " + decodedResponseMsg.toString());
			int errorCode = decodedResponseMsg.getField("ERROR_CD").intValue();
			if (errorCode == 0)
			{
				// The session key is kept in the session, not in this class; addSessionId reads it
				// back for every outgoing message, so messages built after a reconnect carry the
				// new key.
				session.setSessionId((String) decodedResponseMsg.getField("SESSION_KEY").value.get(0));
				System.out.println(session.getSessionId());
				return true;
			}
			else if (errorCode == 3)
			{
				Logger.info("Client Api version [" + Session.getClientAPIVersion()
						+ "] is not compatible with server version");
				connection.disConnect();
				throw new APIVersionMismatchExeption("Client Api version [" + Version.getVersion()
						+ "] is not compatible with server version");
			}
			else
			{
				return false;
			}

		}
		catch (APIVersionMismatchExeption ex)
		{
			// This clause comes before the general catch so that a version mismatch escapes to the
			// caller instead of becoming a false that the retry loops would repeat.
			throw ex;
		}
		catch (Exception e)
		{
			Logger.error("Error in get connect ", e);
			return false;
		}

	}

	public void addCodec(Codec codec)
	{
		this.codec = codec;
	}

	public Codec getCodec()
	{
		return codec;
	}

	@Override
	public void onDataEvent(MDSMsg responseMsg)
	{

		try
		{
			if (Logger.isTraceEnabled())
			{
			}
			bq.offer(responseMsg);
		}
		catch (Exception e)
		{
			Logger.error("DataHandlerImp::onDataEvent: Error msg " + responseMsg, e);
		}

	}

	@Override
	public void onDataEvent(List<MDSMsg> requestReplyMessages)
	{

		try
		{
			if (Logger.isTraceEnabled())
			{
			}
		}
		catch (Exception e)
		{
			Logger.error("DataHandlerImp::onDataEvent: Error msg " + requestReplyMessages, e);
		}

	}

	@Override
	public MDSMsg onSubscribeUnsubscribe(RecordUpdateClient client, MDSMsg msg) throws Exception
	{

		return onSubscribeUnsubscribe(client, msg, time_out);

	}

	@Override
	public MDSMsg onSubscribeUnsubscribe(RecordUpdateClient client, MDSMsg msg, long timeout) throws Exception
	{
		
		if (!isvalid)
		{
			throw new ConnectionException("The connection to the server is not valid");
		}

		Logger.debug("Before SubscribeUnsubscribe");
		boolean flag = false;

		MDSMsg responseDataMsg = null;
		MDSMsg sendMsg = new MDSMsg();
		addSessionId(sendMsg);
		sendMsg.addField("_SEND_SUBJECT", "0.0.0.2");
		sendMsg.addField("REQ_TYPE", new Integer(SUBUNSUB));
		Field field = null;
		ArrayList subjectList = null;
		ArrayList removalList = null;
		if ((field = msg.getField("SUBJECT")) != null)
		{
			for (int j = 0; j < field.value.size(); j++)
			{
				MDSMsg dummy = new MDSMsg();

				dummy.setSendSubject((String) field.value.get(j));
				dummy.addField("SUBJECT", field.value.get(j));

				try
				{
					// A missing _VIEWID field, a list shorter than SUBJECT, or a value that is not
					// an Integer throws here, and the subject gets view 0. For example, SUBJECT
					// [A, B] with _VIEWID [5] gives A view 5 and B view 0.
					dummy.addField("_VIEWID", (Integer) msg.getField("_VIEWID").value.get(j));
				}
				catch (Exception ex)
				{
					dummy.addField("_VIEWID", new Integer(0));
				}

				// true means the server must be told about this subject; false means recordManager
				// already covers it, and the subject is left out of the request.
				if (recordManager.addClient(client, dummy))
				{
					sendMsg.addField("SUBJECT", dummy.getSendSubject());
					sendMsg.addField("_VIEWID", dummy.getField("_VIEWID").value.get(0));

					flag = true;

				}
			}
		}

		if ((field = msg.getField("GEN_MESSAGE_1")) != null)
		{
			for (int k = 0; k < field.value.size(); k++)
			{
				MDSMsg dummy = new MDSMsg();
				MDSMsg msgViewId = new MDSMsg();
				dummy.setSendSubject((String) field.value.get(k));
				dummy.addField("SUBJECT", field.value.get(k));
				try
				{
					dummy.addField("_VIEWID", (Integer) msg.getField("GEN_MESSAGE_2").value.get(k));
				}
				catch (Exception ex)
				{
					dummy.addField("_VIEWID", new Integer(0));
				}

				// deleteClient may put a _VIEWID into msgViewId. When it does, the subject is sent
				// in the SUBJECT list with that view, the same way onUnSubscribe sends a SUBSCRIBE
				// in that case; otherwise the subject goes into GEN_MESSAGE_1 as a removal.
				if (recordManager.deleteClient(client, dummy, msgViewId))
				{
					if (msgViewId.getField("_VIEWID") != null && msgViewId.getField("_VIEWID").value.get(0) != null)
					{
						sendMsg.addField("SUBJECT", dummy.getSendSubject());
						sendMsg.addField("_VIEWID", msgViewId.getField("_VIEWID").value.get(0));
					}
					else
					{

						sendMsg.addField("GEN_MESSAGE_1", dummy.getSendSubject());

					}
					flag = true;
				}
			}
		}

		if (flag)
		{
			
			int count = 0;
			
			int incr = 0;
			
			int first = 0;
			int second = 0;
			
			if((field=sendMsg.getField("SUBJECT"))!=null)
			{
				subjectList=field.value;
				first = subjectList.size();
			}
			if((field=sendMsg.getField("GEN_MESSAGE_1"))!=null)
			{
				removalList=field.value;
				second = removalList.size();
			}
			
			// The larger of the two list sizes sets both the chunk count and how far the inner
			// loop below walks.
			first = first>second?first:second;
			
			count = first;
			
			// Number of chunks of at most msgsizelimit entries
			String result=String.valueOf(Math.ceil(count/(double)msgsizelimit));
			
			// Math.ceil returns a double whose text is like "3.0"; the digits before the dot give
			// the whole chunk count. For example, 120 subjects with a limit of 50 give 2.4, then
			// 3.0, then 3.
			count=Integer.parseInt(result.substring(0,result.indexOf(".")));
			
			// With one chunk or fewer, the combined message is sent unchanged. Otherwise each
			// chunk is sent and waited for in turn, and only the reply to the last chunk is
			// returned.
			if(count > 1)
			{
				Logger.debug("Message split size is:"+count);
				for(;count>0;)
				{
					MDSMsg dummy=new MDSMsg();
					
					// Each chunk takes the entry at the same index from both lists. An index past
					// the end of the shorter list, or a missing list, throws and the empty catch
					// skips it. A SUBJECT entry takes its _VIEWID entry along. With 120
					// entries and a limit of 50, the chunks hold 50, 50 and 20.
					for(int i=0 ;i<first;i++)
					{
						Object obj;
						try
						{
							obj = subjectList.get(incr);
							dummy.addField("SUBJECT",obj);
							dummy.addField("_VIEWID",sendMsg.getField("_VIEWID").value.get(incr));
						}
						catch(Exception e)
						{
							
						}
						
						try
						{
							obj = removalList.get(incr);
							dummy.addField("GEN_MESSAGE_1",obj);
						}
						catch(Exception e)
						{
							
						}
						
						incr++;
						
						// Ends the chunk after msgsizelimit entries. incr is not reset, so the
						// next chunk starts where this one stopped.
						if(i+1==msgsizelimit)
						{
							break;
						}
					}
					count--;
					// Each chunk is built from scratch, so it needs its own session key and
					// routing fields.
					addSessionId(dummy);
					dummy.addField("_SEND_SUBJECT", "0.0.0.2");
					dummy.addField("REQ_TYPE", new Integer(SUBUNSUB));
					// A ConnectionException from any chunk propagates at once, and the chunks
					// after it are not sent.
					responseDataMsg=getSendMsg(dummy,timeout);
				}
				Logger.debug("Message splitting ended..");
			}else
			{
				responseDataMsg=getSendMsg(sendMsg,timeout);
			}
		}

		
		Logger.debug("subscribeUnsubscribe compleated.");
		return responseDataMsg;
	}

	@Override
	public MDSMsg onSubscribeUnsubscribe(Map msg) throws Exception
	{

		return onSubscribeUnsubscribe(msg, time_out);

	}
	
	/**
	 * Sends one subscribe and unsubscribe message and returns the first reply. A
	 * ConnectionException is logged and wrapped in a new one, and any other exception propagates
	 * unchanged.
	 */
	private MDSMsg getSendMsg(MDSMsg msg,long timeout) throws Exception
	{
		MDSMsg responseDataMsg = null;
		try
		{			
			Logger.debug("The subscribeUnsubscribe Message Send: " + msg.toString() + "]");
			responseDataMsg = sendRequestAndGetFirstMsgFromReplyList(connection, msg, timeout);
		}
		catch (ConnectionException ex)
		{
			Logger.error("onSubscribeUnsubscribe:[" + ex.toString() + "]");
			throw new ConnectionException("An error occured while subscribeUnsubscribe the Message", ex);
		}
		
		return responseDataMsg;
	}

	@Override
	public MDSMsg onSubscribeUnsubscribe(Map msg, long timeout) throws Exception
	{
		if (!isvalid)
			throw new ConnectionException("The connection to the server is not valid]");

		Logger.debug("Before SubscribeUnsubscribe.]");

		boolean flag = false;

		MDSMsg responseDataMsg = null;

		ArrayList subjectList = null, removalList = null;
		Field field = null;

		MDSMsg sendMsg = new MDSMsg();
		addSessionId(sendMsg);
		sendMsg.addField("_SEND_SUBJECT", "0.0.0.2");
		sendMsg.addField("REQ_TYPE", new Integer(SUBUNSUB));

		RecordUpdateClient a_client = null;

		Iterator keys = msg.keySet().iterator();
		while (keys.hasNext())
		{
			MDSMsg _msg = (MDSMsg) keys.next();
			a_client = (RecordUpdateClient) msg.get(_msg);

			if ((field = _msg.getField("SUBJECT")) != null)
			{
				for (int j = 0; j < field.value.size(); j++)
				{

					MDSMsg dummy = new MDSMsg();

					dummy.setSendSubject((String) field.value.get(j));
					dummy.addField("SUBJECT", field.value.get(j));

					try
					{
						dummy.addField("_VIEWID", (Integer) _msg.getField("_VIEWID").value.get(j));
					}
					catch (Exception ex)
					{
						dummy.addField("_VIEWID", new Integer(0));
					}

					if (recordManager.addClient(a_client, dummy))
					{
						sendMsg.addField("SUBJECT", dummy.getSendSubject());
						// The extra catch here gives view 0 if the single _VIEWID just added to
						// the one-subject message cannot be read back.
						try
						{
							sendMsg.addField("_VIEWID", dummy.getField("_VIEWID").value.get(0));
						}
						catch (Exception ex)
						{
							sendMsg.addField("_VIEWID", new Integer(0));
						}

						flag = true;
					}
				}
			}
			if ((field = _msg.getField("GEN_MESSAGE_1")) != null)
			{
				for (int k = 0; k < field.value.size(); k++)
				{

					MDSMsg dummy = new MDSMsg();
					MDSMsg msgViewId = new MDSMsg();
					dummy.setSendSubject((String) field.value.get(k));
					dummy.addField("SUBJECT", field.value.get(k));
					try
					{
						dummy.addField("_VIEWID", (Integer) _msg.getField("GEN_MESSAGE_2").value.get(k));
					}
					catch (Exception ex)
					{
						dummy.addField("_VIEWID", new Integer(0));
					}

					if (recordManager.deleteClient(a_client, dummy, msgViewId))
					{
						if (msgViewId.getField("_VIEWID") != null && msgViewId.getField("_VIEWID").value.get(0) != null)
						{
							sendMsg.addField("SUBJECT", dummy.getSendSubject());
							sendMsg.addField("_VIEWID", msgViewId.getField("_VIEWID").value.get(0));
						}
						else
						{
							sendMsg.addField("GEN_MESSAGE_1", dummy.getSendSubject());
						}
						flag = true;

					}
				}
			}
		}

		if (flag)
		{
			int count = 0;
			
			int incr = 0;
			
			int first = 0;
			int second = 0;
			
			if((field=sendMsg.getField("SUBJECT"))!=null)
			{
				subjectList=field.value;
				first = subjectList.size();
			}
			if((field=sendMsg.getField("GEN_MESSAGE_1"))!=null)
			{
				removalList=field.value;
				second = removalList.size();
			}
			
			first = first>second?first:second;
			
			count = first;
			
			// Number of chunks of at most msgsizelimit entries
			String result=String.valueOf(Math.ceil(count/(double)msgsizelimit));
			
			count=Integer.parseInt(result.substring(0,result.indexOf(".")));
			
			if(count > 1)
			{
				Logger.debug("Message split size is:"+count);
				for(;count>0;)
				{
					MDSMsg dummy=new MDSMsg();
					
					for(int i=0 ;i<first;i++)
					{
						Object obj;
						try
						{
							obj = subjectList.get(incr);
							dummy.addField("SUBJECT",obj);
							dummy.addField("_VIEWID",sendMsg.getField("_VIEWID").value.get(incr));
						}
						catch(Exception e)
						{
							
						}
						
						try
						{
							obj = removalList.get(incr);
							dummy.addField("GEN_MESSAGE_1",obj);
						}
						catch(Exception e)
						{
							
						}
						
						incr++;
						if(i+1==msgsizelimit)
						{
							break;
						}						
					}
					count--;
					addSessionId(dummy);
					dummy.addField("_SEND_SUBJECT", "0.0.0.2");
					dummy.addField("REQ_TYPE", new Integer(SUBUNSUB));
					responseDataMsg=getSendMsg(dummy,timeout);
				}
				Logger.debug("Message splitting ended..");
			}else
			{
				responseDataMsg=getSendMsg(sendMsg,timeout);
			}
		}

		Logger.debug("subscribeUnsubscribe compleated.");
		return responseDataMsg;

	}

	@Override
	public MDSMsg onSubscribe(RecordUpdateClient client, MDSMsg msg) throws Exception
	{
		return onSubscribe(client, msg, time_out);

	}

	@Override
	public MDSMsg onSubscribe(RecordUpdateClient client, MDSMsg msg, long timeout) throws Exception
	{
		if (!isvalid)
		{
			throw new ConnectionException("The connection to the server is not valid");
		}

		Logger.debug("Before Subscribe.");

		MDSMsg responseDataMsg = null;
		MDSMsg sendMsg = new MDSMsg();
		if (recordManager.addClient(client, msg))
		{
			addSessionId(sendMsg);
			sendMsg.addField("_SEND_SUBJECT", msg.getSendSubject());
			// The whole SUBJECT field of msg is copied, with all of its values.
			sendMsg.addField(msg.getField("SUBJECT"));
			sendMsg.addField("REQ_TYPE", new Integer(REQUEST_REPLAY));
			try
			{
				sendMsg.addField("_VIEWID", (Integer) msg.getField("_VIEWID").value.get(0));
			}
			catch (Exception ex)
			{
				sendMsg.addField("_VIEWID", new Integer(0));
			}

			try
			{
				responseDataMsg = sendRequestAndGetFirstMsgFromReplyList(connection, sendMsg, timeout);
			}
			catch (ConnectionException ex)
			{
				Logger.error("An error occured while subscribing [" + ex.toString() + "]");
				throw new ConnectionException("An error occured while subscribing", ex);
			}
		}
		else
		{
			responseDataMsg = createSuccessfulSubscription();
		}

		Logger.debug("Subscription Compleated");
		

		return responseDataMsg;
	}

	@Override
	public MDSMsg onSubscribe(Map msg) throws Exception
	{
		return onSubscribe(msg, time_out);
	}

	@Override
	public MDSMsg onSubscribe(Map msg, long timeout) throws Exception
	{
		if (!isvalid)
			throw new ConnectionException("The connection to the server is not valid");

		boolean flag = false;

		MDSMsg responseDataMsg = null;
		MDSMsg sendMsg = new MDSMsg();
		addSessionId(sendMsg);
		sendMsg.addField("_SEND_SUBJECT", "0.0.0.1");
		sendMsg.addField("REQ_TYPE", new Integer(SUBSCRIBE));

		RecordUpdateClient a_client = null;

		Iterator keys = msg.keySet().iterator();
		while (keys.hasNext())
		{
			MDSMsg _msg = (MDSMsg) keys.next();
			a_client = (RecordUpdateClient) msg.get(_msg);
			if (recordManager.addClient(a_client, _msg))
			{
				sendMsg.addField(2, _msg.getField(2).stringValue());
				try
				{
					sendMsg.addField("_VIEWID", (Integer) _msg.getField("_VIEWID").value.get(0));
				}
				catch (Exception ex)
				{
					sendMsg.addField("_VIEWID", new Integer(0));
				}
				flag = true;
			}
		}
		if (flag)
		{
			try
			{
				Logger.debug("The Batch Message Subscribed:[" + sendMsg.toString() + "]");
				responseDataMsg = sendRequestAndGetFirstMsgFromReplyList(connection, sendMsg, timeout);
			}
			catch (ConnectionException ex)
			{
				Logger.error("An error occured while subscribing:[" + ex.toString() + "]");
				throw new ConnectionException("An error occured while subscribing", ex);
			}
		}
		Logger.debug("Subscription Compleated.");
		
		
		return responseDataMsg;
	}

	@Override
	public MDSMsg onSendRequest(MDSMsg msg) throws Exception
	{
		return onSendRequest(msg, time_out);
	}

	@Override
	public MDSMsg onSendRequest(MDSMsg msg, long timeout) throws Exception
	{

		List<MDSMsg> retList = onSendRequestBatch(msg, timeout);
		MDSMsg retMsg = null;
		if (retList != null && retList.size() > 0)
		{
			retMsg = retList.get(0);
		}
		return retMsg;
	}

	@Override
	public List<MDSMsg> onSendRequestBatch(MDSMsg msg) throws Exception
	{
		return onSendRequestBatch(msg, time_out);
	}

	@Override
	public List<MDSMsg> onSendIntradayRequest(MDSMsg msg, long timeout) throws Exception
	{
		List<MDSMsg> respList = null;
		if (!isvalid)
		{
			throw new ConnectionException("The connection to the server is not valid");
		}

		msg.getSendSubject();
		MDSMsg sendMsg = copyFields(msg);
		sendMsg.addField("MSG_TYPE", "I");
		sendMsg.addField("_SEND_SUBJECT", "2.w.w.w");
		sendMsg.addField("REQ_TYPE", new Integer(REQUEST_REPLAY));
		addSessionId(sendMsg);
		try
		{

			respList = sendAndGetListMsg(connection, sendMsg, timeout);

		}
		catch (ConnectionException ex)
		{
			Logger.error("An error occured while RequestReplay Message [" + ex.toString() + "]");
			throw new ConnectionException("An error occured while RequestReplay Message", ex);
		}

		Logger.debug("RequestReplay Message Send compleated.");

		return respList;

	}

	@Override
	public List<MDSMsg> onSendRequestBatch(MDSMsg msg, long timeout) throws Exception
	{
		List<MDSMsg> respList = null;
		if (!isvalid)
		{
			throw new ConnectionException("The connection to the server is not valid");
		}

		msg.getSendSubject();
		// Every value of every field is copied before the session key and routing fields are
		// added.
		MDSMsg sendMsg = copyFields(msg);
		addSessionId(sendMsg);
		sendMsg.addField("_SEND_SUBJECT", "0.0.0.1");
		sendMsg.addField("REQ_TYPE", new Integer(REQUEST_REPLAY));
		try
		{

			// Returns the list that connection.sendData gives back, which may hold several
			// replies.
			respList = sendAndGetListMsg(connection, sendMsg, timeout);

		}
		catch (ConnectionException ex)
		{
			Logger.error("An error occured while RequestReplay Message [" + ex.toString() + "]");
			throw new ConnectionException("An error occured while RequestReplay Message", ex);
		}

		Logger.debug("RequestReplay Message Send compleated.");

		return respList;

	}
	
	
	
	/**
	 * On request batch with sub scription.
	 *
	 * @param subjectList the subject list
	 * @param timeout the timeout
	 * @param client the client
	 * @return the list
	 * @throws Exception the exception
	 */
	@Override
	public List<MDSMsg> onRequestBatchWithSubScription(List<String> subjectList, long timeout,RecordUpdateClient client) throws Exception
	{
		List<MDSMsg> respList = null;
		List<MDSMsg> storedDataList=new ArrayList<MDSMsg>();
		
		boolean sendMsg =false;
		if (!isvalid)
		{
			throw new ConnectionException("The connection to the server is not valid");
		}

		// Stored data is returned only when every subject is in the store;
		// otherwise all subjects are requested from the server as a partial request.
		
		int subjectCount = subjectList.size();
		try
		{
			MDSMsg requestMsg=new MDSMsg();
			for (String subject : subjectList) {
				
				// Looks up the stored copy of the subject for this client. The request is filled
				// with every subject at view 0 whether or not a copy was found.
				MDSMsg storedMsg =recordManager.getStoredMessageFromStore(subject, client);
				if(storedMsg != null)
				{
					storedDataList.add(storedMsg);
				}
				requestMsg.addField("_VIEWID", new Integer(0));
				requestMsg.addField(2,subject);
			}
			
			Logger.info("storedDataList size ["+storedDataList.size()+"] subjectCountn ["+subjectCount
					+"] subjectList ["+subjectList+"]");
			
			// With subjects A, B and C and only A and B in the store, the sizes 2 and 3 differ, so
			// all three subjects are requested with field 53 set to "P" and the stored copies are
			// not returned.
			if(storedDataList.size() != subjectCount)
			{
				requestMsg.addField(53, "P");
				addSessionId(requestMsg);
				requestMsg.addField("_SEND_SUBJECT", "0.0.0.1");
				requestMsg.addField("REQ_TYPE", new Integer(REQUEST_REPLAY));
				respList = sendAndGetListMsg(connection, requestMsg, timeout);
				
			}else
			{
				Logger.info("Initail data stored ["+storedDataList+"]");
				respList = storedDataList;
			}										

		}
		catch (ConnectionException ex)
		{
			Logger.error("An error occured while RequestReplay Message [" + ex.toString() + "]");
			throw new ConnectionException("An error occured while RequestReplay Message", ex);
		}
		Logger.debug("RequestReplay Message Send compleated.");

		return respList;

	}
		
	
	/**
	 * Sends msg and returns the first reply, or null when the reply list is null or empty.
	 */
	public MDSMsg sendRequestAndGetFirstMsgFromReplyList(Connection connection, MDSMsg msg, long timeout) throws Exception
	{

		MDSMsg retMDSMsg = null;
		List<MDSMsg> respList = sendAndGetListMsg(connection, msg, timeout);
		if (respList != null && respList.size() > 0)
		{
			retMDSMsg = respList.get(0);
		}
		return retMDSMsg;
	}

	/**
	 * All requests in the class, except the login and resubscription, reach the server through
	 * this method.
	 */
	private List<MDSMsg> sendAndGetListMsg(Connection connection, MDSMsg sendMsg, long timeout) throws Exception
	{

		return connection.sendData(sendMsg, timeout);

	}

	@Override
	public MDSMsg onUnSubscribe(RecordUpdateClient client, MDSMsg msg) throws Exception
	{

		return onUnSubscribe(client, msg, time_out);
	}

	@Override
	public MDSMsg onUnSubscribe(RecordUpdateClient client, MDSMsg msg, long timeout) throws Exception
	{
		if (!isvalid)
		{
			throw new ConnectionException("DataHandlerImp::onUnSubscribe:[The connection to the server is not valid]");
		}
		MDSMsg responseDataMsg = null;
		MDSMsg sendMsg = new MDSMsg();
		Logger.debug("Before Unsubscribe a Message");

		if (recordManager.deleteClient(client, msg, sendMsg))
		{
			addSessionId(sendMsg);
			sendMsg.addField("_SEND_SUBJECT", msg.getSendSubject());
			sendMsg.addField(msg.getField(2));
			// If a view id comes back, the subject is sent as a SUBSCRIBE with that view instead
			// of an UNSUBSCRIBE.
			if (sendMsg.getField("_VIEWID") != null && sendMsg.getField("_VIEWID").value.get(0) != null)
			{
				Logger.debug("View Id [" + sendMsg.getField("_VIEWID").value.get(0) + "]");
				sendMsg.addField("REQ_TYPE", new Integer(SUBSCRIBE));
			}
			else
			{
				sendMsg.addField("REQ_TYPE", new Integer(UNSUBSCRIBE));

			}

			try
			{
				Logger.debug("The Unsubscribe Message Send: " + sendMsg.toString() + "]");
				responseDataMsg = sendRequestAndGetFirstMsgFromReplyList(connection, sendMsg, timeout);
			}
			catch (ConnectionException ex)
			{
				Logger.error("onUnSubscribe:[" + ex.toString() + "]");
				throw new ConnectionException("An error occured while unsubscribing the Message", ex);
			}
		}
		else
		{

			responseDataMsg = createSuccessfulUnSubscription();
		}

		Logger.debug("Unsubscribe Compleated.");
		

		return responseDataMsg;

	}

	@Override
	public MDSMsg onUnSubscribe(Map msg) throws Exception
	{

		return onUnSubscribe(msg, time_out);

	}

	@Override
	public MDSMsg onUnSubscribe(Map map, long timeout) throws Exception
	{

		if (!isvalid)
		{
			throw new ConnectionException("The connection to the server is not valid");
		}

		boolean subFlag = false;
		boolean unsubFlag = false;

		MDSMsg responseDataMsg = null;
		MDSMsg sendMsg = new MDSMsg();
		addSessionId(sendMsg);
		sendMsg.addField("_SEND_SUBJECT", "0.0.0.1");
		sendMsg.addField("REQ_TYPE", new Integer(UNSUBSCRIBE));

		MDSMsg sendSubMsg = new MDSMsg();
		addSessionId(sendSubMsg);
		sendSubMsg.addField("_SEND_SUBJECT", "0.0.0.1");
		sendSubMsg.addField("REQ_TYPE", new Integer(SUBSCRIBE));

		Iterator keys = map.keySet().iterator();
		while (keys.hasNext())
		{
			MDSMsg _msg = (MDSMsg) keys.next();
			RecordUpdateClient a_client = (RecordUpdateClient) map.get(_msg);

			MDSMsg dummy = new MDSMsg();

			// dummy collects what deleteClient hands back for this entry alone, so one entry's
			// view id cannot leak into the next.
			if (recordManager.deleteClient(a_client, _msg, dummy))
			{
				if (dummy.getField("_VIEWID") != null && dummy.getField("_VIEWID").value.get(0) != null)
				{
					Logger.debug("View Id [" + dummy.getField("_VIEWID").value.get(0) + "]");
					sendSubMsg.addField("SUBJECT", _msg.getField(2).stringValue());
					sendSubMsg.addField("_VIEWID", dummy.getField("_VIEWID").value.get(0));
					subFlag = true;
				}
				else
				{
					sendMsg.addField("SUBJECT", _msg.getField(2).stringValue());
					unsubFlag = true;
				}
			}
		}

		if (unsubFlag)
		{
			try
			{
				Logger.debug("The Unsubscribe Message Send to server " + sendMsg.toString() + "]");
				responseDataMsg = sendRequestAndGetFirstMsgFromReplyList(connection, sendMsg, timeout);
			}
			catch (ConnectionException ex)
			{
				Logger.error("DataHandlerImp::onUnSubscribe:[" + ex.toString() + "]");
				throw new ConnectionException("An error occured while unsubscribing the Message", ex);
			}
		}

		if (subFlag)
		{
			try
			{
				Logger.debug("The Unsubscribe Message Send: " + sendMsg.toString() + "]");
				sendRequestAndGetFirstMsgFromReplyList(connection, sendSubMsg, timeout);
			}
			catch (ConnectionException ex)
			{
				Logger.error("DataHandlerImp::onUnSubscribe:[" + ex.toString() + "]");
				throw new ConnectionException("An error occured while unsubscribing the Message", ex);
			}
		}

		Logger.debug("Unsubscribe compleated.");
		if (responseDataMsg == null)
		{
			responseDataMsg = createSuccessfulUnSubscription();
		}
		

		return responseDataMsg;
	}

	/**
	 * Builds a local success reply with REQ_TYPE SUBUNSUB that needs no server call.
	 */
	private MDSMsg createSuccessfulSubUnsub()
	{
		MDSMsg msg = new MDSMsg();
		msg.addField("REQ_TYPE", new Integer(SUBUNSUB));
		msg.addField("GEN_MESSAGE_1", "SUBSCRIPTIONUNSUBSCRIPTION SUCCESS");

		return msg;
	}

	/**
	 * Local reply returned when recordManager already covers a subscription and the server is not
	 * contacted.
	 */
	private MDSMsg createSuccessfulSubscription()
	{
		MDSMsg msg = new MDSMsg();
		msg.addField("REQ_TYPE", new Integer(SUBSCRIBE));
		msg.addField("GEN_MESSAGE_1", "SUBSCRIPTION SUCCESS");

		return msg;
	}

	/**
	 * Local reply returned when an unsubscription needs no server request.
	 */
	private MDSMsg createSuccessfulUnSubscription()
	{
		MDSMsg msg = new MDSMsg();
		msg.addField("REQ_TYPE", new Integer(UNSUBSCRIBE));
		msg.addField("GEN_MESSAGE_1", "UNSUBSCRIPTION SUCCESS");

		return msg;
	}

	/**
	 * Login message sent by getConnect to 0.0.0.0. GEN_MESSAGE_1 carries the client API version;
	 * getConnect reads ERROR_CD 3 in the reply as a version mismatch.
	 */
	public MDSMsg createInitSessionRequest()
	{
		MDSMsg msg = new MDSMsg();
		msg.addField("REQ_TYPE", new Integer(REQUEST_REPLAY));
		msg.addField("MSG_TYPE", "LOGIN");
		msg.addField("_SEND_SUBJECT", "0.0.0.0");
		msg.addField("GEN_MESSAGE_1", Session.getClientAPIVersion());
		return msg;
	}
	
	
	/**
	 * Removes the SESSION_KEY field, looked up by the id that the data dictionary gives for that
	 * name.
	 */
	private void removeSessionId(MDSMsg msg) throws Exception
	{
		msg.removeField(dataDictionary.getFieldID("SESSION_KEY"));
	}

	/**
	 * Reads the key from the session at each call, so the key set by the latest successful login
	 * is used.
	 */
	private void addSessionId(MDSMsg msg)
	{
		msg.addField("SESSION_KEY", session.getSessionId());
	}

	/**
	 * Copies every value of every field of msg, fields indexed from 1, into a new message.
	 */
	private MDSMsg copyFields(MDSMsg msg)
	{
		MDSMsg sendMsg = new MDSMsg();
		for (int i = 1; i <= msg.no_of_Fields(); i++)
		{
			Field ff = msg.get(i);
			Iterator it = ff.value.iterator();
			while (it.hasNext())
			{
				// Each value is added on its own under the field name, so a field with several
				// values keeps all of them in the copy.
				sendMsg.addField(ff.fieldName, it.next());
			}
		}
		return sendMsg;
	}

	/**
	 * Sends the message's fields with REQ_TYPE PUBLISH to its send subject; a failure is logged.
	 */
	@Override
	public void onPublish(MDSMsg msg)
	{
		try
		{
			MDSMsg sendMsg = copyFields(msg);
			addSessionId(sendMsg);
			sendMsg.addField("_SEND_SUBJECT", msg.getSendSubject());
			sendMsg.addField("REQ_TYPE", new Integer(PUBLISH));
			// The reply list is not used, and the default time_out applies.
			sendAndGetListMsg(connection, sendMsg, time_out);
		}
		catch (Exception ex)
		{
			Logger.error("An error occured while publishing [" + msg + "]", ex);
		}
	}

	/**
	 * Marks msg as a closed-connection notice with ERROR_CD 1.
	 */
	private void connectionLoseNotification(MDSMsg msg)
	{
		msg.addField("ERROR_CD", new Integer(1));
		msg.addField("ERROR_TEXT", "The Connection is closed");
	}

	@Override
	public void onErrorEvent()
	{

		isvalid = false;

		MDSMsg losemsg = new MDSMsg();
		connectionLoseNotification(losemsg);
		recordManager.onError(losemsg);

		Logger.debug("DataHandlerImp::onErrorEvent:[PROBLEM OCCURED ON CONNECTION WITH THE SERVER.]");

		// Number of reconnect attempts
		int no_times = 0;
		try
		{
			// Repeats until a login succeeds, sleeping contry_invl after each failure; no_times is
			// only logged. Only an exception from getConnect, such as the version mismatch, ends
			// the loop early, and isvalid then stays false for the check below.
			do
			{
				no_times++;
				isvalid = getConnect();
				if (!isvalid)
				{
					Thread.sleep(contry_invl);
				}
			} while (!isvalid);
			Logger.info("Exting from connection try thread  isvalid [" + isvalid + "]   no_times < con_try [" + no_times + " <  " + con_try + "]");
		}
		catch (Exception e)
		{
			Logger.error("Error in onErrorEvent", e);
		}

		if (!isvalid)
		{
			Logger.debug("THE CONNECTION TO THE SERVER IS NO LONGER AVAILABLE");
			MDSMsg msg = new MDSMsg();
			msg.addField("ERROR_CD", new Integer(1));
			msg.addField("ERROR_TEXT", "The Connection is no longer available");
			recordManager.onError(msg);

		}
		else
		{
			Logger.debug("REGAIN THE CONNECTION TO THE SERVER.");
			// The subjects are resubscribed before the reopen notice, so clients hear of the
			// reopen only after the subscription request has been sent.
			reSubScribeAll(recordManager.reSubScribe());

			MDSMsg msg = new MDSMsg();
			msg.addField("ERROR_CD", new Integer(0));
			msg.addField("ERROR_TEXT", "The connection ReOpened");

			recordManager.onError(msg);

		}

	}

	private void reSubScribeAll(Set list)
	{
		Logger.debug("Resubscribe all subscribed message again.]");
		if (list.size() > 0)
		{

			MDSMsg sendMsg = new MDSMsg();
			addSessionId(sendMsg);
			sendMsg.addField("_SEND_SUBJECT", "0.0.0.1");
			sendMsg.addField("REQ_TYPE", new Integer(SUBSCRIBE));
			Iterator i = list.iterator();
			while (i.hasNext())
			{
				sendMsg.addField("SUBJECT", i.next());
			}

			try
			{
				Logger.debug("The Resubscribe Message Send: " + sendMsg.toString() + "]");
				connection.sendData(sendMsg, time_out);

			}
			catch (Exception ex)
			{
				Logger.error("Error when resubsubscribing the Messages]");
				Logger.error("reSubScribeAll:[" + ex.toString() + "]");
			}

		}
	}

	@Override
	public void onPrepareData(byte buffer[])
	{

	}

	@Override
	public void run()
	{

		while (true)
		{
			MDSMsg msg = null;
			try
			{

				msg = (MDSMsg) bq.take();
				
				// Read before onMessage so that the trace line below can name the subject.
				Field sendField = msg.getField("_SEND_SUBJECT");

				recordManager.onMessage(msg);
				
				if(Logger.isTraceEnabled())
				{
					Logger.trace("Message send to Subscribed Client from Q "+ (sendField!=null ? sendField.stringValue() : null));						
				}

			}
			catch (Exception ex)
			{
				Logger.error("Error occured on RecordManager while sending message from queue. message " + msg, ex);
			}
		}

	}

	@Override
	public ConcurrentMap getReqestHandlerMap()
	{
		return reqestHandlerMap;
	}

	@Override
	public void closeConnection()
	{
		connection.disConnect();
	}

	@Override
	public List<MDSMsg> onSubscribeRequestBatch(MDSMsg msg , RecordUpdateClient client) throws Exception
	{
		return onSubscribeRequestBatch(msg, time_out, client);
	}

	@Override
	public List<MDSMsg> onSubscribeRequestBatch(MDSMsg msg, long timeout,RecordUpdateClient client) throws Exception
	{
		List<MDSMsg> respList = null;
		if (!isvalid)
		{
			throw new ConnectionException("The connection to the server is not valid");
		}
		
		MDSMsg sendMsg=createMdsMsgForRequest(msg,client);
		addSessionId(sendMsg);
		sendMsg.addField("_SEND_SUBJECT", "0.0.0.1");
		sendMsg.addField("REQ_TYPE", new Integer(REQUEST_REPLAY));
		try
		{
			// When no subject was accepted, field 2 is absent, nothing is sent, and null is
			// returned.
			if(sendMsg.getField(2) != null )
			{
				 respList = sendAndGetListMsg(connection, sendMsg, timeout);
			}

		}
		catch (ConnectionException ex)
		{
			Logger.error("An error occured while RequestReplay Message [" + ex.toString() + "]");
			throw new ConnectionException("An error occured while RequestReplay Message", ex);
		}

		Logger.debug("RequestReplay Message Send compleated.");

		return respList;
	}

	
	/**
	 * Walks field 2 of msg by index. Each subject gets the _VIEWID at the same index, or 0 when
	 * the field is missing or shorter, and the subject and its view are copied into the result
	 * only if addClient accepts them. For example, subjects [A, B, C] with _VIEWID [7] give A view
	 * 7, and B and C view 0. Field 2 must be present, because its value list is read without a
	 * null check.
	 */
	private MDSMsg createMdsMsgForRequest(MDSMsg msg,RecordUpdateClient client) {
		
		msg.getSendSubject();
		MDSMsg sendMsg = new MDSMsg();
		List<String> subjectList=msg.getField(2).value;
		List<String> viewList=null;
		if(msg.getField("_VIEWID")!=null)
		{
			viewList=msg.getField("_VIEWID").value;
		}
		for(int i=0; i<subjectList.size();i++){
			MDSMsg mdsMsg=new MDSMsg();
			mdsMsg.addField(2, subjectList.get(i));
			try
			{
				mdsMsg.addField("_VIEWID",viewList.get(i) );
			}
			catch (Exception ex)
			{
				mdsMsg.addField("_VIEWID", new Integer(0));
			}
			if(recordManager.addClient(client, mdsMsg))
			{
				sendMsg.addField(2, subjectList.get(i));
				try
				{
					sendMsg.addField("_VIEWID",viewList.get(i) );
				}
				catch (Exception ex)
				{
					sendMsg.addField("_VIEWID", new Integer(0));
				}
				
			}
		}
		return sendMsg;
		
	}

	@Override
	public MDSMsg onSubscribeList(MDSMsg msg, RecordUpdateClient client,long timeout) throws Exception
	{
		if (!isvalid)
					throw new ConnectionException("The connection to the server is not valid");

				boolean flag = false;

				MDSMsg responseDataMsg = null;
				
				
				MDSMsg sendMsg = createMdsMsgForRequest(msg,client);
				if(sendMsg!=null)
				{
					try
					{
						addSessionId(sendMsg);
						sendMsg.addField("_SEND_SUBJECT", "0.0.0.1");
						sendMsg.addField("REQ_TYPE", new Integer(SUBSCRIBE));
						Logger.debug("The Batch Message Subscribed:[" + sendMsg.toString() + "]");
						responseDataMsg = sendRequestAndGetFirstMsgFromReplyList(connection, sendMsg, timeout);
					}
					catch (ConnectionException ex)
					{
						Logger.error("An error occured while subscribing:[" + ex.toString() + "]");
						throw new ConnectionException("An error occured while subscribing", ex);
					}
				}
					
				Logger.debug("Subscription Compleated.");
				
				
				return responseDataMsg;
	}
	
	
	/**
	 * Works like createMdsMsgForRequest but removes the client with the two-argument deleteClient
	 * and keeps the subjects it accepts.
	 */
	private MDSMsg createMdsMsgForUnSubRequest(MDSMsg msg,RecordUpdateClient client) {
		
		msg.getSendSubject();
		MDSMsg sendMsg = new MDSMsg();
		List<String> subjectList=msg.getField(2).value;
		List<String> viewList=null;
		if(msg.getField("_VIEWID")!=null)
		{
			viewList=msg.getField("_VIEWID").value;
		}
		for(int i=0; i<subjectList.size();i++){
			MDSMsg mdsMsg=new MDSMsg();
			// Sets msg's send subject to each subject in turn, so after the loop it holds the last
			// one. For subjects [A, B], that is B, which onUnSubscribeList then uses as the
			// destination.
			msg.setSendSubject(subjectList.get(i));
			mdsMsg.addField(2, subjectList.get(i));
			try
			{
				mdsMsg.addField("_VIEWID",viewList.get(i) );
			}
			catch (Exception ex)
			{
				mdsMsg.addField("_VIEWID", new Integer(0));
			}
			if(recordManager.deleteClient(client, mdsMsg))
			{
				sendMsg.addField(2, subjectList.get(i));
				try
				{
					sendMsg.addField("_VIEWID",viewList.get(i) );
				}
				catch (Exception ex)
				{
					sendMsg.addField("_VIEWID", new Integer(0));
				}
				
			}
		}
		return sendMsg;
		
	}

	@Override
	public MDSMsg onUnSubscribeList(RecordUpdateClient client, MDSMsg msg, long timeout) throws Exception
	{
		if (!isvalid)
			throw new ConnectionException("DataHandlerImp::onUnSubscribe:[The connection to the server is not valid]");

		MDSMsg responseDataMsg = null;
		MDSMsg sendMsg = null;
		Logger.debug("Before Unsubscribe a Message");

			sendMsg = createMdsMsgForUnSubRequest(msg, client);
			if(sendMsg!= null)
			{
				addSessionId(sendMsg);
				// This is the last subject, set on msg by createMdsMsgForUnSubRequest.
				sendMsg.addField("_SEND_SUBJECT", msg.getSendSubject());
				sendMsg.addField(msg.getField(2));
				// deleteClient hands back no view id here, and the _VIEWID entries are the views
				// given up, so this is always an UNSUBSCRIBE.
				sendMsg.addField("REQ_TYPE", new Integer(UNSUBSCRIBE));
				
				try
				{
					Logger.debug("The Unsubscribe Message Send: " + sendMsg.toString() + "]");
					responseDataMsg = sendRequestAndGetFirstMsgFromReplyList(connection, sendMsg, timeout);
				}
				catch (ConnectionException ex)
				{
					Logger.error("onUnSubscribe:[" + ex.toString() + "]");
					throw new ConnectionException("An error occured while unsubscribing the Message", ex);
				}
			}


		Logger.debug("Unsubscribe Compleated.");
		

		return responseDataMsg;
	}
}
