/*
 * Checks that data given to a source adapter's onDataRecieved, or a context given to a storage
 * adapter's storeData, comes out in processData on a worker thread. It also checks that a stop and
 * restart leaves exactly the configured number of worker threads, and that a source whose message
 * format has no process flow cannot start. Last, it pins how SourceRequestFactory splits numeric
 * and named subjects. The nested classes do only what these checks need: the controller keeps a
 * flow map, and each adapter puts what processData receives into a blocking queue that the test
 * polls.
 */
package com.weldelin.mds.core.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.weldelin.mds.config.MessageControllerConfig;
import com.weldelin.mds.config.SourceAdapterConfig;
import com.weldelin.mds.config.StorageAdapterConfig;
import com.weldelin.mds.core.MDSContext;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.message.processor.MessageController;
import com.weldelin.mds.core.message.processor.MessageProcess;
import com.weldelin.mds.core.service.ServiceException;
import com.weldelin.mds.core.source.spi.BaseSourceAdapter;
import com.weldelin.mds.core.storage.spi.BaseStorageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AdapterQueueTest {

    /**
     * Keeps only the process flow map; the other members do nothing, and getName always gives
     * "controller".
     */
    static class Controller implements MessageController {
        Map<String, List<MessageProcess>> flows = new HashMap<String, List<MessageProcess>>();

        public void setMDSContext(MDSContext mDSContext) {
        }

        public String getName() {
            return "controller";
        }

        public void setName(String name) {
        }

        public void init() {
        }

        public void processMessage(MessageContext messageContext, Map message, List<MessageProcess> mssgProcLst) {
        }

        public void setProcessFlowMap(Map<String, List<MessageProcess>> processFlowMap) {
            flows = processFlowMap;
        }

        public Map<String, List<MessageProcess>> getProcessFlowMap() {
            return flows;
        }

        public void setMessageControllerConfig(MessageControllerConfig messageControllerConfig) {
        }
    }

    static class Source extends BaseSourceAdapter {
        final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

        Source(String format) {
            // Start fails when the controller's flow map has no entry for this format, as the XML
            // test shows.
            processFlowMessageFormat = format;
        }

        /**
         * The queue is unbounded, so offer never blocks the worker that calls processData.
         */
        public void processData(Object data) {
            received.offer(data);
        }

        public SourceState getSourceState() {
            return SourceState.CONNECTED;
        }

        public void setSourceState(SourceState sourceState) {
        }

        public String getSourceId() {
            return getName();
        }

        public Map getUnSubscribeRequestMap() {
            return null;
        }

        public Map getSubscribeRequestMap() {
            return null;
        }

        public void register() {
        }

        public void unRegister() {
        }

        public void update(Observable o, Object arg) {
        }
    }

    static class Storage extends BaseStorageAdapter {
        final BlockingQueue<MessageContext> received = new LinkedBlockingQueue<MessageContext>();

        public void processData(MessageContext messageContext) {
            received.offer(messageContext);
        }

        public Object requestData(Object request) {
            return null;
        }

        public void register() {
        }

        public void unRegister() {
        }

        public void update(Observable o, Object arg) {
        }
    }

    /**
     * Gives the source a fresh context whose controller has a flow only for "FAST", two
     * dispatchers and an empty config, then runs init.
     */
    private Source source(String format) throws Exception {
        Controller controller = new Controller();
        controller.getProcessFlowMap().put("FAST", new ArrayList<MessageProcess>());
        MDSContext context = new MDSContext();
        context.setMessageController(controller);
        Source source = new Source(format);
        source.setName("feed");
        source.setMDSContext(context);
        source.setSourceAdapterConfig(new SourceAdapterConfig());
        source.setDispatchers(2);
        source.init();
        return source;
    }

    /** The live threads whose name starts with prefix, once no more than expected are left or 5 s have passed. */
    private static int workers(String prefix, int expected) throws InterruptedException {
        // Counts live threads every 100 ms, up to 51 counts or about five seconds, and returns as
        // soon as the count drops to expected. After the last try it returns the count anyway, so
        // the assertion reports it.
        for (int tries = 0;; tries++) {
            int count = 0;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                count += thread.getName().startsWith(prefix) ? 1 : 0;
            }
            if (count <= expected || tries == 50) {
                return count;
            }
            Thread.sleep(100);
        }
    }

    @Test
    public void queuedSourceDataReachesProcessData() throws Exception {
        Source source = source("FAST");
        source.preStart();
        source.start();
        source.postStart();
        byte[] data = {1, 2, 3};
        // assertSame below shows the worker passes on the same array object the source received.
        source.onDataRecieved(data);
        assertSame(data, source.received.poll(5, TimeUnit.SECONDS));
        source.stop();
        // a restart replaces the workers that waited on the empty queue
        source.preStart();
        source.start();
        // With two dispatchers, exactly two workers named after the source must remain once the
        // old ones have exited.
        assertEquals(2, workers("SourceAdapter[feed]Worker", 2));
        source.stop();
    }

    @Test
    public void sourceWithoutProcessFlowFailsToStart() throws Exception {
        try {
            // init succeeds with the XML format; start is where the missing flow is reported.
            source("XML").start();
            fail();
        } catch (ServiceException expected) {
            assertEquals("No ProcessList found for processFlowMessageFormat :XML", expected.getMessage());
        }
    }

    @Test
    public void storedContextsReachProcessData() throws Exception {
        StorageAdapterConfig config = new StorageAdapterConfig();
        // The storage adapter is expected to take its dispatcher count from this attribute, while
        // the source is given it through setDispatchers.
        config.setAttribute("dispatchers", "2");
        Storage storage = new Storage();
        storage.setName("store");
        storage.setStorageAdapterConfig(config);
        storage.init();
        storage.preStart();
        storage.start();
        storage.postStart();
        MessageContext context = new MessageContext();
        storage.storeData(context);
        assertSame(context, storage.received.poll(5, TimeUnit.SECONDS));
        storage.stop();
        // Restarted without preStart, the storage adapter is still expected to run two workers.
        storage.start();
        assertEquals(2, workers("StorageAdapter[store]Worker", 2));
        storage.stop();
    }

    @Test
    public void subscriptionRequestLayouts() {
        // In the numeric layout, the source is the first two parts and the category the third.
        SourceRequest numeric = SourceRequestFactory.getSubscriptionRequest("1.10.2.ACC");
        assertEquals("1", numeric.getService());
        assertEquals("1.10", numeric.getSource());
        assertEquals("2", numeric.getCategory());
        assertEquals("ACC", numeric.getSubject());

        // In the named layout, the service is the first two parts. Without a fifth part the
        // category is "FEED", and a fifth part such as "MBP" becomes the category.
        SourceRequest named = SourceRequestFactory.getSubscriptionRequest("MDS.MKT.NSE.ACC");
        assertEquals("MDS.MKT", named.getService());
        assertEquals("NSE", named.getSource());
        assertEquals("ACC", named.getSubject());
        assertEquals("FEED", named.getCategory());
        assertEquals("MBP", SourceRequestFactory.getSubscriptionRequest("MDS.MKT.NSE.ACC.MBP").getCategory());

        try {
            // A named subject of only three parts is expected to throw
            // ArrayIndexOutOfBoundsException.
            SourceRequestFactory.getSubscriptionRequest("MDS.MKT.NSE");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
