/*
 * Turns endpoint and task property maps into Jira REST calls. Each method builds its URL through
 * UrlFactory from the endpoint's base URL, adds query parameters or a JSON body, and passes the
 * request to RestClient with a response handler that shapes the return value. Writes serialise
 * request model objects with Jackson and wrap serialisation or encoding errors in exceptions. A
 * status update takes two calls in a fixed order. getTransitionId first fetches the issue's
 * transitions and matches the requested name, and only then is the transition posted, with an
 * optional resolution and comment.
 */
package com.ca.cdd.jiracloud.utils;

import com.ca.cdd.jiracloud.exceptions.InvalidInputException;
import com.ca.cdd.jiracloud.exceptions.JiraCloudException;
import com.ca.cdd.jiracloud.model.Field;
import com.ca.cdd.jiracloud.model.Project;
import com.ca.cdd.jiracloud.model.Projects;
import com.ca.cdd.jiracloud.model.User;
import com.ca.cdd.jiracloud.model.Version;
import com.ca.cdd.jiracloud.model.issue.Add;
import com.ca.cdd.jiracloud.model.issue.AddIssueCommentRequest;
import com.ca.cdd.jiracloud.model.issue.Comment;
import com.ca.cdd.jiracloud.model.issue.CommentBody;
import com.ca.cdd.jiracloud.model.issue.Content;
import com.ca.cdd.jiracloud.model.issue.FieldsUpdate;
import com.ca.cdd.jiracloud.model.issue.GetIssuesResponse;
import com.ca.cdd.jiracloud.model.issue.GetTransitionsResponse;
import com.ca.cdd.jiracloud.model.issue.Issue;
import com.ca.cdd.jiracloud.model.issue.IssueType;
import com.ca.cdd.jiracloud.model.issue.IssueUpdateStatusRequest;
import com.ca.cdd.jiracloud.model.issue.Priority;
import com.ca.cdd.jiracloud.model.issue.Resolution;
import com.ca.cdd.jiracloud.model.issue.RoleVisibility;
import com.ca.cdd.jiracloud.model.issue.Transition;
import com.ca.cdd.jiracloud.model.issue.Update;
import com.ca.cdd.jiracloud.responsehandler.AddIssueCommentResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.ConnectivityTestResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.FieldsResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.GetIssuesResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.IssueResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.IssueTypeResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.PriorityResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.ProjectResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.ProjectRolesResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.ProjectsResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.ResolutionResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.SearchUserResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.TransitionResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.UpdateIssueStatusResponseHandler;
import com.ca.cdd.jiracloud.responsehandler.VersionResponseHandler;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraRestUtil {

    private static final Logger LOG = LoggerFactory.getLogger(JiraRestUtil.class);

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private JiraRestUtil() {

    }

    /**
     * Builds a map holding only the Authorization header, "Basic " followed by the Base64 of
     * "username:password" taken from the endpoint properties.
     */
    public static Map<String, String> getHeaders(Map<String, String> endpointProperties) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + getEncodedCredentials(endpointProperties.get(Constants.USERNAME), endpointProperties.get(Constants.PASSWORD)));
        return headers;
    }

    /**
     * A null username or password turns into the text "null" in the joined pair, because string
     * concatenation renders null that way; e.g. "user" and "pw" are encoded as the UTF-8 bytes of
     * "user:pw".
     */
    public static String getEncodedCredentials(String username, String password) {
        String credentials = username + ":" + password;
        return Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Checks connectivity by fetching the current user at the configured base URL; the boolean
     * comes from ConnectivityTestResponseHandler.
     */
    public static boolean executeTestConnectivity(Map<String, String> endpointProperties) {
        String baseUrl = endpointProperties.get(Constants.URL);
        String connectivityTestUrl = UrlFactory.buildGetCurrentUserUrl(baseUrl);
        return RestClient.executeGet(connectivityTestUrl, endpointProperties, Collections.emptyMap(), new ConnectivityTestResponseHandler());
    }

    /**
     * The filter and limit go into the URL through UrlFactory, so no extra query parameters are
     * passed.
     */
    public static Projects getProjects(Map<String, String> endpointProperties, String filter, int maxResult) {
        String getProjectUrl = UrlFactory.buildGetProjectsUrl(endpointProperties.get(Constants.URL), filter, maxResult);
        LOG.info("Get Projects..");
        return RestClient.executeGet(getProjectUrl, endpointProperties, Collections.emptyMap(), new ProjectsResponseHandler());
    }

    public static Project getProjectDetailsByKey(Map<String, String> endpointProperties, String key) {
        String getProjectUrl = UrlFactory.buildGetProjectIdOrKeyUrl(endpointProperties.get(Constants.URL), key);
        LOG.info("Get Projects details by key..");
        return RestClient.executeGet(getProjectUrl, endpointProperties, Collections.emptyMap(), new ProjectResponseHandler());
    }

    /**
     * Whatever is passed as key is sent as the projectId query parameter; the URL itself carries
     * no project.
     */
    public static List<IssueType> getIssueTypes(Map<String, String> endpointProperties, String key) {
        String getIssueTypeUrl = UrlFactory.buildGetIssueTypesUrl(endpointProperties.get(Constants.URL));
        LOG.info("Get Issue..");
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put(Constants.PROJECT_ID, key);
        return RestClient.executeGet(getIssueTypeUrl, endpointProperties, requestParams, new IssueTypeResponseHandler());
    }

    /**
     * The project object goes to the URL builder, and its name is used only for logging.
     */
    public static List<Field> getFieldsUnderInputProjectAndIssueType(Map<String, String> endpointProperties, Project project, String issueType){
        String getFieldsUrl = UrlFactory.buildGetFieldsUrl(endpointProperties.get(Constants.URL), project, issueType);
        LOG.info("Getting Fields under Project: [{}] and IssueType: [{}]...", project.getName(), issueType);
        return RestClient.executeGet(getFieldsUrl, endpointProperties, Collections.emptyMap(), new FieldsResponseHandler());
    }

    public static List<Version> getVersions(Map<String, String> endpointProperties, String projectId) {
        String getVersionsUrl = UrlFactory.buildGetVersionsUrl(endpointProperties.get(Constants.URL), projectId);
        LOG.info("Get Versions..");
        return RestClient.executeGet(getVersionsUrl, endpointProperties, Collections.emptyMap(), new VersionResponseHandler());
    }

    public static List<Priority> getPriorities(Map<String, String> endpointProperties) {
        String getPriorityUrl = UrlFactory.buildGetPriorityUrl(endpointProperties.get(Constants.URL));
        LOG.info("Get Priority..");
        return RestClient.executeGet(getPriorityUrl, endpointProperties, Collections.emptyMap(), new PriorityResponseHandler());
    }

    /**
     * Sends the search text and a single project key as the query and projectKeys parameters.
     */
    public static List<User> searchUsersAssignableToProject(Map<String, String> endpointProperties , String projectKey, String query) {
        String searchUsersUrl = UrlFactory.buildSearchUsersAssignableToProjectUrl(endpointProperties.get(Constants.URL));
        LOG.info("Searching users assignable to project: [{}]..", projectKey);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(Constants.QUERY, query);
        queryParams.put(Constants.PROJECT_KEYS, projectKey);
        return RestClient.executeGet(searchUsersUrl, endpointProperties, queryParams, new SearchUserResponseHandler());
    }

    /**
     * Takes an already-serialised JSON body and posts it as a UTF-8 application/json entity; an
     * encoding failure surfaces as InvalidInputException, not JiraCloudException.
     */
    public static Issue createIssue(Map<String, String> endpointProperties, String requestBody) {
        String createIssueUrl = UrlFactory.buildCreateIssueUrl(endpointProperties.get(Constants.URL));
        LOG.info("Start Create Issue workflow..");
        LOG.debug("Create Issue Request Body: [{}]", requestBody);
        StringEntity entity = null;
        try {
            entity = new StringEntity(requestBody, "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.error("An error occurred while trying to set request body. Error is: [{}].", e.getMessage(), e);
            throw new InvalidInputException(String.format("Failed to parse run data generation request body: [%s]", e.getMessage()));
        }
        return RestClient.executePost(createIssueUrl, endpointProperties,
                entity, new IssueResponseHandler());
    }

    /**
     * Runs a JQL search that returns at most 100 issues from offset startAt, each carrying only
     * the listed fields; reading further results means calling again with startAt advanced by 100,
     * e.g. 0, 100, 200.
     */
    public static GetIssuesResponse getIssues(Map<String, String> endpointProperties, String jqlString, int startAt) {
        String url = UrlFactory.buildSearchIssueUrl(endpointProperties.get(Constants.URL));
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("jql", jqlString);
        // Limiting the fields keeps each page small; issues returned here lack every field not
        // named in this list.
        queryParams.put("fields", "id,key,issuetype,summary,status,parent,resolutiondate");
        queryParams.put(Constants.START_AT, String.valueOf(startAt));
        queryParams.put("maxResults", String.valueOf(Constants.MAX_RESULT_VAL));
        return RestClient.executeGet(url, endpointProperties, queryParams, new GetIssuesResponseHandler());
    }

    public static Issue getIssueDetails(Map<String, String> endpointProperties, String issueKey) {
        String url = UrlFactory.buildGetIssueDetailsUrl(endpointProperties.get(Constants.URL), issueKey);
        return RestClient.executeGet(url, endpointProperties, Collections.emptyMap(), new IssueResponseHandler());
    }

    public static GetTransitionsResponse getIssueTransitions(Map<String, String> endpointProperties, String issueKey) {
        String url = UrlFactory.buildTransitionsUrl(endpointProperties.get(Constants.URL), issueKey);
        return RestClient.executeGet(url, endpointProperties, Collections.emptyMap(), new TransitionResponseHandler());
    }

    public static List<Resolution> getResolutions(Map<String, String> endpointProperties) {
        String url = UrlFactory.buildResolutionUrl(endpointProperties.get(Constants.URL));
        return RestClient.executeGet(url, endpointProperties, Collections.emptyMap(), new ResolutionResponseHandler());
    }

    /**
     * Returns the project's roles as a string map shaped by ProjectRolesResponseHandler.
     */
    public static Map<String, String> getProjectRoles(Map<String, String> endpointProperties, String projectKey) {
        String url = UrlFactory.buildProjectRolesUrl(endpointProperties.get(Constants.URL), projectKey);
        return RestClient.executeGet(url, endpointProperties, Collections.emptyMap(), new ProjectRolesResponseHandler());
    }

    /**
     * Resolves the transition id first, which throws when the requested transition is unknown, so
     * no POST is sent for an invalid transition. The same transitions URL used for that lookup is
     * then the POST target.
     */
    public static void updateIssueStatus(Map<String, String> endpointProperties, Map<String, String> taskProperties) {
        int transitionId = getTransitionId(endpointProperties, taskProperties);
        String issueKey = taskProperties.get(Constants.ISSUE_KEY);
        String url = UrlFactory.buildTransitionsUrl(endpointProperties.get(Constants.URL), issueKey);
        String requestJson = prepareUpdateIssueStatusRequestBody(taskProperties, transitionId);
        if(StringUtils.isNotBlank(requestJson)) {
            StringEntity entity = null;
            try {
                entity = new StringEntity(requestJson, "application/json", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                String errString = String.format("An error occurred while trying to create a StringEntity for update issue: [%s]. Error is: [%s]",
                        issueKey , e.getMessage());
                LOG.error(errString);
                throw new JiraCloudException(errString);
            }
            RestClient.executePost(url, endpointProperties, entity, new UpdateIssueStatusResponseHandler());
        }
    }

    /**
     * Posts a comment to the issue named by the issueKey task property, with the body built from
     * the comment and role task properties.
     */
    public static void addIssueComment(Map<String, String> endpointProperties, Map<String, String> taskProperties) {
        String issueKey = taskProperties.get(Constants.ISSUE_KEY);
        String url = UrlFactory.buildAddCommentUrl(endpointProperties.get(Constants.URL), issueKey);
        String requestJson = prepareAddIssueCommentRequestBody(taskProperties);
        if(StringUtils.isNotBlank(requestJson)) {
            StringEntity entity = null;
            try {
                entity = new StringEntity(requestJson, "application/json", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                String errString = String.format("An error occurred while trying to create a StringEntity for add issue comment: [%s]. Error is: [%s]",
                        issueKey , e.getMessage());
                LOG.error(errString);
                throw new JiraCloudException(errString);
            }
            RestClient.executePost(url, endpointProperties, entity, new AddIssueCommentResponseHandler());
        }
    }

    /**
     * The comment text is wrapped in the document structure from prepareAddCommentBody. Visibility
     * is set only for a non-blank role, as type "role" with the role name as value; otherwise it
     * stays unset on the request.
     */
    private static String prepareAddIssueCommentRequestBody(Map<String, String> taskProperties) {
        AddIssueCommentRequest request = new AddIssueCommentRequest();
        CommentBody body = prepareAddCommentBody(taskProperties.get(Constants.COMMENT_KEY));
        request.setBody(body);
        String role = taskProperties.get(Constants.ROLE_KEY);
        if(StringUtils.isNotBlank(role)) {
            RoleVisibility roleVisibility = new RoleVisibility(Constants.ROLE_KEY);
            roleVisibility.setValue(role);
            request.setVisibility(roleVisibility);
        }

        try {
            String requestJson =  new ObjectMapper().writeValueAsString(request);
            LOG.debug("AddIssueCommentRequest JSON String: [{}].", requestJson);
            return requestJson;
        } catch (JsonProcessingException e) {
            String errString = String.format("An error occurred while trying to convert AddIssueCommentRequest to String. Error is: [%s].",
                    e.getMessage());
            LOG.error(errString);
            throw new JiraCloudException(errString);
        }

    }

    /**
     * Builds the transition request. Its transition always holds the resolved id, its fields hold
     * a resolution only when one is given, and its update holds a comment only for non-blank
     * comment text. The comment sits as a one-element list whose single entry adds the formatted
     * body.
     */
    private static String prepareUpdateIssueStatusRequestBody(Map<String, String> taskProperties, int transitionId) {
        IssueUpdateStatusRequest request = new IssueUpdateStatusRequest();
        String resolutionValue = taskProperties.get(Constants.RESOLUTION_KEY);
        if (StringUtils.isNotBlank(resolutionValue)) {
            FieldsUpdate fieldsUpdate = new FieldsUpdate();
            Resolution resolution = new Resolution();
            resolution.setName(resolutionValue);
            fieldsUpdate.setResolution(resolution);
            request.setFields(fieldsUpdate);
        }
        Transition transition = new Transition();
        transition.setId(transitionId);
        request.setTransition(transition);
        String commentText = taskProperties.get(Constants.COMMENT_KEY);
        if(StringUtils.isNotBlank(commentText)) {
            Update update = new Update();
            List<Comment> comments = new ArrayList<>();
            Comment comment = new Comment();
            Add add = new Add();
            CommentBody body = prepareAddCommentBody(commentText);
            add.setBody(body);
            comment.setAdd(add);
            comments.add(comment);
            update.setComment(comments);
            request.setUpdate(update);
        }

        try {
            String requestJson =  new ObjectMapper().writeValueAsString(request);
            LOG.debug("IssueUpdateStatusRequest JSON String: [{}].", requestJson);
            return requestJson;
        } catch (JsonProcessingException e) {
            String errString = String.format("An error occurred while trying to convert IssueUpdateStatusRequest to String. Error is: [%s].",
                    e.getMessage());
            LOG.error(errString);
            throw new JiraCloudException(errString);
        }
    }

    /**
     * Nests the text as a doc holding one paragraph holding one text node, so the whole comment,
     * line breaks included, goes into a single text node.
     */
    private static CommentBody prepareAddCommentBody(String commentText) {
        CommentBody body = new CommentBody(1);
        body.setType("doc");
        List<Content> contents = new ArrayList<>();
        Content content = new Content();
        content.setType("paragraph");
        List<Content> subContents = new ArrayList<>();
        Content subContent= new Content();
        subContent.setType("text");
        subContent.setText(commentText);
        subContents.add(subContent);
        content.setContent(subContents);
        contents.add(content);
        body.setContent(contents);
        return body;
    }

    /**
     * Matches the requested transition name without regard to case, e.g. "done" matches "Done",
     * and returns the first match. Transitions without a name are skipped. A null requested name
     * matches nothing because equalsIgnoreCase(null) is false, so it ends in the "does not exist"
     * exception like any unknown name.
     */
    private static int getTransitionId(Map<String, String> endpointProperties, Map<String, String> taskProperties) {
        String issueKey = taskProperties.get(Constants.ISSUE_KEY);
        GetTransitionsResponse response = getIssueTransitions(endpointProperties, issueKey );
        if(null == response) {
            String errorMsg = String.format("No transitions found for issue: [%s].", issueKey);
            LOG.error(errorMsg);
            throw new JiraCloudException(errorMsg);
        }

        String transitionSelected =  taskProperties.get(Constants.TRANSITION_KEY);
        for (Transition transition : response.getTransitions()) {
            if(null != transition.getName() && transition.getName().equalsIgnoreCase(transitionSelected)) {
                int transitionId = transition.getId();
                LOG.debug("Transiiton Id for [{}] found: [{}].", transitionSelected, transitionId);
                return transitionId;
            }
        }
        String errorMsg = String.format("Transition: [%s] does not exist for issue: [%s].",transitionSelected, issueKey);
        LOG.error(errorMsg);
        throw new JiraCloudException(errorMsg);
    }

    /**
     * Parses the response with the same handler as getIssueTypes, so the project's statuses come
     * back as IssueType entries.
     */
    public static List<IssueType> getAllStatusesForProject(Map<String, String> endpointProperties, String projectIdOrKey) {
        String getStatusesUrl = UrlFactory.buildGetAllStatusesUrl(endpointProperties.get(Constants.URL), projectIdOrKey);
        LOG.info("Get Project's Statuses..");
        return RestClient.executeGet(getStatusesUrl, endpointProperties, Collections.emptyMap(), new IssueTypeResponseHandler());
    }
}
