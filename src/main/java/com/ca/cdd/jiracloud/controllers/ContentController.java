/*
 * Serves content-source lookups over two JSON POST endpoints that both delegate to one shared
 * content service. The contents endpoint uses the embed query parameter to decide whether parent
 * items are wanted, while contents/parents always calls a separate service method. Any exception
 * from the service propagates to the framework.
 */
package com.ca.cdd.jiracloud.controllers;

import com.ca.cdd.jiracloud.services.ContentService;
import com.ca.cdd.jiracloud.services.impl.ContentServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalContentSourceInput;
import com.ca.rp.plugins.dto.model.ExternalContentSourceResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

@Path("/content-source")
public class ContentController {

    private static final ContentService contentService = new ContentServiceImpl();

    @POST
    @Path("contents")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalContentSourceResponse getContent(@QueryParam("embed") String embed, ExternalContentSourceInput externalContentSourceInput)
            throws Exception {
        // Only the value parent-content-items, in any letter case, turns parents on:
        // embed=Parent-Content-Items gives true, while a missing, blank or other value gives
        // false.
        boolean fetchParents = (StringUtils.isNotBlank(embed) && embed.equalsIgnoreCase("parent-content-items"));
        return contentService.getContentItems(externalContentSourceInput, fetchParents);
    }

    @POST
    @Path("contents/parents")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalContentSourceResponse getContentWithParents(ExternalContentSourceInput externalContentSourceInput) throws Exception {
        return contentService.getContentWithParents(externalContentSourceInput);
    }

}
