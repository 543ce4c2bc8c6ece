package com.ca.cdd.jiracloud.services.impl;

import com.ca.cdd.jiracloud.services.ConnectivityService;
import com.ca.cdd.jiracloud.utils.JiraRestUtil;
import com.ca.cdd.jiracloud.utils.Utils;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link ConnectivityService}. Keeps no state, as the controller shares one
 * instance between requests.
 */
public class ConnectivityServiceImpl implements ConnectivityService {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectivityServiceImpl.class);

    /**
     * Any failure, an invalid endpoint included, is answered as a failed result carrying the
     * exception's message rather than thrown.
     */
    @Override
    public ConnectivityResult testConnectivity(ConnectivityInput connectivityInput) {
        try {
            Map<String, String> endpointProperties = connectivityInput.getEndPointProperties();
            Utils.validateEndpoint(endpointProperties);
            boolean connected = JiraRestUtil.executeTestConnectivity(endpointProperties);
            LOG.info("Connectivity test result: [{}].", connected);
            return new ConnectivityResult(connected, null);
        } catch (Exception e) {
            LOG.error("Connectivity test failed due to [{}]", e.getMessage(), e);
            return new ConnectivityResult(false, e.getMessage());
        }
    }
}
