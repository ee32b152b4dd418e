package com.weldelin.mds.client.connections.http;

import com.weldelin.mds.client.ConfigKeys;
import com.weldelin.mds.client.connections.Connection;
import com.weldelin.mds.client.connections.WireFormatProcessor;
import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.handler.DataHandler;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.Codec;
import com.weldelin.mds.common.compress.CodecImp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class HTTPConnection contains the method to establishing a connection to the request 
 * server. It send some request message to server to get the session id.  After the established a 
 * connection. It can send any binary data to the Server and receive the response from the Server 
 * as an binary data.
 * 
 */
public class HTTPConnection implements Connection {

	/** The Constant Logger. */
	private static final Log Logger = LogFactory
			.getLog(HTTPConnection.class);

	/** The data handle. */
	private DataHandler dataHandle = null;

	/** The url. */
	private String url = "";

	/** The time_out. */
	private String time_out = "";

	/** The param. */
	@SuppressWarnings("unused")
	private String param = "";

	/** The session_id. */
	private String session_id = "";

	/** The listener. */
	private HttpListener listener = null;

	/** The max_data_read. */
	private int MAX_DATA_READ ;

	/** The codec. */
	private Codec codec = new CodecImp();

	/** The wire format processor. */
	private WireFormatProcessor wireFormatProcessor;

	/** The integer. */
	private AtomicInteger atomicInteger = new AtomicInteger(0);

	/**
	 * Instantiates a new HTTP connection.
	 */
	public HTTPConnection() {
		wireFormatProcessor = new WireFormatProcessor();
	}

	/**
	 * This method initiates a connection to the Server.
	 * 
	 * @param properties
	 *            is an Properties Object
	 * @param msg
	 *            the encoded request message
	 * @return the byte[]: containing the Session ID
	 * @throws ConnectionException
	 */
	public byte[] Connect(Properties properties,byte[] msg) throws ConnectionException {

		url = (String) properties.get(ConfigKeys.HTTPURL);
		time_out = (String) properties.get(ConfigKeys.REQUEST_REPLY_TIMEOUT);
		param = (String) properties.get(ConfigKeys.PARAM);
		try {
			// A missing or non-numeric max_data_read falls back to 100 * 1024 = 102400 bytes.
			MAX_DATA_READ = Integer.parseInt((String) properties
					.get(ConfigKeys.MAX_DATA_READ));
		} catch (Exception e) {
			MAX_DATA_READ = 100 * 1024; // 100kb
		}
		Logger.debug("HTTPConnection::Connect: [MAX_DATA_READ] :" + MAX_DATA_READ);
		return createInputPipe(msg);
	}

