/*
 * Supplies the request paths shared by hub request services and leaves the transport to subclasses
 * through sendData. Each request goes into a MessageContext with a send subject, a request-reply
 * type and a message type of I. The subclass returns the reply, which is cast to a list of MDSMsg.
 * Errors are logged and produce a null result instead of being thrown.
 */
package com.weldelin.mds.requester;

import com.weldelin.mds.common.Field;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.Codec;
import com.weldelin.mds.common.compress.CodecImp;
import com.weldelin.mds.core.distributor.subscription.RequestType;
import com.weldelin.mds.core.message.MessageContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class HubRequestService implements MDSHubRequestService {

	private static final Log tracer = LogFactory
			.getLog(HubRequestService.class);
	protected HubUpdateListener hubUpdateListener = null;
        /**
         * Only sendIntradayRequest uses this, to encode the request message into the context.
         */
        private Codec codec = new CodecImp();
	@Override
	public List<MDSMsg> sendRequest(List subject) {
		List<MDSMsg> retMsgList=null;
		try {
                    tracer.debug("Sending request to Hub");
                    MessageContext msgContext = new MessageContext();
                    msgContext.setSendSubject("0.0.0.1");
                    msgContext.setValue("REQ_TYPE", ""+RequestType.REQUEST_REPLY.value());
                    msgContext.setValue("SUBJ_LIST", subject);
                    msgContext.setValue("MSG_TYPE", "I");
                    retMsgList=(List<MDSMsg>)sendData(msgContext);
		} catch (Exception e) {
			
			try {
				tracer.error("Error while requesting data to source", e);
			} catch (Exception ex) {
				tracer.error("Error in exception block ", ex);
			}
		}

		return retMsgList;
	}

        @Override
	public MDSMsg sendRequest(MDSMsg  mdsmsg) {
            MDSMsg retMdsMsg=null;
           try{
                List<String> subjectList=new ArrayList();
                subjectList.add(mdsmsg.getField("_SEND_SUBJECT").value().toString());
                List<MDSMsg> retMsgList= sendRequest(subjectList);
                if(retMsgList!=null && retMsgList.size()>0){
                    retMdsMsg=retMsgList.get(0);
                }
            }catch(IndexOutOfBoundsException  ex){
                tracer.error("MdsMsg in returned messgae found to be null ", ex);
            }
            catch(Exception ex){
                tracer.error("Error in send Request", ex);
            }
            return retMdsMsg;
	}

	public void setHubUpdateListener(HubUpdateListener hubUpdateListener) {
            // Subscription runs before the listener is stored. The base
            // subscribeForMarketDataUpdate does nothing and is left for subclasses to override.
            subscribeForMarketDataUpdate();
            this.hubUpdateListener = hubUpdateListener;
	}

	public void subscribeForMarketDataUpdate() {
	}

	protected abstract Object sendData(MessageContext msgData);


        @Override
        public MDSMsg  sendIntradayRequest(MDSMsg intradayMDSMsg) {
            MDSMsg retMdsMsg=null;
           try{
                // Unlike the list path, this builds an MDSMsg that holds the SUBJECT field plus a
                // _SEND_SUBJECT copy of its value. That message is encoded and attached to the
                // context instead of a subject list.
                MDSMsg requestMsg= new MDSMsg();
                Field  subjectField= intradayMDSMsg.getField("SUBJECT");
                requestMsg.addField(subjectField);
                requestMsg.addField("REQ_TYPE", RequestType.REQUEST_REPLY.value());
                requestMsg.addField("MSG_TYPE", "I");
                requestMsg.addField("_SEND_SUBJECT", subjectField.value());
                MessageContext msgContext= new MessageContext();
                msgContext.setSendSubject("2.w.w.w");
                msgContext.setValue("REQ_TYPE", ""+RequestType.REQUEST_REPLY.value());
                msgContext.setEncodedmDSMsg(codec.encodeData(requestMsg));
                List<MDSMsg> retMsgList= (List)sendData(msgContext);
                if(retMsgList!=null && retMsgList.size()>0){
                    retMdsMsg=retMsgList.get(0);
                }
            }catch(IndexOutOfBoundsException  ex){
                tracer.error("MdsMsg in returned messgae found to be null ", ex);
            }
            catch(Exception ex){
                tracer.error("Error in send Request", ex);
            }
            return retMdsMsg;
          
        }
}
