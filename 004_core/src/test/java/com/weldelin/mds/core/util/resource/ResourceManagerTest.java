package com.weldelin.mds.core.util.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weldelin.mds.config.ResourceConfig;
import com.weldelin.mds.config.ResourceManagerConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.example.CoreExample;
import com.weldelin.mds.core.service.MDSServiceState;

import org.junit.Test;

public class ResourceManagerTest {

    private ResourceManager manager(String className) {
        ResourceConfig resource = new ResourceConfig();
        resource.setName("greeting");
        resource.setAttribute("className", className);
        ResourceManagerConfig config = new ResourceManagerConfig();
        config.addResourceConfig(resource);
        ResourceManager manager = new ResourceManager();
        manager.setResourceManagerConfig(config);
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
    public void unknownClassNameLeavesNoResource() throws Exception {
        ResourceManager manager = manager("com.example.NoSuchResource");
        manager.init();
        manager.preStart();
        assertNull(manager.getService("greeting"));
    }
}
