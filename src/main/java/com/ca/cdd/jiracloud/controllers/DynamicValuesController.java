/*
 * Serves lists of dynamic values (projects, issue types, priorities, transitions, resolutions,
 * required statuses, issue keys and roles) over JSON POST endpoints under dynamic-values. Every
 * endpoint takes the same three inputs: the posted input body, a filter and a max_results count.
 * It passes them untouched to the matching method of one shared service, which does all lookup and
 * filtering, and returns that service's output as it is.
 */
package com.ca.cdd.jiracloud.controllers;

import com.ca.cdd.jiracloud.services.DynamicValuesService;
import com.ca.cdd.jiracloud.services.impl.DynamicValuesServiceImpl;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("dynamic-values")
public class DynamicValuesController {

    /**
     * Static, so a single service created at class load serves every request on every endpoint of
     * this controller.
     */
    private static final DynamicValuesService dynamicValuesService = new DynamicValuesServiceImpl();

    @POST
    @Path("/projects")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput, @DefaultValue("") @QueryParam("filter") String filter, @QueryParam("max_results") int maxResult){
        return dynamicValuesService.getProjects(dynamicValuesInput, filter, maxResult);
    }

    @POST
    @Path("/types")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getIssueTypes(DynamicValuesInput dynamicValuesInput, @DefaultValue("") @QueryParam("filter") String filter, @QueryParam("max_results") int maxResult){
        return dynamicValuesService.getIssueTypes(dynamicValuesInput, filter, maxResult);
    }

    @POST
    @Path("/priority")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getPriority(DynamicValuesInput dynamicValuesInput, @DefaultValue("") @QueryParam("filter") String filter, @QueryParam("max_results") int maxResult){
        return dynamicValuesService.getPriority(dynamicValuesInput, filter, maxResult);
    }

    @POST
    @Path("/transitions")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getIssueTransitions(DynamicValuesInput dynamicValuesInput, @DefaultValue("") @QueryParam("filter") String filter, @QueryParam("max_results") int maxResult){
        return dynamicValuesService.getIssueTransitions(dynamicValuesInput, filter, maxResult);
    }

    @POST
    @Path("/resolutions")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getResolution(DynamicValuesInput dynamicValuesInput, @DefaultValue("") @QueryParam("filter") String filter, @QueryParam("max_results") int maxResult){
        return dynamicValuesService.getResolution(dynamicValuesInput, filter, maxResult);
    }

    @POST
    @Path("/required-statuses")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getRequiredStatuses(DynamicValuesInput dynamicValuesInput, @DefaultValue("") @QueryParam("filter") String filter, @QueryParam("max_results") int maxResult){
        return dynamicValuesService.getRequiredStatuses(dynamicValuesInput, filter, maxResult);
    }

    /**
     * The path here is issueKeys in camel case, unlike hyphenated paths such as required-statuses,
     * so clients must use exactly this spelling.
     */
    @POST
    @Path("/issueKeys")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getIssueKeys(DynamicValuesInput dynamicValuesInput, @DefaultValue("") @QueryParam("filter") String filter, @QueryParam("max_results") int maxResult){
        return dynamicValuesService.getIssueKeys(dynamicValuesInput, filter, maxResult);
    }

    @POST
    @Path("/roles")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public DynamicValuesOutput getProjectRoles(DynamicValuesInput dynamicValuesInput, @DefaultValue("") @QueryParam("filter") String filter, @QueryParam("max_results") int maxResult){
        return dynamicValuesService.getProjectRoles(dynamicValuesInput, filter, maxResult);
    }
}
