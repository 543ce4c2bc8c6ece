/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

import java.util.List;
import java.util.Map;

/**
 * One batch of content items, with the context the host hands back on its next call.
 */
public class ExternalContentSourceResponse {

    private List<ExternalContent> contentItems;
    private Map<String, String> executionContext;

    public ExternalContentSourceResponse() {
    }

    public ExternalContentSourceResponse(List<ExternalContent> contentItems, Map<String, String> executionContext) {
        this.contentItems = contentItems;
        this.executionContext = executionContext;
    }

    public List<ExternalContent> getContentItems() {
        return contentItems;
    }

    public void setContentItems(List<ExternalContent> contentItems) {
        this.contentItems = contentItems;
    }

    public Map<String, String> getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(Map<String, String> executionContext) {
        this.executionContext = executionContext;
    }
}
