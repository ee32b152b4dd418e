package com.weldelin.mds.client.connections.tcp;

import com.weldelin.mds.client.connections.WireFormatProcessor;
import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.connections.http.ReconnectListener;
import com.weldelin.mds.client.handler.DataHandler;
import com.weldelin.mds.common.Field;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.Codec;
import com.weldelin.mds.common.compress.CodecImp;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class takes DelieveryHandle and Input OutputStream .
 * And which continuously reads data from the InputOutputStream
 * and delivers that data as WireMessage to the DelieveryHandle.
 */
public class TcpListener extends Thread {
    private static final Log Logger  = LogFactory.getLog(TcpListener.class);

    private DataHandler dataHandle = null;
    private DataInputStream in= null;
    private volatile boolean active = true;
    /** The replies collected so far for each request whose collection is under way. */
    private Map<Integer, List<MDSMsg>> batches = new HashMap<Integer, List<MDSMsg>>();
    WireFormatProcessor processor = new WireFormatProcessor();
    private Codec codec = new CodecImp();

    public TcpListener(DataInputStream in, DataHandler dataHandle,int max_data_read) {
        processor.MAX_DATA_READ = max_data_read;
        this.in= in;
        this.dataHandle = dataHandle;
        // The thread starts as soon as it is built. The fields are set first so run() sees them.
        start();

    }
    /**
     * Reads until stopListener is called. A ConnectionException from the stream ends the loop and
     * hands over to ReconnectListener. Other errors are logged and reading continues.
     */
    @Override
    public void run() {
        byte[] readData=null;
        while(active)
        {
            try {
                readData = processor.read(in);
                // A null read carries no message and is skipped.
                if(readData != null)
                {
                   MDSMsg msg = codec.decodeData(readData);
                   processReceivedMessages(msg);
                }
            } catch (ConnectionException ex) {
                    Logger.error("Error on listening from the server Now reconnect for regaining the Connection",ex);
                    new ReconnectListener(dataHandle);

                    break;
            } catch (Exception ex) {
                Logger.error("Error in while  ",ex);
            }
        }
    }

     /**
      * A message carrying _CORILATIONID is a reply. All other messages go to
      * dataHandle.onDataEvent.
      */
     public void processReceivedMessages(MDSMsg msg) throws ConnectionException
     {
           Field corilationField = null;
           RequestHandler requestHandler = null;
           List<MDSMsg> requestReplyMessages = null;
           try
           {
                corilationField = msg.getField("_CORILATIONID");

                if(corilationField!=null)
                {
                    requestReplyMessages = new ArrayList<MDSMsg>();

                    requestReplyMessages.add(msg);


                    int corilationId = corilationField.intValue();
                    // A reply to a request whose replies are collected further up joins that batch.
                    if(batches.containsKey(corilationId))
                    {
                        batches.get(corilationId).add(msg);
                        return;
                    }
                    requestHandler = (RequestHandler)dataHandle.getReqestHandlerMap().get(corilationId);
                    int numberOfSubjectInRequest = requestHandler.getNumberOfSubjectInRequest();
                    // The first reply counts as one, so a single-reply request skips the loop
                    // below.
                    int numberOfMsgGot = 1;
                    batches.put(corilationId, requestReplyMessages);

                    // Collect the remaining replies of this request; other messages are dispatched as usual
                    while(numberOfMsgGot<numberOfSubjectInRequest)
                    {
                           // Further messages are read here on the listener thread. Those for
                           // other requests, or with no id, are dispatched inline, and one of them
                           // may start collecting its own replies. A null read is skipped.
                           byte[] readData = processor.read(in);
                           if(readData == null)
                           {
                               continue;
                           }
                           MDSMsg innerMsg = codec.decodeData(readData);

                           Field innerCorilationField = innerMsg.getField("_CORILATIONID");

                           if(innerCorilationField!=null)
                           {
                              if(innerCorilationField.intValue()==corilationId)
                              {
                                    requestReplyMessages.add(innerMsg);
                              }
                              else
                              {
                                  processReceivedMessages(innerMsg);
                              }

                           }
                           else
                           {
                              processReceivedMessages(innerMsg);
                           }

                           // only this request's replies count, whichever call collected them
                           numberOfMsgGot = requestReplyMessages.size();

                    }

                      // The sender is woken with the whole batch, and only then is its id freed
                      // from the map.
                      batches.remove(corilationId);
                      requestHandler.onReply(requestReplyMessages);
                      dataHandle.getReqestHandlerMap().remove(Integer.valueOf(corilationId));
                }
                else
                {
                     dataHandle.onDataEvent(msg);

                }

               

           }catch (ConnectionException ex)
           {
               // Passed up so run() reconnects. Other errors are logged, and a sender whose
               // replies were being collected gets those collected so far.
               throw  ex;
           }catch (Exception ex)
           {
              System.out.println(ex);
              Logger.error("Error in processReceivedBytes ",ex);
              if(requestHandler != null)
              {
                  batches.remove(corilationField.intValue());
                  requestHandler.onReply(requestReplyMessages);
                  dataHandle.getReqestHandlerMap().remove(corilationField.intValue());
              }
           }
        
     }

    /**
     * The flag is checked only between reads.
     */
    public void stopListener() {
        active = false;
    }
}
