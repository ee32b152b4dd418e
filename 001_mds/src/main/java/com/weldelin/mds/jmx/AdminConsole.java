/*
 * Publishes a start/stop management bean for one application on the platform MBean server. The
 * service must be set through setMDSService before start runs, because start hands the current
 * reference to a new SourceAdapterMbean and builds its metadata before registering it.
 */
package com.weldelin.mds.jmx;

import com.weldelin.mds.requester.MDSHubRequestService;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminConsole {

    private static final Log tracer = LogFactory.getLog(AdminConsole.class);
    private MDSHubRequestService mDSService = null;

    public void start(String appName) {
        try {
            tracer.info("Starting MDS Admin Interface  ");
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName adapterObject = new ObjectName("MDSAdmin:service=sourceAdapter-" + appName);
            SourceAdapterMbean adapterMbean = new SourceAdapterMbean();
            adapterMbean.setMdsService(mDSService);
            adapterMbean.buildDynamicMBeanInfo();
            // Any bean already under this name is removed first, so a second call to start
            // replaces it instead of failing on a duplicate name.
            if (mbs.isRegistered(adapterObject)) {
                mbs.unregisterMBean(adapterObject);
            }
            tracer.info("Registering MBEAN");
            mbs.registerMBean(adapterMbean, adapterObject);
            tracer.info("Finished Startting MDS Admin Interface  ");
        } catch (Exception ex) {
            tracer.error("Error in start of AdminConsole ", ex);
        }
    }

    public void setMDSService(MDSHubRequestService mDSService) {
        this.mDSService = mDSService;
    }
}
