/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

import java.util.Map;

/**
 * What the host sends to test an endpoint: the endpoint's properties.
 */
public class ConnectivityInput {

    private Map<String, String> endPointProperties;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }
}
