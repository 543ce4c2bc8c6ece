/*
 * Runs task actions on issues through JSON POST endpoints under /task: creating an issue, fetching
 * its details, changing its status, adding a comment and checking status. Each endpoint reads the
 * action query parameter and calls one shared issue service only when the action is execute,
 * compared ignoring case. The details endpoint alone also accepts stop, and any other or missing
 * action raises IllegalArgumentException. Service exceptions pass straight to the framework.
 */
package com.ca.cdd.jiracloud.controllers;

import com.ca.cdd.jiracloud.services.IssueService;
import com.ca.cdd.jiracloud.services.impl.IssueServiceImpl;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/task")
public class IssueController {

    /**
     * Serves both as this endpoint's path and as part of the path string handed to the service, so
     * the two stay in step when it changes.
     */
    private static final String GET_JIRA_ISSUE = "/get-jira-issue";
    private static final IssueService issueService = new IssueServiceImpl();

    @POST
    @Path("create-issue")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult create(@QueryParam("action") String action, ExternalTaskInputs taskInputs)
            throws Exception {
        // A null action is handled here: equalsIgnoreCase on the literal returns false instead of
        // throwing, so a null action reaches the invalid-action error.
        if ("execute".equalsIgnoreCase(action))
            return issueService.create(taskInputs);
        else
            throw new IllegalArgumentException("Action is invalid.");
    }

    @POST
    @Path(GET_JIRA_ISSUE)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult getIssueDetails(@QueryParam("action") String action, ExternalTaskInputs taskInputs) throws Exception {
        if ("execute".equalsIgnoreCase(action)) {
            // The service receives api/task/get-jira-issue, which is this endpoint's path with the
            // api/task prefix added.
            return issueService.getIssueDetails(taskInputs, "api/task" + GET_JIRA_ISSUE);
        } else if ("stop".equalsIgnoreCase(action)) {
            // A stop action is answered at once with a stopped result built from the request's
            // execution context, and the service is not called.
            return ExternalTaskResult.createResponseForStopped(50, "STOPPED", "STOPPED", taskInputs.getExecutionContext());
        }
        else
            throw new IllegalArgumentException("Action is invalid.");
    }

    @POST
    @Path("update-issue-status")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult updateIssueStatus(@QueryParam("action") String action, ExternalTaskInputs taskInputs)
            throws Exception {
        if ("execute".equalsIgnoreCase(action))
            return issueService.updateIssueStatus(taskInputs);
        else
            throw new IllegalArgumentException("Action is invalid.");
    }

    @POST
    @Path("add-issue-comment")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult addIssueComment(@QueryParam("action") String action, ExternalTaskInputs taskInputs)
            throws Exception {
        if ("execute".equalsIgnoreCase(action))
            return issueService.addIssueComment(taskInputs);
        else
            throw new IllegalArgumentException("Action is invalid.");
    }

    @POST
    @Path("check-status")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ExternalTaskResult checkStatus(@QueryParam("action") String action, ExternalTaskInputs taskInputs)
            throws Exception {

        if ("execute".equalsIgnoreCase(action))
            return issueService.checkStatus(taskInputs);
        else
            throw new IllegalArgumentException("Action is invalid.");
    }
}
