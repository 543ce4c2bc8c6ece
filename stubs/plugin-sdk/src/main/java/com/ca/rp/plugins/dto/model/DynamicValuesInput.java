/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

import java.util.Map;

/**
 * What the host sends for a list of values: the endpoint and the values already chosen in the
 * form, by property name.
 */
public class DynamicValuesInput {

    private Map<String, String> endPointProperties;
    private Map<String, SerializablePair> pluginServiceContext;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, SerializablePair> getPluginServiceContext() {
        return pluginServiceContext;
    }

    public void setPluginServiceContext(Map<String, SerializablePair> pluginServiceContext) {
        this.pluginServiceContext = pluginServiceContext;
    }
}
