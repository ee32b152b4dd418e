/*
 * Runs CoreExample's LoopbackAdapter with one LoopbackTransport through the adapter lifecycle. It
 * checks how the transport reads its TransportorConfig, falls back to defaults and follows changes
 * while started. JUnit 4 makes a new instance for every test method, so each test gets its own
 * transportConfig. adapter() fills that config and then leaves it for the test to change.
 */
package com.weldelin.mds.core.distributor.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldelin.mds.config.DistributionAdapterConfig;
import com.weldelin.mds.config.TransportorConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.example.CoreExample.LoopbackAdapter;
import com.weldelin.mds.core.example.CoreExample.LoopbackTransport;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import org.junit.Test;

public class DistributionTest {

    private final TransportorConfig transportConfig = new TransportorConfig();

    /**
     * Builds the adapter and runs only init, leaving preStart, start and the rest to each test;
     * active goes straight into the adapter's active attribute.
     */
    private LoopbackAdapter adapter(String active) throws Exception {
        transportConfig.setName("loop");
        transportConfig.setAttribute("className", LoopbackTransport.class.getName());
        transportConfig.setAttribute("active", "true");
        transportConfig.setAttribute("ipAddress", "127.0.0.1");
        transportConfig.setAttribute("port", "7000");
        DistributionAdapterConfig config = new DistributionAdapterConfig();
        config.setAttribute("active", active);
        // The key "loop" matches the transport's name and is what getService, start and stop take.
        config.getTranspoterMap().put("loop", transportConfig);
        LoopbackAdapter adapter = new LoopbackAdapter();
        adapter.setName("adapter");
        adapter.setDistributionAdapterConfig(config);
        adapter.setMDSContext(new MDSContext());
        adapter.init();
        return adapter;
    }

    @Test
    public void transportsAreBuiltFromConfigAndRun() throws Exception {
        LoopbackAdapter adapter = adapter("true");
        adapter.preStart();
        assertEquals(MDSServiceState.STARTING, adapter.getMDSServiceState());
        LoopbackTransport transport = (LoopbackTransport) adapter.getService("loop");
        // The transport already exists and is STARTING after preStart, before start is called.
        assertEquals(MDSServiceState.STARTING, transport.getMDSServiceState());
        assertTrue(transport.getDistributionAdapter() == adapter);
        adapter.start();
        adapter.postStart();
        assertEquals(MDSServiceState.STARTED, transport.getMDSServiceState());
        assertEquals(MDSServiceState.STARTED, adapter.getMDSServiceState());

        // A single transport can be stopped and started by name while the adapter stays started.
        adapter.stop("loop");
        assertEquals(MDSServiceState.STOPED, transport.getMDSServiceState());
        adapter.start("loop");
        assertEquals(MDSServiceState.STARTED, transport.getMDSServiceState());
    }

    @Test
    public void inactiveAdapterStaysOutOfStarting() throws Exception {
        LoopbackAdapter adapter = adapter("false");
        adapter.preStart();
        adapter.postStart();
        // With active set to "false", the state stays null and no transport is built.
        assertNull(adapter.getMDSServiceState());
        assertNull(adapter.getService("loop"));
    }

    @Test
    public void startByNameIsRefusedUntilTheAdapterIsStarted() throws Exception {
        LoopbackAdapter adapter = adapter("true");
        try {
            // The adapter has only been through init, so starting a transport by name is refused.
            adapter.start("loop");
            fail();
        } catch (ServiceException expected) {
            assertEquals("Please start the parent adapter : adapter", expected.getMessage());
        }
        try {
            adapter.stop("unknown");
            fail();
        } catch (ServiceException expected) {
            assertTrue(expected.getMessage().startsWith("Not found Distribution Transport"));
        }
    }

    @Test
    public void transportSettingsDefaultsAndRunTimeChanges() throws Exception {
        LoopbackAdapter adapter = adapter("true");
        // Builds the one transport directly, without preStart. Every setting not in the config
        // takes its default: pool sizes 16, keep-alive 60, maxWriteAttempt 5 and threshold 6000.
        adapter.initDistributionTransport("loop");
        LoopbackTransport transport = (LoopbackTransport) adapter.getService("loop");
        assertEquals("127.0.0.1", transport.ipaddress);
        assertEquals(7000, transport.port);
        assertEquals(16, transport.corePoolSize);
        assertEquals(16, transport.maximunPoolSize);
        assertEquals(60, transport.keepAliveTime);
        assertEquals(5, transport.maxWriteAttempt);
        assertEquals(6000, transport.scheduledWriteByteThreshold);

        // start attaches the transport as an observer, so each change below reaches it at once.
        transport.start();
        transportConfig.setProperty("maxWriteAttempt", "9");
        // Setting a property back to null makes it read as unset, so the threshold returns to
        // 6000.
        transportConfig.setProperty("scheduledWriteByteThreshold", null);
        transportConfig.setAttribute("port", "7001");
        // An active attribute set to null reads as false.
        transportConfig.setAttribute("active", null);
        assertEquals(9, transport.maxWriteAttempt);
        assertEquals(6000, transport.scheduledWriteByteThreshold);
        assertEquals(7001, transport.port);
        assertEquals(false, transport.active);
        // Unlike the settings above, a corePoolSize change is expected to leave the adapter
        // without the transport.
        transportConfig.setAttribute("corePoolSize", "4");
        assertNull(adapter.getService("loop"));
    }

    @Test
    public void transportWithoutPortFailsInit() throws Exception {
        LoopbackAdapter adapter = adapter("true");
        // Without a port, init fails and registers nothing under "loop"; a name absent from the
        // map fails as well.
        transportConfig.setAttribute("port", null);
        try {
            adapter.initDistributionTransport("loop");
            fail();
        } catch (ServiceException expected) {
            assertNull(adapter.getService("loop"));
        }
        try {
            adapter.initDistributionTransport("other");
            fail();
        } catch (ServiceException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
