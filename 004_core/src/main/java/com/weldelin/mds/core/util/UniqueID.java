package com.weldelin.mds.core.util;

import java.util.concurrent.atomic.AtomicLong;

public class UniqueID {

    private static String prefix = null;


    /** A timer type unique ID */
    static long current = System.currentTimeMillis();

    /** A atomic event id variable */
    static AtomicLong eventId = new AtomicLong(1);

    /**
     * Get unique ID based on timer, ensuring that only one object will be
     * assigned the current timer.
     * @return unique long value
     */
    public static synchronized long get() {
        return current++;
    }

    /**
     * This is used to get an ID to mark a MDS event to differentiate it from
     * other events.
     * @return A string based unique ID assigned to send messages.
     */
    public static String getEventId() {
        return prefix + eventId.getAndIncrement();
    }

    /**
     * Set the prefix to be put for event id.
     * @param prefix A prefix string
     */
    public static void setPrefix(String prefix) {
        UniqueID.prefix = prefix;
    }
}
