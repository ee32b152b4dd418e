package com.weldelin.framework.rv;

import com.tibco.tibrv.Tibrv;
import com.weldelin.framework.rv.exception.RVServiceException;
import com.weldelin.framework.rv.exception.ServiceInitialisationException;
import com.weldelin.framework.rv.exception.ServiceNotFoundException;
import com.weldelin.framework.rv.exception.ServiceStartingException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the maker's RV framework, which is not part of this code: only what MDSRequesterRV
 * calls. It reads nothing from the rvconfig file; its services reach the RV side of the MDS server
 * stand-in on 127.0.0.1, port from the setting rvport (default 7500).
 */
public class RVFrameworkManager {

    private static final RVFrameworkManager instance = new RVFrameworkManager();

    private final Map<String, RVService> services = new HashMap<String, RVService>();
    private boolean initialised;
    private boolean started;
    private int port;

    public static RVFrameworkManager getInstance() {
        return instance;
    }

    public synchronized void init(String rvconfig) throws RVServiceException {
        if (!Tibrv.isValid()) {
            throw new RVServiceException("Rendezvous is not open");
        }
        port = Integer.getInteger("rvport", 7500);
        initialised = true;
    }

    /** Fails when init has not run or nothing answers on the RV port. */
    public synchronized void start() throws ServiceInitialisationException, ServiceStartingException {
        if (!initialised) {
            throw new ServiceInitialisationException("The RV framework is not initialised");
        }
        try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
            started = true;
        } catch (IOException ex) {
            throw new ServiceStartingException("No RV daemon on port " + port + ": " + ex);
        }
    }

    public synchronized boolean getStartStatus() {
        return started;
    }

    public synchronized RVService getService(String name) throws ServiceNotFoundException {
        if (name == null) {
            throw new ServiceNotFoundException("No RV service name given");
        }
        return services.computeIfAbsent(name, n -> new RVService(this, port));
    }

    /** Ends the listeners of every service. */
    public synchronized void stop() {
        started = false;
        for (RVService service : services.values()) {
            service.close();
        }
        services.clear();
    }
}
