/*
 * Declares the contract between connections and the client: inbound messages arrive through
 * onDataEvent, and subscribe, unsubscribe, publish and request calls go out to the server and
 * return its reply message or messages. In the shown code, TcpListener passes every message
 * without a correlation id to onDataEvent(MDSMsg). TCPConnection and TcpListener share
 * getReqestHandlerMap as the registry of pending requests.
 */
package com.weldelin.mds.client.handler;

import com.weldelin.mds.client.store.RecordUpdateClient;
import com.weldelin.mds.common.MDSMsg;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public interface DataHandler {

      /**
       * TcpListener calls this on its own thread for each decoded message that has no
       * _CORILATIONID field.
       */
      void onDataEvent(MDSMsg msg);
      void onDataEvent(List<MDSMsg> msgList);
      void onErrorEvent();
      void onPrepareData(byte[] data);

      MDSMsg onSubscribe( RecordUpdateClient updateClient,MDSMsg msg) throws Exception ;
      MDSMsg onSubscribe( RecordUpdateClient updateClient,MDSMsg msg,long timeout) throws Exception ;
      MDSMsg onSubscribe(Map params) throws Exception ;
      MDSMsg onSubscribe(Map params,long timeout) throws Exception ;

      MDSMsg onUnSubscribe( RecordUpdateClient updateClient,MDSMsg msg) throws Exception ;
      MDSMsg onUnSubscribe( RecordUpdateClient updateClient,MDSMsg msg,long timeout) throws Exception ;
      MDSMsg onUnSubscribe(Map params) throws Exception ;
      MDSMsg onUnSubscribe(Map params,long timeout) throws Exception ;

      MDSMsg onUnSubscribeList( RecordUpdateClient updateClient,MDSMsg msg,long timeout) throws Exception ;
      MDSMsg onSubscribeUnsubscribe( RecordUpdateClient updateClient,MDSMsg msg) throws Exception ;
      MDSMsg onSubscribeUnsubscribe( RecordUpdateClient updateClient,MDSMsg msg,long timeout) throws Exception ;
      MDSMsg onSubscribeUnsubscribe(Map params) throws Exception ;
      MDSMsg onSubscribeUnsubscribe(Map params,long timeout) throws Exception ;
      /** Sending data to Server For Publishing**/
    void onPublish(MDSMsg msg);

    /** Sending data to Server for request...**/
    MDSMsg onSendRequest(MDSMsg msg) throws Exception;
    MDSMsg onSendRequest(MDSMsg msg,long timeout) throws Exception;
    List<MDSMsg> onSendRequestBatch(MDSMsg msg) throws Exception;
    List<MDSMsg> onSendRequestBatch(MDSMsg msg,long timeout) throws Exception;

    List<MDSMsg> onSubscribeRequestBatch(MDSMsg msg, RecordUpdateClient client) throws Exception;
    List<MDSMsg> onSubscribeRequestBatch(MDSMsg msg,long timeout, RecordUpdateClient client) throws Exception;
    MDSMsg onSubscribeList(MDSMsg msg,RecordUpdateClient client, long timeout) throws Exception;

    /**
     * Keys are Integer correlation ids and values are RequestHandler objects.
     * TCPConnection.sendData puts each entry. The listener removes it after delivering replies, or
     * RequestHandler removes it on timeout.
     */
    ConcurrentMap getReqestHandlerMap();

    List<MDSMsg> onSendIntradayRequest(MDSMsg msg,long timeout) throws Exception;
    
    void closeConnection();

    //To Each request become one Reply.
    ///Returna batch of data when all reply comes..
    List<MDSMsg> onRequestBatchWithSubScription(List<String> subjects,long timeout,RecordUpdateClient updateClient ) throws Exception;

}