	/**
	 * Creates the input pipe. It also sends and get the SessionID Request and
	 * Response Messages to and from the Server respectively
	 * 
	 * @param msg
	 *            the encoded request message
	 * @return the byte[]
	 * @throws ConnectionException
	 *             the connection exception
	 */
	private byte[] createInputPipe(byte[] msg) throws ConnectionException {

		URL url1 = null;
		URLConnection conn = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		byte[] receivedBuffer = null;
		WireFormatProcessor processor = new WireFormatProcessor();
		try {
			Logger.debug("HTTPConnection::createInputPipe: [URL:" + url + "]");
			url1 = new URL(url);
			conn = url1.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);

			Logger
					.debug("HTTPConnection::createInputPipe:[Now Opening a connection to the server.]");
			out = new DataOutputStream(new BufferedOutputStream(conn
					.getOutputStream()));

			processor.write(out, msg);
			Logger
					.debug("HTTPConnection::createInputPipe:[Session ID Request Message is send to the Server.");
			Logger.debug("HTTPConnection::createInputPipe:[Before creating an InputStream to the Server.]");
			
			in = new DataInputStream(new BufferedInputStream(conn
					.getInputStream()));
			Logger
					.debug("HTTPConnection::createInputPipe: [An Input Stream to the Server is created for reading data from the server.]");
			
			
			// The first frame on the stream is the session reply, and it is returned to the
			// caller.
			receivedBuffer = processor.read(in);
			
			Logger
					.debug("HTTPConnection::createInputPipe: [The SessionId Response Message's Raw Byte Length:"
							+ receivedBuffer.length + "]");

			// The listener keeps reading later frames from this same stream. It gets dataHandle
			// now, so a handler added after Connect does not reach it.
			listener = new HttpListener(in, dataHandle, MAX_DATA_READ);
			Logger
					.info("HTTPConnection::createInputPipe: [A new LISTENER is Started for always reading updates from the Server]");

			return receivedBuffer;

		} catch (Exception e) {
			Logger
					
					.error("HTTPConnection::createInputPipe: [An ERROR occured while creating a connection to the Server]");
			e.printStackTrace();
			throw new ConnectionException(e.toString());
		}
	}

	public void polAndDispatch() {

	}

	/**
	 * Adds the data handler.
	 * 
	 * @param handle
	 *            the handle
	 */
	public void addDataHandler(DataHandler handle) {
		dataHandle = handle;
	}

	/**
	 * Stops the update listener.
	 */
	public void disConnect() {
		// This is valid only after Connect has created the listener.
		listener.stopListener();
	}

	/**
	 * Sendts the data message pass in parameter to the server.
	 * 
	 * @param msg
	 *            the data
	 * @return the list
	 * @throws ConnectionException
	 *             the connection exception
	 */
	public List<MDSMsg> sendData(MDSMsg msg) throws ConnectionException {
		// The timeout setting, in seconds, or else 60 seconds.
		return sendData(msg, time_out != null ? Long.parseLong(time_out) : 60);
	}
	
	/**
	 * Sendts the data message pass in parameter to the server.
	 * 
	 * @param msg
	 *            the data
	 * @param timeout
	 *            the timeout in seconds
	 * @return the list
	 * @throws ConnectionException
	 *             the connection exception
	 */
	public List<MDSMsg> sendData(MDSMsg msg,long timeout) throws ConnectionException {
		

		
		// Converts seconds to milliseconds, so 60 becomes 60000.
		timeout =timeout*1000;
		DataSendReceivePipe pipe = null;

		if (pipe == null) {
			// A new pipe thread is made for each request, and every path below closes it before
			// leaving.
			pipe = new DataSendReceivePipe(this, dataHandle);
			pipe.yield();
		}

		URLConnection urlcon = null;
		byte[] buffer = null;
		try {

			URL requrl = new URL(url);
			urlcon = requrl.openConnection();
			urlcon.setDoOutput(true);
			
			
			
			// URLConnection timeouts take int milliseconds, and the same value bounds the connect
			// and the read separately.
			int timeoutInMillis = (int) timeout;
			urlcon.setConnectTimeout(timeoutInMillis);
			urlcon.setReadTimeout(timeoutInMillis);
			
		} catch (Exception e) {
			pipe.closePipe();
			throw new ConnectionException(
					"HTTPConnection::sendData:Connection Exception:"
							+ e.getLocalizedMessage());
		}
		
		try {
			// Each request gets a distinct _CORILATIONID from this connection's counter, starting
			// at 0.
			int corilationId = atomicInteger.getAndIncrement(); 
			msg.addField("_CORILATIONID",Integer.valueOf(corilationId));
			buffer = codec.encodeData(msg);
		} catch (Exception ex) {
			Logger.error("Error in decoding MDSmsg ",ex);
			pipe.closePipe();
			throw new ConnectionException("Error in decoding MDSmsg"+ex.getLocalizedMessage());
		}
		// This hands off the encoded request, and the pipe thread performs the send and the read.
		pipe.sendGetRequest(urlcon, buffer);
		synchronized (pipe) {
			try {
				// The check runs under the pipe monitor, so a notifyAll sent after the check
				// cannot be missed before wait.
				if (!pipe.hasRecievedData()) {

					Logger
							.debug("HTTPConnection::sendData: [Waiting for the data]");
					Logger
							.debug("HTTPConnection::sendData: [Time out for response: "
									+ timeout + " MilliSeconds]");
					// This returns on notify, on timeout or spuriously, and hasRecievedData is
					// checked again below.
					pipe.wait(timeout);
					Logger
							.debug("HTTPConnection::sendData: [Finish waiting.....]");

				}
			} catch (Exception e) {
				pipe.closePipe();
				pipe = null;
				closeConnection(urlcon);
				throw new ConnectionException(
						"HTTPConnection::sendData:Thread Interppted..Request Timeout");
			}

			if (!pipe.hasRecievedData()) {
				pipe.closePipe();
				pipe = null;
				closeConnection(urlcon);
				Logger.debug("Data not returned to client   throwing exception ");
				// The error recorded by the pipe thread is passed on in place of the timeout
				// message.
				if (IsException.ConnectionError) {
					// taken once, so a later request does not report this error
					IsException.ConnectionError = false;
					throw new ConnectionException(IsException.error_data);
				} else {
					throw new ConnectionException(
							"HTTPConnection::sendData:[The response data is not read within time limit or the response is not get.]");
				}
			}

			byte[] outdata = pipe.getoutput();
			pipe.closePipe();
			pipe = null;
			closeConnection(urlcon);
			Logger.debug("closeConnection() sucess  ");
		
			List<MDSMsg> respList = null ; 
			try {
				// Parse failures are logged and passed on as ConnectionException.
				respList = wireFormatProcessor.getMessageList(outdata); 
			} catch (Exception ex) {
				Logger.error("Error in get msg list from binary data",ex);
				throw new ConnectionException("Error in get msg list from binary data", ex);
			}
			return respList;
		}
	}
 
	
	
	/**
	 * Failures while closing are only logged, so the caller's own exception or result is not
	 * replaced.
	 */
	private void closeConnection(URLConnection con) {
		try {
			Logger.debug("Closing the input stream ");
			con.getInputStream().close();
			Logger.debug("Closed the input stream ");
		} catch (Exception e) {
			Logger.error("Error in Closing the  input stream  ", e);

		}
	}

}
