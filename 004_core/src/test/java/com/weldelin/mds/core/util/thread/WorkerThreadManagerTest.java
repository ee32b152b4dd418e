/*
 * Checks WorkerThreadManager with two pools from one shared config: A with core size 2 and B with
 * 5, each a WorkerPool whose executors are ThreadPoolExecutors. Before each test, startManager
 * runs init, preStart, start and postStart, and checks that init leaves a pool STOPED and preStart
 * moves it to STARTING. The tests then run tasks on each pool, start and stop pools by name, and
 * edit the config while the manager runs. Changing a pool's size drops the pool until preStart
 * builds it again, and removing its config stops and removes it.
 */
package com.weldelin.mds.core.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldelin.mds.config.WorkerPoolConfig;
import com.weldelin.mds.config.WorkerThreadManagerConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.service.MDSServiceState;
import com.weldelin.mds.core.service.ServiceException;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;

public class WorkerThreadManagerTest {

    /**
     * Kept as fields so pool(), the tests and the manager all work on the same config object, and
     * edits made after startup reach the running manager.
     */
    private final WorkerThreadManagerConfig config = new WorkerThreadManagerConfig();
    private final WorkerThreadManager manager = new WorkerThreadManager();
    /**
     * Kept so a test can change A's attributes after startup.
     */
    private WorkerPoolConfig poolA;

    /**
     * Every pool gets queue size 10, maximum size 8 and idle time 1000, and only the core size
     * differs; the pool is added to the shared config as a side effect.
     */
    private WorkerPoolConfig pool(String name, String size) {
        WorkerPoolConfig pool = new WorkerPoolConfig();
        pool.setName(name);
        pool.setAttribute("className", WorkerPool.class.getName());
        pool.setAttribute("queueSize", "10");
        pool.setAttribute("workerPoolSize", size);
        pool.setAttribute("maxWorkerPoolSize", "8");
        pool.setAttribute("workerPoolIdleTime", "1000");
        config.addWorkerPoolConfig(pool);
        return pool;
    }

    private WorkerPool get(String name) {
        // Returns null once the manager has dropped the pool, which the sizing and removal tests
        // rely on.
        return (WorkerPool) manager.getService(name);
    }

    @Before
    public void startManager() throws Exception {
        poolA = pool("A", "2");
        pool("B", "5");
        MDSContext context = new MDSContext();
        context.setWorkerThreadManager(manager);
        manager.setName("workers");
        manager.setMDSContext(context);
        manager.setWrkerThraedMngrConfig(config);
        manager.init();
        assertEquals(MDSServiceState.STOPED, get("A").getMDSServiceState());
        manager.preStart();
        assertEquals(MDSServiceState.STARTING, get("A").getMDSServiceState());
        manager.start();
        manager.postStart();
    }

    @Test
    public void lifecycleRunsTasksOnEachPoolsOwnExecutors() throws Exception {
        assertEquals(MDSServiceState.STARTED, get("A").getMDSServiceState());
        assertEquals(MDSServiceState.STARTED, manager.getMDSServiceState());
        // The core size comes from workerPoolSize: "2" gives 2 for A and "5" gives 5 for B.
        assertEquals(2, ((ThreadPoolExecutor) get("A").getWorker()).getCorePoolSize());
        assertEquals(5, ((ThreadPoolExecutor) get("B").getWorker()).getCorePoolSize());
        assertEquals("done", get("A").getWorker().submit(() -> "done").get());
        assertEquals("cached", get("B").getCachedWorker().submit(() -> "cached").get());

        manager.preStop();
        manager.stop();
        manager.postStop();
        assertEquals(MDSServiceState.STOPED, get("B").getMDSServiceState());
        assertEquals(MDSServiceState.STOPED, manager.getMDSServiceState());
    }

    @Test
    public void startAndStopByName() throws Exception {
        // Stopping A shuts down its executor and leaves B STARTED; starting A by name then gives
        // an executor that runs tasks again.
        manager.stop("A");
        assertEquals(MDSServiceState.STOPED, get("A").getMDSServiceState());
        assertTrue(get("A").getWorker().isShutdown());
        assertEquals(MDSServiceState.STARTED, get("B").getMDSServiceState());
        manager.start("A");
        assertEquals(MDSServiceState.STARTED, get("A").getMDSServiceState());
        assertEquals("again", get("A").getWorker().submit(() -> "again").get());
    }

    @Test
    public void sizingChangeDropsThePoolAndPreStartBuildsItAgain() throws Exception {
        WorkerPool old = get("A");
        // Changing workerPoolSize on the live config at once removes A from the manager and shuts
        // down its old executor; only preStart builds a new WorkerPool, here in STARTING with core
        // size 3.
        poolA.setAttribute("workerPoolSize", "3");
        assertNull(get("A"));
        assertTrue(old.getWorker().isShutdown());
        manager.preStart();
        assertNotSame(old, get("A"));
        assertEquals(MDSServiceState.STARTING, get("A").getMDSServiceState());
        assertEquals(3, ((ThreadPoolExecutor) get("A").getWorker()).getCorePoolSize());
    }

    @Test
    public void removedElementStopsAndRemovesThePool() throws Exception {
        // register runs again before the removal; the asserts below show A's config entry is still
        // the same object and A's pool stays in place.
        manager.register();
        WorkerPool b = get("B");
        // Removing B's config stops the old B object, which reports STOPED, and getService no
        // longer finds it.
        config.removeWorkerPoolConfig("B");
        assertNull(get("B"));
        assertEquals(MDSServiceState.STOPED, b.getMDSServiceState());
        assertSame(poolA, config.getWorkerPoolConfigMap().get("A"));
        assertNotNull(get("A"));
    }

    @Test
    public void unknownPoolName() {
        try {
            // An unknown name makes start throw ServiceException with exactly this message; stop
            // also throws for an unknown name.
            manager.start("nope");
            fail();
        } catch (ServiceException expected) {
            assertEquals("Not found worker pool with name : nope", expected.getMessage());
        }
        try {
            manager.stop("nope");
            fail();
        } catch (ServiceException expected) {
        }
    }
}
