package com.ca.cdd.jiracloud.services;

import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

/**
 * Tests whether a Jira Cloud endpoint can be reached with its credentials.
 */
public interface ConnectivityService {

    ConnectivityResult testConnectivity(ConnectivityInput connectivityInput);
}
