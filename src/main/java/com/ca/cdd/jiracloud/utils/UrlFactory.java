/*
 * Builds Jira REST v3 URLs by joining a normalized base URL, the /rest/api/3 prefix, and resource
 * path pieces defined as constants. Most builders use the JAX-RS UriBuilder and convert its
 * IllegalArgumentException into InvalidInputException after logging. buildIssueBrowsUrl instead
 * uses Apache's URIBuilder and throws JiraCloudException. buildGetFieldsUrl first resolves an
 * issue-type name to its id within the given Project.
 */
package com.ca.cdd.jiracloud.utils;

import com.ca.cdd.jiracloud.exceptions.InvalidInputException;
import com.ca.cdd.jiracloud.exceptions.JiraCloudException;
import com.ca.cdd.jiracloud.model.Project;
import com.ca.cdd.jiracloud.model.issue.IssueType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlFactory {
	
	/**
	 * The resource constants are relative path pieces and are always appended after JIRA_API,
	 * never used on their own.
	 */
	public static final String CURRENT_USER = "myself";
	
	public static final String PROJECT_SEARCH = "project/search";
	
	public static final String ISSUE_TYPE = "issuetype/project";

	/**
	 * The leading slash is harmless, because UriBuilder.path joins pieces with a single separator.
	 */
	public static final String JIRA_API = "/rest/api/3";
	
	public static final String ISSUE = "issue";
	
	public static final String PROJECT = "project";
	
	public static final String CREATE_META = "createmeta";
	
	public static final String ISSUE_TYPES = "issuetypes";
	
	public static final String STATUSES = "statuses";
	
	public static final String SEARCH_ISSUE = "search";
	
	public static final String VERSIONS = "versions";
	
	public static final String PRIORITY = "priority";
	
	public static final String USERS_ASSIGNABLE_TO_PROJECTS = "user/assignable/multiProjectSearch";
	
	public static final String TRANSITION = "transitions";
	
	public static final String RESOLUTION = "resolution";
	
	public static final String COMMENT = "comment";
	
	public static final String ROLE = "role";
	
	private static final Logger logger = LoggerFactory.getLogger(UrlFactory.class);

	/**
	 * Produces base, /rest/api/3, project/search, followed by query and maxResults as query
	 * parameters. Passing a null filter to queryParam raises IllegalArgumentException, which is
	 * rethrown as InvalidInputException.
	 */
	static String buildGetProjectsUrl(final String url, final String filter, final int maxResult) {
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
				path(JIRA_API).
				path(PROJECT_SEARCH).
				queryParam("query", filter).
				queryParam("maxResults", maxResult).
				build().toString();
		} catch(IllegalArgumentException e){
			logger.error("Failed to build Get Project url due to = '{}'", e.getMessage());
			throw new InvalidInputException(e.getMessage());
		}
	}
	
	/**
	 * key is added as a path template, so a null key, or one containing braces such as "{x}",
	 * makes UriBuilder throw IllegalArgumentException, which becomes InvalidInputException.
	 */
	static String buildGetProjectIdOrKeyUrl(final String url, final String key) {
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
				path(JIRA_API).
				path(PROJECT)
				.path(key)
				.build().toString();
		} catch(IllegalArgumentException e){
			logger.error("Failed to build Get Project By Key OR ID url due to = '{}'", e.getMessage());
			throw new InvalidInputException(e.getMessage());
		}
	}
	
	/**
	 * Takes only the base URL, so every call for the same base yields the same path.
	 */
	static String buildGetIssueTypesUrl(final String url) {
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
				path(JIRA_API).
				path(ISSUE_TYPE)
				.build().toString();
		} catch(IllegalArgumentException e){
			logger.error("Failed to build Get Issue Type url due to = '{}'", e.getMessage());
			throw new InvalidInputException(e.getMessage());
		}
	}
	
	/**
	 * The issue-type id is resolved before the URL is built, so an unknown name fails with
	 * InvalidInputException even if the base URL is valid. The path reads
	 * issue/createmeta/{projectId}/issuetypes/{issueTypeId}.
	 */
	static String buildGetFieldsUrl(final String url, final Project project, final String issueType) {
		String projectId = String.valueOf(project.getId());
		String issueTypeId = getIssueTypeId(project.getIssueTypes(), issueType);
		final String apiUrl = normalizeApiUrl(url);
		
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(ISSUE).
					path(CREATE_META).
					path(projectId).
					path(ISSUE_TYPES).
					path(issueTypeId).
					build().toString();
		} catch(IllegalArgumentException e){
			String errorMsg = String.format("Failed to build Get Fields url under Project: [%s] and IssueType: [%s]. Error is: [%s].", 
					project.getName(),
					issueType,
					e.getMessage());
			logger.error(errorMsg, e);
			throw new InvalidInputException(errorMsg);
		}
	}
	
	/**
	 * Matches names case-insensitively and returns the id of the first match, so "bug" matches an
	 * entry named "Bug". A null or empty list and a name with no match both throw
	 * InvalidInputException, and a null issueType throws NullPointerException.
	 */
	private static String getIssueTypeId(final List<IssueType> issueTypes, final String issueType) {
		if(CollectionUtils.isEmpty(issueTypes)){
			throw new InvalidInputException("No issue types found under project specified...");
		}
		
		for(IssueType issue: issueTypes){
			if(issueType.equalsIgnoreCase(issue.getName())){
				return String.valueOf(issue.getId());
			}
		}
		
		throw new InvalidInputException("No matching Issue type Id found under specified project for issuetype: " + issueType);
	}
	
	/**
	 * projectId is added as its own path piece after project and before versions.
	 */
	static String buildGetVersionsUrl(final String url, final String projectId) {
		final String apiUrl = normalizeApiUrl(url);
		
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(PROJECT).
					path(projectId).
					path(VERSIONS).
					build().toString();
		} catch(IllegalArgumentException e){
			logger.error("Failed to build Get Versions url due to = '{}'", e.getMessage());
			throw new InvalidInputException(e.getMessage());
		}
	}
	
	/**
	 * Creating an issue is a POST to the issue collection, so no key is added.
	 */
	static String buildCreateIssueUrl(final String url){
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(ISSUE)
					.build().toString();
		} catch(IllegalArgumentException e){
			logger.error("Failed to build Create Issue url due to = '{}'", e.getMessage());
			throw new InvalidInputException(e.getMessage());
		}
	}
	
	/**
	 * The search endpoint takes its query elsewhere; this builds only the bare path.
	 */
	public static String buildSearchIssueUrl(final String url) {
		final String apiUrl = normalizeApiUrl(url);
		try {
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(SEARCH_ISSUE)
					.build().toString();
		} catch (IllegalArgumentException e) {
			logger.error("An error occurred while trying to build search Issue url. Error is: [{}].", e.getMessage(), e);
			throw new InvalidInputException(e.getMessage());
		}
	}
	
	static String buildGetPriorityUrl(final String url){
		final String apiUrl = normalizeApiUrl(url);
		
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(PRIORITY)
					.build().toString();
		} catch(IllegalArgumentException e){
			logger.error("Failed to build Get Priority url due to = '{}'", e.getMessage());
			throw new InvalidInputException(e.getMessage());
		}
	}
	
	/**
	 * Accepts either the numeric id or the key, because it is inserted as a single path piece
	 * between project and statuses.
	 */
	static String buildGetAllStatusesUrl(final String url, final String projectIdOrKey){
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(PROJECT).path(projectIdOrKey).
					path(STATUSES)
					.build().toString();
		} catch(IllegalArgumentException e){
			logger.error("Failed to build Get Priority url due to = '{}'", e.getMessage());
			throw new InvalidInputException(e.getMessage());
		}
	}
	
	/**
	 * Points at myself, the endpoint for the user whose credentials are sent.
	 */
	public static String buildGetCurrentUserUrl(final String url){
		final String apiUrl = normalizeApiUrl(url);
			try{
				return UriBuilder.fromPath(apiUrl).
						path(JIRA_API).
						path(CURRENT_USER)
						.build().toString();
			} catch(IllegalArgumentException e){
			logger.error("Failed to build get current users url due to = '{}'", e.getMessage());
			throw new InvalidInputException(e.getMessage());
		}
	}
	
	/**
	 * The multi-project search path is one constant, so the project list must be passed as query
	 * parameters when the request is built.
	 */
	static String buildSearchUsersAssignableToProjectUrl(final String url){
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API)
					.path(USERS_ASSIGNABLE_TO_PROJECTS)
					.build().toString();
		} catch(IllegalArgumentException e){
			logger.error("Failed to build Search Users assignable to projects url due to = '{}'", e.getMessage());
			throw new InvalidInputException(e.getMessage());
		}
	}

	/**
	 * Keeps only the scheme, host and port of selfURI and drops its path and query, so any API
	 * link on the same site gives the same base. A missing port is -1, which URIBuilder treats as
	 * no port.
	 */
	public static String buildIssueBrowsUrl(final String selfURI, final String issueKey){
		String issueUrl = "";
		try {
			URI build = new URIBuilder(selfURI).build();
			final String hostName = build.getHost();
			final int port = build.getPort();
			final String scheme = build.getScheme();

			URIBuilder builder = new URIBuilder();
			builder.setScheme(scheme);
			builder.setHost(hostName);
			builder.setPort(port);
			// The browse path is relative to the host root, replacing the whole path from selfURI.
			builder.setPath("browse/" + issueKey);
			issueUrl = builder.build().toString();

		} catch (IllegalArgumentException | URISyntaxException e) {
			logger.error("Unable to form Created Issue URI", e.getMessage());
			throw new JiraCloudException(e.getMessage());
		}

		return issueUrl;
	}
	
	public static String normalizeApiUrl(final String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Because the key is concatenated into a plain string, a null key produces the literal piece
     * issue/null rather than an exception.
     */
    public static String buildGetIssueDetailsUrl(final String url, final String issueKey) {
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(ISSUE + "/" + issueKey).
					build().toString();
		} catch(IllegalArgumentException e){
			logger.error("An error occurred while trying to build get issue details url. Error is: [{}].", e.getMessage(), e);
			throw new InvalidInputException(e.getMessage());
		}
    }

    /**
     * Combines issue, key and transitions in one string, so a key containing "/" adds extra path
     * levels.
     */
    public static String buildTransitionsUrl(final String url, final String issueKey) {
        final String apiUrl = normalizeApiUrl(url);
        try{
            return UriBuilder.fromPath(apiUrl).
                    path(JIRA_API).
                    path(ISSUE + "/" + issueKey + "/" + TRANSITION).
                    build().toString();
        } catch(IllegalArgumentException e){
            logger.error("An error occurred while trying to build get transition url. Error is: [{}].", e.getMessage(), e);
            throw new InvalidInputException(e.getMessage());
        }
	}

	/**
	 * The resolution list is site-wide, so only the base URL is needed.
	 */
	public static String buildResolutionUrl(final String url) {
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(RESOLUTION).
					build().toString();
		} catch(IllegalArgumentException e){
			logger.error("An error occurred while trying to build get resolution url. Error is: [{}].", e.getMessage(), e);
			throw new InvalidInputException(e.getMessage());
		}
	}

	/**
	 * Yields project/{projectKey}/role, built by concatenation the same way as the issue URLs.
	 */
	public static String buildProjectRolesUrl(final String url, final String projectKey) {
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(PROJECT + "/" + projectKey + "/" + ROLE).
					build().toString();
		} catch(IllegalArgumentException e){
			logger.error("An error occurred while trying to build get project roles url. Error is: [{}].", e.getMessage(), e);
			throw new InvalidInputException(e.getMessage());
		}
	}

	/**
	 * Yields issue/{issueKey}/comment, the path an issue comment is posted to.
	 */
	public static String buildAddCommentUrl(final String url, final String issueKey) {
		final String apiUrl = normalizeApiUrl(url);
		try{
			return UriBuilder.fromPath(apiUrl).
					path(JIRA_API).
					path(ISSUE + "/" + issueKey + "/" + COMMENT).
					build().toString();
		} catch(IllegalArgumentException e){
			logger.error("An error occurred while trying to build add issue comment url. Error is: [{}].", e.getMessage(), e);
			throw new InvalidInputException(e.getMessage());
		}
	}
}
