/*
 * Wires each service the same way, giving it a name, its config and the shared MDSContext, then
 * drives it through startUp and later shutDown, whose call order is the lifecycle every service
 * here follows. The worker and resource managers are also set on the context; the adapter is only
 * given it. Shutdown runs in the reverse of start-up order. The transport observes its
 * TransportorConfig only between start and stop, which the run-time property change at the end
 * relies on.
 */
package com.weldelin.mds.core.example;

import com.weldelin.mds.config.DistributionAdapterConfig;
import com.weldelin.mds.config.ResourceConfig;
import com.weldelin.mds.config.ResourceManagerConfig;
import com.weldelin.mds.config.TransportorConfig;
import com.weldelin.mds.config.WorkerPoolConfig;
import com.weldelin.mds.config.WorkerThreadManagerConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.distributor.spi.BaseDistributionAdapter;
import com.weldelin.mds.core.distributor.transport.BaseTransport;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.service.MDSService;
import com.weldelin.mds.core.service.ServiceException;
import com.weldelin.mds.core.util.resource.Resource;
import com.weldelin.mds.core.util.resource.ResourceManager;
import com.weldelin.mds.core.util.thread.WorkerPool;
import com.weldelin.mds.core.util.thread.WorkerThreadManager;

import java.util.Observable;

/**
 * Example of the server framework: builds its config in code, runs a worker pool, a resource and a
 * distribution adapter whose transport is made from config by class name, then changes a transport
 * property at run time.
 */
public class CoreExample {

    /** A resource that hands out a text. */
    public static class GreetingResource extends Resource {

        /**
         * Builds a new string from getName() on every call.
         */
        public Object getResource() {
            return "hello from " + getName();
        }

        /**
         * This resource attaches no observer, so later changes to its config have no effect here.
         */
        public void register() {
        }

        public void unRegister() {
        }

        public void update(Observable observable, Object arg) {
        }
    }

    /** A transport that only keeps its settings, following its config while started. */
    public static class LoopbackTransport extends BaseTransport {

        /**
         * Starting and stopping only attach and detach the config observer; nothing is bound to
         * the configured address or port.
         */
        public void start() {
            register();
        }

        public void stop() {
            unRegister();
        }

        public void register() {
            // While attached, every setAttribute or setProperty on this config calls the inherited
            // update on the calling thread.
            transportorConfig.addObserver(this);
        }

        public void unRegister() {
            transportorConfig.deleteObserver(this);
        }

        /**
         * Exposes the inherited protected field so the example can print it.
         */
        public int getScheduledWriteByteThreshold() {
            return scheduledWriteByteThreshold;
        }
    }

    /** An adapter that distributes nothing; it only runs its transports. */
    public static class LoopbackAdapter extends BaseDistributionAdapter {

        public void distribute(MessageContext messageContext) {
        }

        public void processRequest(MessageContext messageContext) {
        }

        public void register() {
        }

        public void unRegister() {
        }

        public void update(Observable observable, Object arg) {
        }
    }

    /**
     * DistributionTest expects an adapter to be STARTING after preStart and STARTED after
     * postStart, so these four calls keep this order.
     */
    private static void startUp(MDSService service) throws ServiceException {
        service.init();
        service.preStart();
        service.start();
        service.postStart();
    }

    private static void shutDown(MDSService service) throws ServiceException {
        service.preStop();
        service.stop();
        service.postStop();
    }

    public static void main(String[] args) throws Exception {
        MDSContext context = new MDSContext();

        WorkerPoolConfig poolConfig = new WorkerPoolConfig();
        poolConfig.setName("pool");
        // className names the class to create for this pool, and the sizes are stored as strings,
        // as every attribute is.
        poolConfig.setAttribute("className", WorkerPool.class.getName());
        poolConfig.setAttribute("queueSize", "100");
        poolConfig.setAttribute("workerPoolSize", "2");
        poolConfig.setAttribute("maxWorkerPoolSize", "4");
        poolConfig.setAttribute("workerPoolIdleTime", "1000");
        WorkerThreadManagerConfig workersConfig = new WorkerThreadManagerConfig();
        workersConfig.addWorkerPoolConfig(poolConfig);
        WorkerThreadManager workers = new WorkerThreadManager();
        workers.setName("workers");
        workers.setWrkerThraedMngrConfig(workersConfig);
        workers.setMDSContext(context);
        // The manager is set on the context before startUp, so the context already holds it while
        // it starts.
        context.setWorkerThreadManager(workers);
        startUp(workers);
        // Pools are looked up by their config name.
        WorkerPool pool = (WorkerPool) workers.getService("pool");
        // get() blocks until a pool thread has run the task, so this prints "6 x 7 = 42" with that
        // thread's name.
        System.out.println("Pool task result: "
                + pool.getWorker().submit(() -> "6 x 7 = " + (6 * 7) + " on " + Thread.currentThread().getName()).get());

        ResourceConfig resourceConfig = new ResourceConfig();
        resourceConfig.setName("greeting");
        resourceConfig.setAttribute("className", GreetingResource.class.getName());
        ResourceManagerConfig resourcesConfig = new ResourceManagerConfig();
        resourcesConfig.addResourceConfig(resourceConfig);
        ResourceManager resources = new ResourceManager();
        resources.setName("resources");
        resources.setResourceManagerConfig(resourcesConfig);
        resources.setMDSContext(context);
        context.setResourceManager(resources);
        startUp(resources);
        System.out.println("Resource: " + resources.getResource("greeting") + " ["
                + resources.getService("greeting").getMDSServiceState() + "]");

        TransportorConfig transportConfig = new TransportorConfig();
        transportConfig.setName("loopback");
        transportConfig.setAttribute("className", LoopbackTransport.class.getName());
        transportConfig.setAttribute("active", "true");
        transportConfig.setAttribute("ipAddress", "127.0.0.1");
        transportConfig.setAttribute("port", "0");
        DistributionAdapterConfig adapterConfig = new DistributionAdapterConfig();
        // With active set to "false", DistributionTest sees preStart build no transport and leave
        // the state null.
        adapterConfig.setAttribute("active", "true");
        // The key is the transport's name, the same string that getService uses below.
        adapterConfig.getTranspoterMap().put(transportConfig.getName(), transportConfig);
        LoopbackAdapter adapter = new LoopbackAdapter();
        adapter.setName("distribution");
        adapter.setDistributionAdapterConfig(adapterConfig);
        adapter.setMDSContext(context);
        startUp(adapter);
        LoopbackTransport transport = (LoopbackTransport) adapter.getService("loopback");
        System.out.println("Transport " + transport.getName() + " [" + transport.getMDSServiceState()
                + "] scheduledWriteByteThreshold " + transport.getScheduledWriteByteThreshold());

        // The PROPERTY event reaches the transport's update synchronously, so the next line
        // already prints 8192.
        transportConfig.setProperty("scheduledWriteByteThreshold", "8192");
        System.out.println("Changed at run time: scheduledWriteByteThreshold " + transport.getScheduledWriteByteThreshold());

        // Services are stopped in the reverse order of start-up.
        shutDown(adapter);
        shutDown(resources);
        shutDown(workers);
        System.out.println("Transport [" + transport.getMDSServiceState() + "], pool [" + pool.getMDSServiceState() + "]");
    }
}
