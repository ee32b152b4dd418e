/*
 * Checks how ResourceManager builds resources from configuration by class name and moves them
 * through their states. The helper turns class names into a manager with one ResourceConfig each.
 * The tests run init, preStart, start and postStart, then the stop phases, plus start and stop by
 * name, and check each service's state. A class that can't be loaded makes init and start by name
 * throw ServiceException, while the other resource still reaches STARTING.
 */
package com.weldelin.mds.core.util.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.weldelin.mds.config.ResourceConfig;
import com.weldelin.mds.config.ResourceManagerConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.example.CoreExample;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import org.junit.Test;

public class ResourceManagerTest {

    /**
     * Each resource is named "greeting" when its class name ends in GreetingResource and "broken"
     * otherwise, so two such other classes would both be named "broken".
     */
    private ResourceManager manager(String... classNames) {
        ResourceManagerConfig config = new ResourceManagerConfig();
        for (String className : classNames) {
            ResourceConfig resource = new ResourceConfig();
            resource.setName(className.endsWith("GreetingResource") ? "greeting" : "broken");
            resource.setAttribute("className", className);
            config.addResourceConfig(resource);
        }
        ResourceManager manager = new ResourceManager();
        manager.setResourceManagerConfig(config);
        // A new MDSContext for each manager, so tests share no context.
        manager.setMDSContext(new MDSContext());
        return manager;
    }

    @Test
    public void lifecycleAndStartStopByName() throws Exception {
        ResourceManager manager = manager(CoreExample.GreetingResource.class.getName());
        manager.init();
        manager.preStart();
        manager.start();
        manager.postStart();
        assertEquals(MDSServiceState.STARTED, manager.getService("greeting").getMDSServiceState());
        assertEquals("hello from greeting", manager.getResource("greeting"));

        // Stopping by name changes only that resource's state; starting by name brings it back to
        // STARTED without running the whole lifecycle again.
        manager.stop("greeting");
        assertEquals(MDSServiceState.STOPED, manager.getService("greeting").getMDSServiceState());
        manager.start("greeting");
        assertEquals(MDSServiceState.STARTED, manager.getService("greeting").getMDSServiceState());

        manager.preStop();
        manager.stop();
        manager.postStop();
        assertEquals(MDSServiceState.STOPED, manager.getService("greeting").getMDSServiceState());
    }

    @Test
    public void unknownClassNameFailsInitAndStartButNotTheOtherResources() throws Exception {
        // The unloadable class is listed first, and the asserts below show the greeting resource
        // is still built and reaches STARTING after init throws.
        ResourceManager manager = manager("com.example.NoSuchResource", CoreExample.GreetingResource.class.getName());
        try {
            manager.init();
            fail("a resource that can't be built must fail init");
        } catch (ServiceException expected) {
        }
        manager.preStart();
        // A resource that couldn't be built has no service under its name, so getService returns
        // null.
        assertNull(manager.getService("broken"));
        assertEquals(MDSServiceState.STARTING, manager.getService("greeting").getMDSServiceState());
        try {
            manager.start("broken");
            fail("a resource that can't be built must fail start");
        } catch (ServiceException expected) {
        }
    }
}
