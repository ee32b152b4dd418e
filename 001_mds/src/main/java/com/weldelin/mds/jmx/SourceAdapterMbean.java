/*
 * Exposes an MDSHubRequestService to JMX as a dynamic MBean whose two operations, start and stop,
 * forward to the service. buildDynamicMBeanInfo must run before registration, because getMBeanInfo
 * returns only the cached info, which stays null until then. The info declares no attributes, and
 * every attribute accessor throws UnsupportedOperationException.
 */
package com.weldelin.mds.jmx;

import com.weldelin.mds.requester.MDSHubRequestService;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SourceAdapterMbean implements DynamicMBean {

    private MDSHubRequestService mdsService = null;
    private static final Log tracer = LogFactory.getLog(SourceAdapterMbean.class);
    private MBeanInfo mBeanInfo = null;

    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public AttributeList getAttributes(String[] attributes) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public AttributeList setAttributes(AttributeList attributes) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Compares actionName exactly and ignores params and signature, so any other name does nothing
     * and returns null. Any exception from the service, including one raised because no service
     * was set, is logged and rethrown as a ReflectionException. That exception carries only the
     * message of the cause, or of the exception itself when there is no cause.
     */
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        try {
            if (actionName.equals("start")) {
                mdsService.start();
            } else if (actionName.equals("stop")) {
                mdsService.stop();
            }
        } catch (Exception ex) {
            tracer.error("error in invoke ", ex);
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            throw new ReflectionException(new Exception(cause.getMessage()));
        }
        return null;
    }

    public MBeanInfo getMBeanInfo() {
        return mBeanInfo;
    }

    public void buildDynamicMBeanInfo() {
        mBeanInfo = new MBeanInfo(this.getClass().getName(), this.getClass().getName(), null, null, getBeanOperations(), null);
    }

    /**
     * Both operations take no parameters and return void. Their names must stay in step with the
     * strings that invoke compares against.
     */
    public MBeanOperationInfo[] getBeanOperations() {
        MBeanOperationInfo beanOperations[] = null;
        try {
            beanOperations = new MBeanOperationInfo[2];
            beanOperations[0] = new MBeanOperationInfo("start", "Initialize", null, "void", MBeanOperationInfo.ACTION);
            beanOperations[1] = new MBeanOperationInfo("stop", "Initialize", null, "void", MBeanOperationInfo.ACTION);
        } catch (Exception e) {
            tracer.error("Error Increating Distribution Adapter Operations", e);
        }
        return beanOperations;
    }

    public void setMdsService(MDSHubRequestService mdsService) {
        this.mdsService = mdsService;
    }
}
