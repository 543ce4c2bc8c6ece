/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

import java.util.Map;

/**
 * What the host sends to read a content source: the endpoint, the source's properties and the
 * context handed back from the previous call.
 */
public class ExternalContentSourceInput {

    private Map<String, String> endPointProperties;
    private Map<String, String> contentSourceProperties;
    private Map<String, String> executionContext;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, String> getContentSourceProperties() {
        return contentSourceProperties;
    }

    public void setContentSourceProperties(Map<String, String> contentSourceProperties) {
        this.contentSourceProperties = contentSourceProperties;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(Map<String, String> executionContext) {
        this.executionContext = executionContext;
    }
}
