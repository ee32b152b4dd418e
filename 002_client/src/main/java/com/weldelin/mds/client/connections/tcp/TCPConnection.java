/*
 * Runs a TCP client connection. Connect reads the address, port and frame limit from properties,
 * opens a socket, sends a handshake message and returns the one reply frame. It then hands the
 * input stream to a TcpListener thread, which reads every later frame. sendData gives each request
 * a correlation id from a counter, registers a RequestHandler under that id in the data handler's
 * map, stamps the id on the message, and blocks until the listener delivers the replies or the
 * timeout ends. addDataHandler must run before Connect, because the listener keeps the handler it
 * is given and sendData casts that handler to DataHandlerImp.
 */
package com.weldelin.mds.client.connections.tcp;

import com.weldelin.mds.client.connections.Connection;
import com.weldelin.mds.client.connections.WireFormatProcessor;
import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.handler.DataHandler;
import com.weldelin.mds.client.handler.DataHandlerImp;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.Codec;
import com.weldelin.mds.common.compress.CodecImp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TCPConnection implements Connection {
    private DataHandler dataHandle = null;
    private String session_id = "";
    private TcpListener listener = null;
    private String address;
    private int port;
    /**
     * Passed to the listener, which stores it in its WireFormatProcessor's MAX_DATA_READ.
     */
    private int MAX_DATA_READ;
    private Socket socket;
    private Codec codec = new CodecImp();

        private static final Log Logger  = LogFactory.getLog(TCPConnection.class);

        /**
         * Source of correlation ids for this connection, starting at 0; being atomic, concurrent
         * senders never get the same id until the counter wraps around.
         */
        private AtomicInteger atomicInteger = new AtomicInteger(0);



    @Override
    public byte[] Connect(Properties pFile, byte[] msg) throws ConnectionException {
        address = pFile.getProperty("address");
        try
        {
                    // A missing key makes parseInt see null, and a non-String value fails the
                    // cast; either failure, like non-numeric text, falls back to port 8001.
                    port = Integer.parseInt((String) pFile.get("port"));
        }
        catch(Exception e)
        {
                    port = 8001;
        }
        try
        {
            // Same fallback rule as the port: any missing or unreadable value gives 102400.
            MAX_DATA_READ = Integer.parseInt((String) pFile.get("max_data_read"));
        }catch (Exception e){
             MAX_DATA_READ = 102400;
        }
        Logger.debug(" MAX_DATA_READ : " + MAX_DATA_READ);
        
        // The returned bytes are the server's raw reply frame to msg, not yet decoded.
        return createInputPipe(msg);
    }

    /**
     * Opens a socket to the server, sends the given message, reads the reply
     * and starts a listener for further updates.
     */
    private byte[] createInputPipe(byte[] msg) throws ConnectionException {
        DataOutputStream out = null;
        DataInputStream in = null ;
        byte[] receivedBuffer = null;
        WireFormatProcessor processor = new WireFormatProcessor();
        try {
            Logger.info("Now Opening a connection to the serverport port[" + port + "] , ipaddress[" + address + "]");
            // The constructor connects, so an unreachable host fails here; the isBound check below
            // only logs.
            socket = new Socket(address, port);
            if (socket.isBound()) {
                Logger.info("Sucessfully connected to server with port[" + port + "] , ipaddress[" + address + "]");
            }
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // The handshake frame is written before the input stream is wrapped, and its reply is
            // read on this thread before any listener exists, so the listener never sees that
            // reply.
            processor.write(out, msg);
            Logger.info("Session ID Request Message is send to the Server.");
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            Logger.info("An Input Stream to the Server is created for reading data from the server");
            receivedBuffer = processor.read(in);
            Logger.info("The SessionId Response Message's Raw Byte Length:" + receivedBuffer.length + "]");
            // The TcpListener constructor calls start(), so from here on every read on this socket
            // happens on that thread.
            listener = new TcpListener(in, dataHandle, MAX_DATA_READ);
            Logger.info("A new LISTENER is Started for always reading updates from the Server");
            return receivedBuffer;
        } catch (Exception e) {
            Logger.error("An ERROR occured while creating a connection to the Server");
            try {
                if (socket != null) {
                    // Any failure closes the socket and is rethrown with only e.toString() as its
                    // text.
                    socket.close();
                }
            } catch (IOException ex) {
                Logger.error("Error in close connectio ", ex);
            }
            throw new ConnectionException(e.toString());
        }
    }

    @Override
    public void polAndDispatch() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addDataHandler(DataHandler handle) {
       this.dataHandle = handle;
    }

    @Override
    public void disConnect() {
    try
    {
      // stopListener only clears a flag, which the listener checks after its current read returns;
      // any exception in this block is logged and not thrown.
      listener.stopListener();
      socket.getInputStream().close();
      socket.getOutputStream().close();
    }
    catch(Exception ex)
    {
       Logger.error("Error in close connectio ",ex);
    }
      
    }

    /**
     * Sends the message and waits for the reply with a default timeout of 60 seconds.
     */
    public List<MDSMsg> sendData(MDSMsg msg) throws ConnectionException {
         return sendData(msg, 60L);
    }

    @Override
    public List<MDSMsg> sendData(MDSMsg msg,long timeout) throws ConnectionException {
        try {
           // Callers give seconds and Object.wait takes milliseconds, so 60 becomes 60000; a
           // timeout of 0 waits with no limit.
           timeout = timeout * 1000;
            RequestHandler requestHandler = new RequestHandler(this);
            int corilationId = atomicInteger.getAndIncrement();

            int expectednumberMsgInReply = 1;
            // For these request kinds one reply message is expected per SUBJECT value. With three
            // subjects, the listener gathers three messages before waking the sender; with no
            // SUBJECT field, one.
            if(((msg.getField(76).stringValue().equals("0.0.0.1")
                        && msg.getField(52).intValue() == DataHandlerImp.REQUEST_REPLAY)
                        || msg.getField(52).intValue() == DataHandlerImp.SUBUNSUB)
                        && msg.getField("SUBJECT") != null)
            {
                      expectednumberMsgInReply = msg.getField("SUBJECT").value.size()   ;
            }

            // The listener reads this count to decide how many reply frames to gather before
            // calling onReply.
            requestHandler.setExpectedNumberMsgInReply(expectednumberMsgInReply);

            ((DataHandlerImp) dataHandle).getReqestHandlerMap().put(corilationId, requestHandler);

            // The id field is added to the caller's message object itself.
            msg.addField("_CORILATIONID", Integer.valueOf(corilationId));
            byte[] buffer = codec.encodeData(msg);
            Logger.info("Request Message["+msg+"] buffer ["+buffer.length);
            // The handler was put in the map before its frame is written, so a reply that arrives
            // at once still finds it.
            return requestHandler.sendRequest(buffer, corilationId, timeout);
        } catch (Exception ex) {
           // Every exception, including the timeout ConnectionException from sendRequest, is
           // wrapped again with this message.
           throw new ConnectionException("Thread Interppted..Request Timeout ",ex);
        }

    }

    public InputStream getInputStream() throws IOException {
                return  socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
               return socket.getOutputStream();
    }

    /**
     * RequestHandler uses this to remove its map entry when a request times out.
     */
    public DataHandler getDataHandle() {
        return dataHandle;
    }
}
