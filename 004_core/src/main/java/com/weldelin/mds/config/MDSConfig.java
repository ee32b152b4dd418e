package com.weldelin.mds.config;

/**
 * The application's config, held by MDSContext.
 */
public class MDSConfig {
}
