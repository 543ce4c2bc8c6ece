/*
 * Answers dynamic-value lookups for a plug-in by querying Jira Cloud through JiraRestUtil and
 * turning the results into SerializablePair lists wrapped in DynamicValuesOutput. Each public
 * method checks the endpoint properties and reads any selected project, issue or issue type from
 * the plug-in service context. It then calls one or more REST helpers, applies an optional filter
 * and hands the list to buildDynamicValuesResponse. getIssueKeys builds a JQL query and pages
 * through its results, stopping once DEFAULT_MAX_ITEMS matches are collected.
 */
package com.ca.cdd.jiracloud.services.impl;

import com.ca.cdd.jiracloud.exceptions.JiraCloudException;
import com.ca.cdd.jiracloud.model.Project;
import com.ca.cdd.jiracloud.model.Projects;
import com.ca.cdd.jiracloud.model.issue.GetIssuesResponse;
import com.ca.cdd.jiracloud.model.issue.GetTransitionsResponse;
import com.ca.cdd.jiracloud.model.issue.Issue;
import com.ca.cdd.jiracloud.model.issue.IssueType;
import com.ca.cdd.jiracloud.model.issue.Priority;
import com.ca.cdd.jiracloud.model.issue.Resolution;
import com.ca.cdd.jiracloud.model.issue.Transition;
import com.ca.cdd.jiracloud.services.DynamicValuesService;
import com.ca.cdd.jiracloud.utils.Constants;
import com.ca.cdd.jiracloud.utils.JiraRestUtil;
import com.ca.cdd.jiracloud.utils.Utils;
import com.ca.cdd.plugins.shared.utils.PropertyUtils;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link DynamicValuesService}
 */
public class DynamicValuesServiceImpl implements DynamicValuesService {

    private static final Logger LOG = LoggerFactory.getLogger(DynamicValuesServiceImpl.class);
    
    /**
     * Read once when the class loads; if the property is not a valid integer, parseInt throws
     * during class initialization and no method of this class can run.
     */
    private static final int DEFAULT_MAX_ITEMS = Integer.parseInt(PropertyUtils.getInstance().getProperty("cdd.plugins.max_items_in_dynamic_result"));

