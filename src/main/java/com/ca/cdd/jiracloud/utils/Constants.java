/*
 * Collects the string keys, request parameter names, field names and numeric defaults that the
 * plugin's classes look up by name. Endpoint settings such as URL and credentials, task settings
 * such as issue key, transition and comment, and paging and timeout defaults all share this one
 * table, so a key changed here changes what every reader of that map entry expects.
 */
package com.ca.cdd.jiracloud.utils;

public class Constants {

	/**
	 * A private constructor stops instantiation, since the class holds only static constants.
	 */
	private Constants() {

	}

	public static final String FILTER_KEY = "filter";
	public static final String MAX_RESULTS = "max_results";
	/**
	 * URL, USERNAME and PASSWORD are keys into the endpoint property map; JiraRestUtil joins the
	 * last two into the Basic Authorization header and builds every request URL from the first.
	 */
	public static final String URL = "url";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String TRUST_ANY_SSL_CERTIFICATE = "trustAnySSLCertificate";
	public static final String PROJECT_KEY = "projectKey";
	public static final String ISSUE_TYPE = "issueType";
	/**
	 * EPIC_NAME is the property key for the epic's name, while EPIC below is the issue type value
	 * and EPIC_NAME_FIELD is the field's display name.
	 */
	public static final String EPIC_NAME = "epicName";
	public static final String SUMMARY = "summary";
	public static final String PRIORITY = "priority";
	public static final String DUEDATE = "dueDate";
	/**
	 * Used by JiraRestUtil.getIssueTypes as the query parameter name under which the project value
	 * is sent.
	 */
	public static final String PROJECT_ID = "projectId";
	/**
	 * QUERY and PROJECT_KEYS are the two query parameter names sent when searching users
	 * assignable to a project.
	 */
	public static final String QUERY = "query";
	public static final String PROJECT_KEYS = "projectKeys";
	public static final String EPIC="Epic";
	public static final String DESCRIPTION = "description";
	public static final String EPIC_NAME_FIELD = "Epic Name";
	public static final String EMBED = "embed";
	public static final String PARENT_CONTENT_ITEMS = "parent-content-items";
	public static final String ALL_CONTENT_ITEMS_FETCHED = "allContentItmesFetched";
	/**
	 * Sent as a query parameter name in issue searches, so its text must match the parameter name
	 * the REST search accepts.
	 */
	public static final String START_AT = "startAt";
	public static final String TOTAL = "total";
	public static final String VISITED_IDS = "visitedIds";
	public static final String PARENT_IDS = "parentIds";
	public static final String PROCESSED_PARENT_IDS = "processedParentIds";
	/**
	 * Page size sent as maxResults in JiraRestUtil.getIssues, so each search call returns at most
	 * 100 issues.
	 */
	public static final int MAX_RESULT_VAL = 100;
	public static final String PARENT_ID_INDEX = "parentIdIndex";
	public static final String CONTENT_ID_INDEX = "contentIdIndex";
	public static final String PROCESSED_CONTENT_IDS = "processedContentIds";
	public static final String ADVANCED_SETTINGS = "advanced";
	public static final String FIX_VERSIONS = "fixVersions";
	public static final String ASSIGNEE = "assignee";
	public static final String REPORTER = "reporter";
	public static final String ENVIRONMENT = "environment";
	public static final String LABELS = "labels";
	public static final String CUSTOM_FIELDS = "customFields";
	public static final String ISSUE_ID = "issueId";
	public static final String REQUIRED_STATUS = "requiredStatus";
	public static final String ISSUE_KEY = "issueKey";
	public static final String SELF_URI= "selfURI";
	public static final String BROWSE= "browse";
	public static final String ISSUE_TYPE_SUBTASK = "Subtask";
	/**
	 * TRANSITION_KEY, RESOLUTION_KEY, COMMENT_KEY and ROLE_KEY are read from task properties when
	 * updating an issue's status or adding a comment; ROLE_KEY also serves as the visibility type
	 * of a role-restricted comment.
	 */
	public static final String TRANSITION_KEY = "transition";
	public static final String RESOLUTION_KEY = "resolution";
	public static final String COMMENT_KEY= "comment";
	public static final String ROLE_KEY= "role";
	/**
	 * Integer defaults for the connection and read timeouts.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT= 40;
	public static final int DEFAULT_READ_TIMEOUT= 100;
	public static final String USE_PROXY= "useProxy";
	public static final String PROXY_URL= "proxyServerUrl";
	public static final String PROXY_USERNAME= "proxyServerUsername";
	public static final String PROXY_PASSWORD= "proxyServerPassword";
	public static final String POLL_INTERVAL= "pollInterval";
	/**
	 * Stored as a String, unlike the int timeouts above, so a caller has to parse it before using
	 * it as a number.
	 */
	public static final String DEFAULT_POLL_INTERVAL= "120";

}
