/*
 * Plain holder of four strings, filled through its setters without checks. AdapterQueueTest
 * expects "1.10.2.ACC" to give service "1", source "1.10", category "2" and subject "ACC", so a
 * source can itself contain a dot.
 */
package com.weldelin.mds.core.source;

/**
 * A subscription request split out of a subject by SourceRequestFactory.
 */
public class SourceRequest {

    private String service;
    private String source;
    private String category;
    private String subject;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
