package com.weldelin.mds.config;

/**
 * Config element of the same name; its users read only what ConfigElement gives.
 */
public class SourceAdapterConfig extends ConfigElement {
}
