/*
 * Gives distribution transports a shared configuration and lifecycle base. init reads the active
 * flag, address, port, pool sizing and write tuning from the TransportorConfig, so that config
 * must be set first. preStart and postStart move the state to STARTING and then STARTED, but only
 * for an active transport, while postStop always marks it STOPED. As a ConfigListener, it updates
 * fields in place when simple config changes arrive. When pool or class settings change, it asks
 * the distribution adapter to remove this service instead.
 */
package com.weldelin.mds.core.distributor.transport;

import com.weldelin.mds.config.ConfigEvent;
import com.weldelin.mds.config.ConfigListener;
import com.weldelin.mds.config.EventType;
import com.weldelin.mds.config.TransportorConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.distributor.spi.DistributionAdapter;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.List;
import java.util.Observable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseTransport
implements DistributionTransport, ConfigListener {
private static final Log tracer = LogFactory.getLog(BaseTransport.class);
private String name;
/**
 * processAttributeChange uses this to remove the transport by name, so it must be set before a
 * pool or class change arrives.
 */
protected  DistributionAdapter distributionAdapter=null;
protected  MDSContext mDSContext;
/**
 * Set by init and by 'active' attribute events. When false, preStart and postStart return without
 * changing state.
 */
protected boolean active = false;
protected int port;
protected String ipaddress;
/**
 * These stay 0 until init fills them.
 */
protected int corePoolSize = 0;
protected int maximunPoolSize=0;
protected int keepAliveTime = 0;
protected int maxWriteAttempt = 0;
protected int scheduledWriteByteThreshold = 0;
/**
 * Stays null until preStart, postStart or postStop assigns it.
 */
private MDSServiceState state=null;
protected  TransportorConfig transportorConfig=null;

public void setName(String name){
this.name = name;
}
/**
*
* @return String
*/
public String getName(){
return name;
}

public MDSServiceState getMDSServiceState(){
return state;
}
public void setMDSServiceState(MDSServiceState state){
this.state= state;
}

public void setDistributionAdapter(DistributionAdapter distributionAdapter)
{
this.distributionAdapter = distributionAdapter;
}
public DistributionAdapter getDistributionAdapter()
{
return distributionAdapter;
}
public void setMDSContext(MDSContext mDSContext)
{
this.mDSContext = mDSContext;
}

public MDSContext getMDSContext()
{
return mDSContext;
}

@Override
public void setTransportorConfig(TransportorConfig transportorConfig) {
    this.transportorConfig=transportorConfig;
}
@Override
public void init() throws ServiceException {
  try{
     active =    transportorConfig.getActive().getBooleanValue();
     tracer.debug("TransportAdapter ["+getName()+"] active ["+active+"]");
     ipaddress    = transportorConfig.getIpAddress().getValue();
     tracer.debug("TransportAdapter ["+getName()+"] ipaddress ["+ipaddress+"]");
     port            = transportorConfig.getPort().getIntValue();
     tracer.debug("TransportAdapter ["+getName()+"] port ["+port+"]");
     // Each getIntValue call passes a fallback: 16, 16 and 60 here, and 5 and 6000 for the write
     // properties below.
     corePoolSize= transportorConfig.getCorePoolSize().getIntValue(16);
     tracer.debug("TransportAdapter ["+getName()+"] corepoolsize ["+corePoolSize+"]");
     maximunPoolSize = transportorConfig.getMaximumPoolSize().getIntValue(16);
     tracer.debug("TransportAdapter ["+getName()+"] maximumpoolsize ["+maximunPoolSize+"]");
     keepAliveTime = transportorConfig.getKeepAliveTime().getIntValue(60);
     tracer.debug("TransportAdapter ["+getName()+"] keepalivetime ["+keepAliveTime+"]");
     


     // The write settings come from named properties, which match the PROPERTY events that
     // processPropertyChange handles.
     maxWriteAttempt=transportorConfig.getProperty("maxWriteAttempt").getIntValue(5);
     tracer.debug("TransportAdapter ["+getName()+"] maxWriteAttempt ["+maxWriteAttempt+"]");


     scheduledWriteByteThreshold =transportorConfig.getProperty("scheduledWriteByteThreshold").getIntValue(6000);
     tracer.debug("TransportAdapter ["+getName()+"] scheduledWriteByteThreshold ["+scheduledWriteByteThreshold+"]");
  }catch(Exception ex){
     tracer.error("Error in int of TCPTransport "+getName(),ex);
     throw new ServiceException("Error in int of TCPTransport "+getName(),ex);
  }

}

@Override
public void init(String obj) {
throw new UnsupportedOperationException("Not supported yet.");
}

@Override
public void preStart() throws ServiceException {
try{

    // An inactive transport skips startup and leaves its state unchanged.
    if(!active){
      tracer.info("Distribution Transport [" + getName() + "] state is Inactive, Not starting ,Returning");
      return;
    }
    tracer.info("Preastart Taransport : "+getName());

    this.setMDSServiceState(MDSServiceState.STARTING);

    tracer.info("Finished Preastart Taransport : "+getName());
}catch(Exception ex)
{
tracer.error("Error in prestart of adapter :"+getName(),ex);
throw new ServiceException("Error in prestart of adapter :"+getName(),ex);
}
}

@Override
public void postStart() throws ServiceException{
if(!active){
tracer.info("Distribution Transport [" + getName() + "] state is Inactive, Not preStarting ,Returning");
return;
}
// Marks the config as running before reporting STARTED, and postStop reverses both.
transportorConfig.setComponentRunning(true);
setMDSServiceState(MDSServiceState.STARTED);
}

@Override
public void preStop() throws ServiceException {

}


@Override
public void postStop() throws ServiceException {
// Unlike the start hooks, this does not check active, so an inactive transport is also marked not
// running and STOPED.
transportorConfig.setComponentRunning(false);
tracer.trace("setted to stop");
setMDSServiceState(MDSServiceState.STOPED);
}


@Override
public void update(Observable observable, Object arg) {

try{
// arg must be a List of ConfigEvent. Any other type fails the cast and is logged by the outer
// catch.
List<ConfigEvent> events=(List)arg;
tracer.debug(" ONE UPDATE GOTTED  events :"+events);

for (ConfigEvent configEvent : events) {
// Each event has its own try, so a failing event is logged and the remaining events are still
// processed.
try{
if(configEvent.getId()==EventType.ATTRIBUTE){
processAttributeChange(configEvent);
}else if(configEvent.getId()==EventType.PROPERTY){
processPropertyChange(configEvent);
}else if(configEvent.getId()==EventType.ELEMENT){
tracer.warn("ELEMENT EVENT DOES NOT EXPECT HERE :ADAPTER NAME["+getName()+"]. Event ["+configEvent+"]");
}                        
}catch(Exception ex)
{
tracer.error("Error in update for event["+configEvent+"] . in adapter ["+getName()+"]",ex);
}
}
}catch(Exception ex)
{
tracer.error("Error in update. adapter ["+getName()+"].",ex);

}


}


public void processAttributeChange(ConfigEvent configEvent)throws Exception
{
// Reads the changed name from the event and re-reads only that value from transportorConfig. A
// null name throws, and update logs it.
String attributeName=(String) configEvent.get("name");

if(attributeName.equals("corePoolSize")||attributeName.equals("maximumPoolSize")||attributeName.equals("keepAliveTime")||attributeName.equals("className"))
{
// These four changes are not applied to the fields. Instead, the adapter removes this service by
// name.
distributionAdapter.removeService(getName());
}else if(attributeName.equals("active")){
// This passes a default of false, whereas init passes none.
active =transportorConfig.getActive().getBooleanValue(false);
tracer.debug("TransportAdapter ["+getName()+"] new active ["+active+"]");
}else if(attributeName.equals("ipAddress")){
ipaddress    = transportorConfig.getIpAddress().getValue();
tracer.debug("TransportAdapter ["+getName()+"] new ipaddress ["+ipaddress+"]");
}else if(attributeName.equals("port")){
port            = transportorConfig.getPort().getIntValue();
tracer.debug("TransportAdapter ["+getName()+"] new port ["+port+"]");
}else
{
tracer.warn("UNEXPECTED ATTRIBUTE. ADAPTER NAME ["+getName()+"]. Event ["+configEvent+"]");
}
}

public void processPropertyChange(ConfigEvent configEvent)throws Exception{
String attributeName=(String) configEvent.get("name");

 // Handles the two write properties with the same fallbacks as init, and logs and ignores any
 // other name.
 if(attributeName.equals("maxWriteAttempt"))
{
    maxWriteAttempt = transportorConfig.getProperty("maxWriteAttempt").getIntValue(5);
    tracer.debug("TransportAdapter ["+getName()+"] new maxWriteAttempt ["+maxWriteAttempt+"]");
}else if(attributeName.equals("scheduledWriteByteThreshold"))
{
    scheduledWriteByteThreshold=transportorConfig.getProperty("scheduledWriteByteThreshold").getIntValue(6000);
    tracer.debug("TransportAdapter ["+getName()+"] new scheduledWriteByteThreshold ["+scheduledWriteByteThreshold+"]");
}
else
{
tracer.warn("UNEXPECTED ATTRIBUTE :ADAPTER NAME ["+getName()+"]. Event ["+configEvent+"]");
}

}

}
