/*
 * Captures System.out to check Logger's level filtering and the banner and trace output of
 * Version.
 */
package com.weldelin.mds.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldelin.mds.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConsoleOutputTest {

    /**
     * Swaps System.out for a buffer while run executes and restores it in finally, so a failing
     * run still leaves standard output in place.
     */
    private String capture(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void loggerLevelHidesLowerMessages() {
        String out = capture(() -> Logger.main(new String[0]));
        // At the level in force only Logger.main's WARN and ERROR lines show; "\r" is removed so
        // the check also holds with Windows line endings.
        assertEquals("WARN: warn\nERROR: error\n", out.replace("\r", ""));
        Logger.setLevel("debug");
        assertTrue(capture(() -> Logger.debug("x")).contains("DEBUG: x"));
    }

    @Test
    public void versionBannerAndTrace() {
        // The level is static and may still be debug from the other test, so this test sets info
        // itself.
        Logger.setLevel("info");
        assertTrue(capture(() -> Version.main(new String[0])).contains("Micro version: 2"));
        assertTrue(capture(() -> Version.main(new String[] {"-trace"})).contains("[Common API Details]"));
    }
}