    @Override
    public DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput, String filter, int size)
    {
        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();
        Utils.validateEndpoint(endpointProperties);
        // With validateContext false this only requires non-empty endpoint properties; the plug-in
        // service context is not checked.
        validateDynamicValuesInput(dynamicValuesInput, false);
        
        Projects projects = JiraRestUtil.getProjects(endpointProperties, filter, size);
        
        List<SerializablePair> projectIdsNames = new ArrayList<>();
        for (Project project : projects.getValues()) {
            // Each pair holds the project id and key, so the key is the shown label. Filtering and
            // size limiting were already applied by the REST call, not here.
            projectIdsNames.add(new SerializablePair(project.getId(), project.getKey()));
        }

        return buildDynamicValuesResponse(projectIdsNames);
    }

    @Override
    public DynamicValuesOutput getIssueTypes(DynamicValuesInput dynamicValuesInput, String filter, int size)
    {
        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();
        Map<String, SerializablePair> pluginServiceContext = dynamicValuesInput.getPluginServiceContext();

        Utils.validateEndpoint(endpointProperties);
        // getProjectKey returns the id stored in the context pair when present; otherwise it looks
        // the project up by the pair's value and returns that project's id.
        String projectKey = getProjectKey(pluginServiceContext, endpointProperties);
        if(projectKey != null && !StringUtils.isEmpty(projectKey)) {
        	List<IssueType> issueTypes = JiraRestUtil.getIssueTypes(endpointProperties, projectKey);

        	// removeIf returns true only when a matching entry (case-insensitive on the name) was
        	// removed, so the debug line is logged only in that case.
        	if (issueTypes.removeIf(it -> (Constants.ISSUE_TYPE_SUBTASK.equalsIgnoreCase(it.getName())))) {
        		LOG.debug("Issue Type {} removed from Issue Type list", Constants.ISSUE_TYPE_SUBTASK);
        	}
        	LOG.debug("Issue Types: {}", issueTypes.stream().map(i -> i.getId() + ":" + i.getName()).collect(Collectors.toList()));

        	List<SerializablePair> values = new ArrayList<>();
        	for (IssueType issueType : issueTypes) {
        		// Filtering is a case-sensitive substring test on the name, and a null or empty
        		// filter keeps every entry; for example filter "Bug" keeps "Bug" but drops "bug".
        		if (!StringUtils.isEmpty(filter)  && !issueType.getName().contains(filter)) continue;
        		values.add(new SerializablePair(issueType.getId(), issueType.getName()));
        	}

        	return buildDynamicValuesResponse(values);   		
        }
        else {
        	// getProjectKey throws the same message when the context has no projectKey entry, so a
        	// missing and an empty project give the same error.
        	throw new RuntimeException("Project is empty");
        }
    }

    @Override
    public DynamicValuesOutput getPriority(DynamicValuesInput dynamicValuesInput, String filter, int size)
    {
        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        Utils.validateEndpoint(endpointProperties);
        validateDynamicValuesInput(dynamicValuesInput, false);
        
        // Only endpoint properties are sent, so the list is not narrowed by any project or issue
        // selected in the context.
        List<Priority> priorities = JiraRestUtil.getPriorities(endpointProperties);
        LOG.debug("Priorities: {}", priorities);

        List<SerializablePair> values = new ArrayList<>();
        for (Priority priority : priorities) {
        	if(!StringUtils.isEmpty(filter) && !priority.getName().contains(filter)) continue;
            values.add(new SerializablePair(priority.getId(), priority.getName()));
        }

        return buildDynamicValuesResponse(values);  
    }

    @Override
    public DynamicValuesOutput getIssueTransitions(DynamicValuesInput dynamicValuesInput, String filter, int size)
    {
        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();

        Utils.validateEndpoint(endpointProperties);
        
        // A missing context entry comes back as "", so the isBlank check below covers both a
        // missing and a blank issue key.
        String issueKey = getSelectedValueFromContext(dynamicValuesInput.getPluginServiceContext(), "issueKey");
        if (StringUtils.isBlank(issueKey)) {
            throw new JiraCloudException("Issue Key can't be empty!");
        }
        
        GetTransitionsResponse transitionsResponse = JiraRestUtil.getIssueTransitions(endpointProperties, issueKey);
        LOG.debug("Transitions: {}", transitionsResponse);

        List<SerializablePair> values = new ArrayList<>();
        for (Transition transition : transitionsResponse.getTransitions()) {
        	if(!StringUtils.isEmpty(filter) && !transition.getName().contains(filter)) continue;
            // The transition id is parsed to an Integer, so a non-numeric id throws
            // NumberFormatException; the other methods pass ids on as returned.
            values.add(new SerializablePair(Integer.valueOf(transition.getId()), transition.getName()));
        }
        
        return buildDynamicValuesResponse(values);
    }

    @Override
    public DynamicValuesOutput getResolution(DynamicValuesInput dynamicValuesInput, String filter, int size)
    {
        Map<String, String> endpointProperties = dynamicValuesInput.getEndPointProperties();
        
        Utils.validateEndpoint(endpointProperties); 
        List<Resolution> resolutions = JiraRestUtil.getResolutions(endpointProperties);
        LOG.debug("Resolutions: {}", resolutions);

        List<SerializablePair> values = new ArrayList<>();
        for (Resolution resolution : resolutions) {
        	if(!StringUtils.isEmpty(filter) && !resolution.getName().contains(filter)) continue;
            values.add(new SerializablePair(resolution.getId(), resolution.getName()));
        }
        
        return buildDynamicValuesResponse(values);  
    }

    @Override
    public DynamicValuesOutput getRequiredStatuses(DynamicValuesInput in, String filter, int size) {

        validateDynamicValuesInput(in, false);

        Map<String, String> endpointProperties = in.getEndPointProperties();
        Map<String, SerializablePair> pluginServiceContext = in.getPluginServiceContext();

        Utils.validateEndpoint(endpointProperties);

        // The entry is looked up under "issueId", but its value (not its key) is read below and
        // sent to getIssueDetails as the issue key.
        SerializablePair pair = pluginServiceContext.get("issueId");
        if (pair == null) {
            throw new RuntimeException("Issue ID or Key is not provided.");
        }

        // The cast throws ClassCastException if the pair's value is not a String.
        String issueKey = (String) pair.getValue();

        Issue issue = JiraRestUtil.getIssueDetails(endpointProperties, issueKey);
        // Utils.getIssuePossibleStatuses derives status names from the fetched issue; each name is
        // used both as the pair's id and as its label.
        List<String> validStatuses = Utils.getIssuePossibleStatuses(endpointProperties, issue);

        List<SerializablePair> values = new ArrayList<>();
        for (String status : validStatuses) {
            if(!StringUtils.isEmpty(filter) && !status.contains(filter)) continue;
            values.add(new SerializablePair(status, status));
        }

        return buildDynamicValuesResponse(values);  
    }

    @Override
    public DynamicValuesOutput getIssueKeys(DynamicValuesInput in, String filter, int size) {

        Map<String, String> endpointProperties = in.getEndPointProperties();

        Utils.validateEndpoint(endpointProperties);

        String projectKey = getSelectedValueFromContext(in.getPluginServiceContext(), "projectKey");
        if (StringUtils.isBlank(projectKey)) {
            throw new JiraCloudException("Project Key can't be empty!");
        }

        // The key is escaped and wrapped in double quotes; for example a key AB"C yields project =
        // "AB\"C" followed by a trailing space that separates it from the next clause.
        String jql = String.format("project = \"%s\" ", escapeJql(projectKey));

        String issueType = getSelectedValueFromContext(in.getPluginServiceContext(), "issueType");    
        if (StringUtils.isNotBlank(issueType)) {
        	// The issue type clause is added only when a non-blank type is selected, so without
        	// one every issue in the project is queried.
        	jql = jql + String.format("AND issuetype in (\"%s\") ", escapeJql(issueType));
        }
        // Sorting by key gives a fixed order across the offset-based page requests below, so pages
        // neither overlap nor skip issues while the data is unchanged.
        jql = jql + "ORDER BY key ASC";

        LOG.debug("JQL triggered: [{}]", jql);
        
        List<SerializablePair> values = new ArrayList<>();
        
        // This counts every issue processed, matched or not, and doubles as the start offset for
        // each page request.
        int currentIssuesCount = 0;
        GetIssuesResponse issuesResponse = JiraRestUtil.getIssues(endpointProperties, jql, currentIssuesCount);
        
        // The total reported by the first response is the loop bound for all later pages.
        int totalIssues = issuesResponse.getTotal();
        
        LOG.debug("Total [{}] issues found.", totalIssues);
        
        // An empty first page returns an empty result at once, without any further requests.
        if(issuesResponse.getIssues().isEmpty()) {
            return buildEmptyDynamicValuesResponse();
        }

        for (Issue issue : issuesResponse.getIssues()) {
            currentIssuesCount++;
            // Unlike the other lookups, the filter here is case-insensitive: filter "ab" matches
            // key "AB-12".
            if (StringUtils.isEmpty(filter) || issue.getKey().toLowerCase().contains(filter.toLowerCase())) {
                values.add(new SerializablePair(issue.getId(), issue.getKey()));
            }
            // Pairs are added one at a time, so equality is reached exactly when the cap is hit
            // and the method returns without reading more issues.
            if (values.size() == DEFAULT_MAX_ITEMS) {
            	return buildDynamicValuesResponse(values);                	
            }
        }
        
        // When the reported total is at most DEFAULT_MAX_ITEMS, no further pages are requested and
        // the first page's matches are returned.
        if(totalIssues <= DEFAULT_MAX_ITEMS) {
        	return buildDynamicValuesResponse(values);
        }

        // Pages are fetched until the processed count reaches the total reported by the first
        // response, or until a page comes back empty because issues were deleted or moved since.
        while(totalIssues > currentIssuesCount) {
        	LOG.debug("Fething next [{}] issues as total issues: [{}] are more than processed issues: [{}].", Constants.MAX_RESULT_VAL, totalIssues, currentIssuesCount);
        	// The offset is the number of issues processed so far; for example, if the first page
        	// held 50 issues, this request starts at 50.
        	issuesResponse = JiraRestUtil.getIssues(endpointProperties, jql, currentIssuesCount);
            if (issuesResponse.getIssues().isEmpty()) {
                break;
            }
            for (Issue issue : issuesResponse.getIssues()) {
                currentIssuesCount++;
                if (StringUtils.isEmpty(filter) || issue.getKey().toLowerCase().contains(filter.toLowerCase())) {
                    values.add(new SerializablePair(issue.getId(), issue.getKey()));
                }    
                if (values.size() == DEFAULT_MAX_ITEMS) {
                	return buildDynamicValuesResponse(values);                	
                }
            }
        }

        return buildDynamicValuesResponse(values);
    }

    @Override
    public DynamicValuesOutput getProjectRoles(DynamicValuesInput in, String filter, int size) {

        Map<String, String> endpointProperties = in.getEndPointProperties();
        
        Utils.validateEndpoint(endpointProperties);

        String issueKey = getSelectedValueFromContext(in.getPluginServiceContext(), "issueKey");
        
        if (StringUtils.isBlank(issueKey)) {
            throw new JiraCloudException("Issue Key can't be empty!");
        }
        
        // The issue is fetched only to learn its project, whose key the role lookup needs.
        Issue issue = JiraRestUtil.getIssueDetails(endpointProperties, issueKey);

        String projectKey = "";
        // projectKey stays "" if the issue, its fields or its project is null, which leads to the
        // error thrown below.
        if (null != issue && null != issue.getFields() && null != issue.getFields().getProject()) {
        	projectKey = issue.getFields().getProject().getKey();
        	LOG.debug("Issue [{}] -> Project key: [{}].", issueKey, projectKey);
        }
        
        if (StringUtils.isBlank(projectKey)) {
            String errStr = String.format("No project key found for the specified issue key: [%s]", issueKey);
            LOG.error(errStr);
            throw new JiraCloudException(errStr);
        }

        // Role names are the map keys; the map values are not used, and each name becomes both the
        // pair's id and its label in the map's iteration order.
        Map<String, String> projectRoles = JiraRestUtil.getProjectRoles(endpointProperties, projectKey);

        List<SerializablePair> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : projectRoles.entrySet()) {
            // The filter is case-insensitive here, matching on the lowercased role name.
            if (!StringUtils.isEmpty(filter) && !entry.getKey().toLowerCase().contains(filter.toLowerCase())) {
                continue;
            }
            values.add(new SerializablePair(entry.getKey(), entry.getKey()));
        }

        return buildDynamicValuesResponse(values);
    }

    /**
     * Builds up response with zero results to display as indicator to user
     */
    private DynamicValuesOutput buildEmptyDynamicValuesResponse() {

        DynamicValuesOutput output = new DynamicValuesOutput();
        output.setNumOfResults(0);
        // Collections.emptyList() is immutable, so callers cannot add entries to this output's
        // value list.
        output.setValues(Collections.emptyList());
        LOG.info("Returning empty response...");
        return output;
    }
    
    
    /**
     * Prepares response to display as indicator to user
     */
    private DynamicValuesOutput buildDynamicValuesResponse(List<SerializablePair> values) {

        DynamicValuesOutput output = new DynamicValuesOutput();
        // The count is taken from the list at build time and the same list is stored, so both
        // reflect the same entries.
        output.setNumOfResults(values.size());
        output.setValues(values);
        LOG.info("Returning [{}] items...", values.size());
        return output;
    }

    /**
     * Throws when the context has no projectKey entry. Both parts of the pair are cast to String,
     * and a non-empty pair key is returned as the project id without a REST call.
     */
    private String getProjectKey(Map<String, SerializablePair> pluginServiceContext, Map<String, String> endpointProperties){
        SerializablePair projectKey = pluginServiceContext.get("projectKey");
        if (projectKey == null) {
            throw new RuntimeException("Project is empty");
        }
        String prjId = (String) projectKey.getKey();
        String prjKey = (String) projectKey.getValue();

        if (StringUtils.isNotEmpty(prjId)) {
            return prjId;
        }
        else {
            Project prj = JiraRestUtil.getProjectDetailsByKey(endpointProperties, prjKey);

            // Only the fetched project's id is returned, converted with String.valueOf.
            return String.valueOf(prj.getId());
        }
    }
    
    /**
     * Returns the pair's value, not its key, and "" when the entry is absent, so callers need only
     * a blank check.
     */
    private String getSelectedValueFromContext(Map<String, SerializablePair> pluginServiceContext, String propertyKey) {
        SerializablePair valuePair = pluginServiceContext.get(propertyKey);

        if (null == valuePair) {
            return "";
        }
        return (String) valuePair.getValue();
    }

    /**
     * Escapes a value for use inside a double-quoted JQL string literal
     */
    private static String escapeJql(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; for example a\"b becomes a\\\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Endpoint properties must be non-empty; the plug-in service context is checked only when
     * validateContext is true.
     */
    private void validateDynamicValuesInput(DynamicValuesInput in, boolean validateContext) {
        Map<String, String> endpointProperties = in.getEndPointProperties();
        if (MapUtils.isEmpty(endpointProperties)) {
            throw new RuntimeException("Endpoint properties must be provided");
        }

        Map<String, SerializablePair> pluginServiceContext = in.getPluginServiceContext();
        if (validateContext && MapUtils.isEmpty(pluginServiceContext)) {
            throw new RuntimeException("Plug-in service context must be provided");
        }

    }

}
