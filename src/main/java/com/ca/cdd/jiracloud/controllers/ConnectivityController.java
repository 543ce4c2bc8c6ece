/*
 * Exposes one JSON POST endpoint, connectivity-tests/connect, that passes the posted connectivity
 * input to a shared service and returns its result unchanged, with no checks of its own.
 */
package com.ca.cdd.jiracloud.controllers;

import com.ca.cdd.jiracloud.services.ConnectivityService;
import com.ca.cdd.jiracloud.services.impl.ConnectivityServiceImpl;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("connectivity-tests")
public class ConnectivityController {

    /**
     * Static, so a single service instance is built at class load and shared by every request.
     */
    private static final ConnectivityService connectivityService = new ConnectivityServiceImpl();

    @POST
    @Path("connect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ConnectivityResult connectivityTest(ConnectivityInput connectivityInput) {
        return connectivityService.testConnectivity(connectivityInput);
    }
}
