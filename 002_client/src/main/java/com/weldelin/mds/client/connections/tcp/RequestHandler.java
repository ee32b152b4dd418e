package com.weldelin.mds.client.connections.tcp;

import com.weldelin.mds.client.connections.WireFormatProcessor;
import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.common.MDSMsg;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * It uses to handle Request . This request send to a 2 way connection medium and when reply comes that were captured
 * and Delivered against this request. All of this process is using a Locking algorith
 */
public class RequestHandler {
    private static final Log Logger = LogFactory.getLog(RequestHandler.class);

    private TCPConnection tcpcon=null;
    private byte[] readbuf = null;
    private boolean receive = false;
    boolean waitForResponse=true;
    boolean isResponseGotInTime=false;
    private List<MDSMsg> responseMdsMsgList = null;
    private int numberOfSubjectInRequest = 0;



    public RequestHandler(TCPConnection conn) {
        tcpcon = conn;
    }

    /**
     * Send request to reply based medium & Wait and got the reply into the form of MDSMsg
     */
    public List<MDSMsg> sendRequest(byte[] bufdata,int corilationId,long timeout) throws ConnectionException {
        // The timeout here is in milliseconds. A timeout of 0 waits with no limit, as Object.wait
        // does.
        DataOutputStream out = null;

        WireFormatProcessor processor = new WireFormatProcessor();
        try
        {
            out = new DataOutputStream(new BufferedOutputStream(tcpcon.getOutputStream()));
           // one request's frame at a time on the shared socket
           synchronized(tcpcon)
           {
               processor.write(out,bufdata);
           }
           // The wait and onReply share this object's monitor, so isResponseGotInTime is read
           // after any notify has set it, and a reply that came before the wait is not waited for.
           synchronized(this)
            {
              Logger.info("["+ corilationId +"] Request reply thread waiting for response");
              if(!isResponseGotInTime)
              this.wait(timeout);
            }
           if(isResponseGotInTime==false)
           {
               // A timed-out request is dropped from the map, so later replies with this id find
               // no handler.
               tcpcon.getDataHandle().getReqestHandlerMap().remove(Integer.valueOf(corilationId));
               throw new ConnectionException("["+corilationId +" ] Timeout ["+timeout+"] Time out occured in TCP request Reply");
           }

          }catch (ConnectionException ex)
          {
          // Timeouts pass through unchanged. Any other failure, including an interrupt during the
          // wait, is wrapped below.
          System.out.println(ex);
          Logger.error("An error occured while sending data ");
          throw  ex;
          }catch (Exception e) {
          Logger.error("An error occured while sending data ", e);
          throw new ConnectionException("An error occured while sending data " , e);
          }
        return responseMdsMsgList;
    }

    /**
     * When reply comes from a reply based medium then it signal to this reqeust, which makes associates done for this request
     * and when this request gets reply , it delivers reply from responseMsgList object.
     */
     public void onReply(List<MDSMsg> replyMsgList) {
         synchronized (this) {

              try
              {
                  // The reply fields are set before notify, so the waiting sender sees the reply
                  // list once it wakes.
                  responseMdsMsgList = replyMsgList;
                  waitForResponse=false;
                  isResponseGotInTime = true;
                  this.notify();

              }catch (Exception ex)
              {
                Logger.error("An error occured onReply " ,ex);
              }
            if(readbuf!= null)
            {
                receive = true;
            }

        }
    }
     
    public byte[] getReply() {
            return readbuf;
    }

    public boolean hasRecievedData() {
        return receive;
    }

    /**
     * If Number of subect in request then consider that request is2 way
     */
    public int getNumberOfSubjectInRequest() {
        return numberOfSubjectInRequest;
    }

    /**
     * This is the number of reply messages the listener collects before calling onReply. It is 1
     * for a single reply.
     */
    public void setExpectedNumberMsgInReply(int numberOfSubjectInRequest) {
        this.numberOfSubjectInRequest = numberOfSubjectInRequest;
    }

}
