/*
 * Runs Jira Cloud issue tasks for an external task runner: creating an issue, fetching an issue
 * into output parameters, changing its status, adding a comment, and polling until an issue
 * reaches a required status. Each public method validates endpoint and task properties, hands the
 * REST work to JiraRestUtil, and wraps the outcome in an ExternalTaskResult that is finished,
 * running or failed. Creation builds a typed Fields object, serializes it to JSON, then merges
 * custom-field JSON into the "fields" object. Custom field ids are recorded in the instance's
 * fieldMap, which create reads to rewrite error messages; entries accumulate across calls on the
 * same instance.
 */
package com.ca.cdd.jiracloud.services.impl;

import com.ca.cdd.jiracloud.exceptions.JiraCloudException;
import com.ca.cdd.jiracloud.model.Field;
import com.ca.cdd.jiracloud.model.Project;
import com.ca.cdd.jiracloud.model.User;
import com.ca.cdd.jiracloud.model.Version;
import com.ca.cdd.jiracloud.model.issue.Content;
import com.ca.cdd.jiracloud.model.issue.Description;
import com.ca.cdd.jiracloud.model.issue.Environment;
import com.ca.cdd.jiracloud.model.issue.Fields;
import com.ca.cdd.jiracloud.model.issue.Issue;
import com.ca.cdd.jiracloud.model.issue.IssueRequest;
import com.ca.cdd.jiracloud.model.issue.IssueType;
import com.ca.cdd.jiracloud.model.issue.Priority;
import com.ca.cdd.jiracloud.model.issue.Status;
import com.ca.cdd.jiracloud.services.IssueService;
import com.ca.cdd.jiracloud.utils.Constants;
import com.ca.cdd.jiracloud.utils.JiraProfileUtils;
import com.ca.cdd.jiracloud.utils.JiraRestUtil;
import com.ca.cdd.jiracloud.utils.UrlFactory;
import com.ca.cdd.jiracloud.utils.Utils;
import com.ca.cdd.jiracloud.utils.ValidatorUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueServiceImpl implements IssueService {

    private static final Logger LOG = LoggerFactory.getLogger(IssueServiceImpl.class);
    private static final String CUSTOM_FIELD_TYPE_TEXTAREA = "textarea";

    /**
     * Maps a Jira field id to the custom field name the user typed. bakedCustomFields fills it,
     * and create's catch block reads it so that ids in a failure message appear as those names. It
     * is instance state shared by every call on this object.
     */
    Map<String, String> fieldMap = new HashMap<>();

    /**
     * Create Issue Service
     * @param externalTaskInputs
     */
    @Override
    public ExternalTaskResult create(ExternalTaskInputs externalTaskInputs) throws IOException {

        Map<String, String> endpointProperties = externalTaskInputs.getEndPointProperties();
        Map<String, String> taskProperties = externalTaskInputs.getTaskProperties();

        LOG.info("Starting Create Issue execution...");

        Utils.validateEndpoint(endpointProperties);
        Utils.validateCreateIssueRequiredInput(taskProperties);
        LOG.info("Mandatory field validation successful...");
        try {
            // Building the body runs first and may make several REST calls (project, fields,
            // priorities, users, versions); any of them can throw before the issue is posted.
            String requestBody = prepareCreateIssueRequestParams(endpointProperties, taskProperties);
            Issue issue = JiraRestUtil.createIssue(endpointProperties, requestBody);
            LOG.info("Issue Created with details: {}", issue);
            // The finished result exposes issueId, issueKey and selfURI as output parameters for
            // later tasks.
            return createExternalTaskResult(externalTaskInputs, issue);
        } catch (Exception e) {
            String msg = e.getMessage();
            LOG.error("Create issue failed due to [{}]", msg, e);
            for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Each field id is replaced by its name as plain text; a null message stays null.
                // This applies only to exceptions raised inside the try block; validation
                // failures above it propagate instead of becoming a failure result.
                msg = StringUtils.replace(msg, key, value);
            }
            // The title is fixed; only the detail message carries the cause, with field ids
            // already swapped for names.
            return ExternalTaskResult.createResponseForFailure("The task execution failed", msg);
        }
    }

    /**
     * Get Issue service
     * @param externalTaskInputs
     */
    @Override
    public ExternalTaskResult getIssueDetails(ExternalTaskInputs externalTaskInputs, final String serviceUrl) {

        Map<String, String> endpointProperties = externalTaskInputs.getEndPointProperties();
        Map<String, String> taskProperties = externalTaskInputs.getTaskProperties();

        LOG.info("Getting issue details: [{}].", taskProperties.get("issueKey"));

        Utils.validateEndpoint(endpointProperties);
        ValidatorUtils.validateGetIssueTaskProperties(taskProperties);
        LOG.info("Validation successful..");

        // The key comes from JiraProfileUtils rather than straight from the "issueKey" property,
        // unlike updateIssueStatus and addIssueComment.
        String issueKey = JiraProfileUtils.getIssueKey(taskProperties);
        Issue issue = JiraRestUtil.getIssueDetails(endpointProperties, issueKey);
        // Rejects an issue that exists but belongs to a project other than the "projectKey" input;
        // this throws instead of returning a failure result.
        failIfIssueAndProjectMismatched(issue, taskProperties.get("projectKey"));

        final String successMessage = String.format("Details for Jira Issue Key: [%s] fetched successfully.", Utils.getIssueLink(issue.getSelf(), issue.getKey()));
        LOG.info(successMessage);

        // JiraProfileUtils decides which issue values become output parameters, using
        // outputProfile and serviceUrl.
        return createExternalTaskResult(successMessage, issueKey, issue, serviceUrl, taskProperties.get("outputProfile"));
    }

    /**
     * Every RuntimeException raised here is caught and rethrown as a JiraCloudException with a
     * wrapped message. That includes the mismatch exception itself, since it must be unchecked to
     * be thrown without a throws clause, and null pointers from a missing fields or project object
     * or a null projectKey. So a mismatch reads "An error occurred ... Error is: [Project key is
     * not aligned ...]".
     */
    private void failIfIssueAndProjectMismatched(Issue issue, String projectKey) {

        try {
            final String projectKeyFetched = issue.getFields().getProject().getKey();

            // A blank fetched key counts as a mismatch. The comparison ignores case, so input
            // "abc" is accepted for fetched "ABC".
            if (StringUtils.isBlank(projectKeyFetched) || !projectKey.equalsIgnoreCase(projectKeyFetched)) {
                throw new JiraCloudException("Project key is not aligned with the issue specified! Please check the inputs.");
            }
        } catch (RuntimeException e) {
            String errorMsg = String.format("An error occurred while trying to validate the retrieved issue details. Error is: " +
                    "[%s]", e.getMessage());
            LOG.error(errorMsg, e);
            throw new JiraCloudException(errorMsg);
        }
    }

    /**
     * Update Issue status service
     * @param taskInputs
     */
    @Override
    public ExternalTaskResult updateIssueStatus(ExternalTaskInputs taskInputs) {

        Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();
        // The key is read here only for log and result messages; JiraRestUtil gets the whole
        // taskProperties map and picks its own inputs.
        String issueKey = taskProperties.get("issueKey");

        LOG.info("Updating status of issue: [{}].", issueKey);

        Utils.validateEndpoint(endpointProperties);
        ValidatorUtils.validateUpdateIssueTaskProperties(taskProperties);
        LOG.info("Validation successful..");

        JiraRestUtil.updateIssueStatus(endpointProperties, taskProperties);
        String successMsg = String.format("Issue: [%s] has been updated.", issueKey);
        LOG.info(successMsg);
        return ExternalTaskResult.createResponseForFinished("Success", successMsg, taskInputs.getExecutionContext());
    }

    /**
     * Add issue comment service
     * @param taskInputs
     */
    @Override
    public ExternalTaskResult addIssueComment(ExternalTaskInputs taskInputs) {

        Map<String, String> endpointProperties = taskInputs.getEndPointProperties();
        Map<String, String> taskProperties = taskInputs.getTaskProperties();

        Utils.validateEndpoint(endpointProperties);
        ValidatorUtils.validateAddIssueCommentTaskProperties(taskProperties);
        LOG.info("Validation successful..");

        // Both values are read after validation and used only for messages; the comment is posted
        // from taskProperties by JiraRestUtil.
        String issueKey = taskProperties.get("issueKey");
        String commentText = taskProperties.get("comment");

        LOG.info("Add comment: [{}] to issue: [{}].", commentText, issueKey);

        JiraRestUtil.addIssueComment(endpointProperties, taskProperties);
        String successMsg = String.format("Comment: [%s] has been added to issue: [%s].", commentText, issueKey);
        LOG.info(successMsg);
        return ExternalTaskResult.createResponseForFinished("Success", successMsg, taskInputs.getExecutionContext());
    }

    /**
     * Check Issue Status service
     * @param externalTaskInputs
     */
    @Override
    public ExternalTaskResult checkStatus(ExternalTaskInputs externalTaskInputs) {

        Map<String, String> endpointProperties = externalTaskInputs.getEndPointProperties();
        Map<String, String> taskProperties = externalTaskInputs.getTaskProperties();
        // This task reads the issue from the "issueId" property, while the other tasks use
        // "issueKey".
        String issueKey = taskProperties.get("issueId");

        ExternalTaskResult output;

        // Throws if the issue or its status is missing, so a poll with no current status ends as
        // an exception, not as a failure result.
        String status = getIssueStatus(endpointProperties, issueKey);

        // This match and the legality check both ignore case. Outcomes: finished on a match,
        // running at 50% progress while the status is reachable, otherwise a failure.
        if (taskProperties.get("requiredStatus").equalsIgnoreCase(status)) {
            String msg = String.format("Status is now [%s]", status);
            LOG.info(msg);
            output = ExternalTaskResult.createResponseForFinished("Approved", msg);
        } else if (isRequestedStatusLegal(endpointProperties, taskProperties.get("requiredStatus"), issueKey)) {
            // The poll interval is parsed only on this branch, so a bad value fails only while the
            // issue is still short of the required status.
            output = ExternalTaskResult.createResponseForRunning("RUNNING", "Waiting for " +
                    "field value match", 50f, getPollingInterval(taskProperties.get("pollInterval")), externalTaskInputs.getExecutionContext());
        } else {
            output = ExternalTaskResult.createResponseForFailure("Error",
                    "Enter (at symbol) to display a list of valid statuses");
        }
        return output;
    }

    /**
     * Returns the interval in milliseconds. A blank value uses the default constant; an all-digit
     * value such as "30" gives 30000. Anything else, such as "-5" or "2.5", fails isNumeric and
     * reaches the final throw. NumberFormatException arises only when a digit string is too long
     * for a long, for example twenty digits, or when the default constant does not parse.
     */
    private static long getPollingInterval(String pollInterval) {
        try {
            if (StringUtils.isBlank(pollInterval)) {
                LOG.debug("Poll interval is not specified, using default value: [{}] seconds", Constants.DEFAULT_POLL_INTERVAL);
                return Long.parseLong(Constants.DEFAULT_POLL_INTERVAL) * 1000;
            } else if (StringUtils.isNumeric(pollInterval)) {
                LOG.debug("Using specified Poll interval value: [{}] seconds", pollInterval);
                return Long.parseLong(pollInterval) * 1000;
            }
        } catch (NumberFormatException e) {
            String errorMsg = String.format("An error occurred while trying to get polling interval..." +
                            "Error is: [%s].", e.getMessage());
            LOG.error(errorMsg, e);
            throw new JiraCloudException(errorMsg);
        }
        throw new JiraCloudException("Invalid poll interval specified! please rerun the task with a valid numeric value...");
    }

    /**
     * Fetches the issue again and asks Utils for its possible statuses. It returns true when any
     * of them equals requiredStatus ignoring case. An empty list throws rather than returning
     * false, so checkStatus can only fail here through an exception.
     */
    private boolean isRequestedStatusLegal(Map<String, String> endpointProperties, String requiredStatus,
                                           String issueKey) {
        Issue issue = JiraRestUtil.getIssueDetails(endpointProperties, issueKey);
        List<String> statuses = Utils.getIssuePossibleStatuses(endpointProperties, issue);
        if (statuses.isEmpty()) {
            throw new JiraCloudException("No possible issue statuses were found");
        }
        return statuses.stream().anyMatch(requiredStatus::equalsIgnoreCase);
    }

    /**
     * Returns the name of the issue's current status. A null issue or null status throws with the
     * issue key in the message; a null fields object is not checked here.
     */
    private String getIssueStatus(Map<String, String> endpointProperties, String issueKey) {
        Issue issue = JiraRestUtil.getIssueDetails(endpointProperties, issueKey);
        if (issue == null) {
            throw new JiraCloudException(String.format("Issue [%s] not found", issueKey));
        }

        final Fields field = issue.getFields();
        Status status = field.getStatus();

        if (status == null) {
            throw new JiraCloudException(String.format("Issue [%s] does not have a status", issueKey));
        }

        String statusName = status.getName();

        LOG.debug("Current status of issue [{}] is [{}]", issueKey, statusName);

        return statusName;
    }

    /**
     * Builds the finished result for a newly created issue from its id, key and self URI.
     */
    private ExternalTaskResult createExternalTaskResult(ExternalTaskInputs externalTaskInputs, Issue issue) {

        String issueId = issue.getId();
        String issueKey = issue.getKey();
        String selfURI = issue.getSelf().toString();

        LOG.info("New Jira issue created with ID [{}], key [{}] and self URI [{}]", issueId, issueKey, selfURI);

        // Only the inputs object receives the empty context; the result below is built without an
        // execution context argument.
        if( externalTaskInputs.getExecutionContext() == null ) {
            externalTaskInputs.setExecutionContext(new HashMap<String, Object>());
        }

        // The browse URL is derived from the REST self URI and the key, then wrapped in an anchor
        // that opens a new tab and is embedded in the detail message.
        String issueUrl = UrlFactory.buildIssueBrowsUrl(selfURI,issueKey);
        String hyperLink = "<a href=\"" + issueUrl + "\" target=\"_blank\">" + issueUrl +"</a>";
        ExternalTaskResult externalTaskResult = ExternalTaskResult.createResponseForFinished("Issue ["+issueKey+"] has been created",
                String.format("Issue ID is [%s] and self URI is [%s]",issueId, hyperLink));
        externalTaskResult.setOutputParameter("issueId", issueId);
        externalTaskResult.setOutputParameter("issueKey", issueKey);
        externalTaskResult.setOutputParameter("selfURI", selfURI);
        return externalTaskResult;
    }

    private ExternalTaskResult createExternalTaskResult(final String message, String issueKey, final Issue issue, final String serviceUrl, final String outputProfile) {

        // Always finished with title "Success". The output parameters are added afterwards, so a
        // failure inside JiraProfileUtils throws instead of returning this result.
        final ExternalTaskResult externalTaskResult = ExternalTaskResult.createResponseForFinished("Success", message);

        JiraProfileUtils.setOutputParameters(externalTaskResult, issue, outputProfile, serviceUrl);
        return externalTaskResult;
    }

    /**
     * Builds the JSON body for issue creation. The epic/parent check runs before any REST call, so
     * bad input fails fast. The project is looked up, then its field list for the issue type,
     * which is used only to resolve custom field names. The body itself names project and issue
     * type by key and name alone.
     */
    private String prepareCreateIssueRequestParams(Map<String, String> endpointProperties,
                                                   Map<String, String> taskProperties) throws IOException {
        String projectKey = taskProperties.get("projectKey");
        String issueType = taskProperties.get("issueType");
        String parentIdOrKey = taskProperties.get("epicName");
        String summary = taskProperties.get("summary");
        String priority = taskProperties.get("priority");
        String dueDate = taskProperties.get("dueDate");
        if (Utils.validateIfParentKeyIsPresentWithEpicIssue(issueType, parentIdOrKey)) {
            throw new JiraCloudException("Parent ID or Key is not valid when Epic is selected as the issue type! Please check your inputs...");
        }
        Project project = JiraRestUtil.getProjectDetailsByKey(endpointProperties, projectKey);
        LOG.debug("Project details found: [{}].", project);

        List<Field> fieldLst = JiraRestUtil.getFieldsUnderInputProjectAndIssueType(endpointProperties, project, issueType);

        // Stays empty unless advanced mode is on and customFields is non-blank; that emptiness
        // decides whether the second JSON pass below runs.
        Map<String, JsonNode> customFieldObject = Collections.emptyMap();
        // Only "true", ignoring case, turns advanced mode on; null or any other text yields false.
        boolean advanceSettings = Boolean.parseBoolean(taskProperties.get("advanced"));
        Fields fields = new Fields();
        IssueRequest requestBodyObj = new IssueRequest();
        String requestJsonBody;

        fields.setProject(bakedProject(projectKey));
        fields.setIssueType(bakedIssueType(issueType));

        // Null when no parent was given; otherwise a bare Issue holding only an id or a key.
        fields.setParent(addParentIssue(parentIdOrKey));

        fields.setSummary(summary);
        LOG.debug("Adding Summary: [{}] to fields attribute...", summary);

        if (StringUtils.isNotBlank(dueDate)) {
            LOG.debug("Adding due date: [{}] to fields attribute...", dueDate);
            fields.setDueDate(dueDate);
        }

        if (StringUtils.isNotBlank(priority)) {
            fields.setPriority(bakedPriority(priority, endpointProperties));
        }

        if (advanceSettings) {
            prepareAdvanceParameter(endpointProperties, taskProperties, fields, projectKey);
            String customFields = taskProperties.get("customFields");
            if (StringUtils.isNotBlank(customFields)) {
                HashMap<String, JsonNode> customFieldJsonMap = Utils.getCustomFields(customFields);
                customFieldObject = bakedCustomFields(customFieldJsonMap, fieldLst);
            }
        }
        requestBodyObj.setFields(fields);
        // The typed request is serialized first; custom fields cannot be typed properties, so they
        // are merged into the JSON tree afterwards.
        requestJsonBody = Utils.convertToJSONString(requestBodyObj);

        // with("fields") returns the existing "fields" object or creates one. setAll overwrites
        // keys already present, so a custom entry whose field id matches a standard key set above
        // replaces that value.
        if (!customFieldObject.isEmpty()) {
            final ObjectMapper mapper = new ObjectMapper();
            final JsonNode rootNode = mapper.readTree(requestJsonBody);
            final ObjectNode rootObject = (ObjectNode) rootNode;
            LOG.debug("Adding [{}] input custom field(s) to the fields attribute...", customFieldObject.size());
            rootObject.with("fields").setAll(customFieldObject);
            requestJsonBody = Utils.convertToJSONString(rootObject);
        }
        return requestJsonBody;
    }

    /**
     * Blank input means no parent. An all-digit value such as "10042" is sent as an id, and
     * anything else, such as "PROJ-7", as a key.
     */
    private Issue addParentIssue(String parentIdOrKey) {
        if (StringUtils.isBlank(parentIdOrKey)) {
            return null;
        }

        final Issue parentIssue = new Issue();

        if (StringUtils.isNumeric(parentIdOrKey)) {
            parentIssue.setId(parentIdOrKey);
        } else {
            parentIssue.setKey(parentIdOrKey);
        }

        return parentIssue;
    }

    /**
     * Fills the optional fields used only in advanced mode. Each is set only when its input is
     * non-blank. Fix versions, assignee and reporter need REST lookups and may throw; environment,
     * description and labels are built locally.
     */
    private void prepareAdvanceParameter(Map<String, String> endpointProperties, Map<String, String> taskProperties,
                                         Fields fields, String projectKey) {
        String fixVersion = taskProperties.get("fixVersions");
        String assignee = taskProperties.get("assignee");
        String reporter = taskProperties.get("reporter");
        String environment = taskProperties.get("environment");
        String description = taskProperties.get("description");
        String label = taskProperties.get("labels");

        if (StringUtils.isNotBlank(fixVersion)) {
            fields.setFixVersions(bakedFixVersions(endpointProperties, projectKey, fixVersion));
        }

        if (StringUtils.isNotBlank(assignee)) {
            fields.setAssignee(bakedUser(endpointProperties, projectKey, assignee));
            LOG.debug("Adding Assignee: [{}] to fields attribute...", fields.getAssignee());
        }

        if (StringUtils.isNotBlank(reporter)) {
            fields.setReporter(bakedUser(endpointProperties, projectKey, reporter));
            LOG.debug("Adding Reporter: [{}] to fields attribute...", fields.getReporter());
        }

        if (StringUtils.isNotBlank(environment)) {
            fields.setEnvironment(bakedEnvironment(environment));
            LOG.debug("Adding Environment: [{}] to fields attribute...", fields.getEnvironment());
        }

        if (StringUtils.isNotBlank(description)) {
            fields.setDescription(bakedDescription(description));
            LOG.debug("Adding Description: [{}] to fields attribute...", fields.getDescription());
        }

        if (StringUtils.isNotBlank(label)) {
            fields.setLabels(bakedLabel(label));
        }
    }

    private Project bakedProject(String projectKey) {
        Project prj = new Project();
        prj.setKey(projectKey);
        LOG.debug("Adding project key: [{}] to fields attribute...", projectKey);
        return prj;
    }

    private IssueType bakedIssueType(String issueType) {
        IssueType ist = new IssueType();
        ist.setName(issueType);
        LOG.debug("Adding issue type: [{}] to fields attribute...", issueType);
        return ist;
    }

    /**
     * Returns the first priority from Jira whose name equals the input ignoring case, using Jira's
     * own object, with its id, in the request. An empty list and an unmatched name both throw.
     */
    private Priority bakedPriority(String priority, Map<String, String> endpointProperties) {
        List<Priority> priorities = JiraRestUtil.getPriorities(endpointProperties);
        if (CollectionUtils.isEmpty(priorities)) {
            throw new JiraCloudException("No issue priorities found...");
        }
        for (Priority pr : priorities) {
            String name = pr.getName();
            if (priority.equalsIgnoreCase(name)) {
                LOG.debug("Adding Priority: [{}] to fields attribute...", priority);
                return pr;
            }
        }
        throw new JiraCloudException("No matching priorities found...");
    }

    /**
     * Searches users assignable to the project by the input text and takes the first result after
     * Utils.validateUser. Only the account id, stored as the id, and the active flag are copied
     * into the new User sent in the request.
     */
    private User bakedUser(Map<String, String> endpointProperties, String projectKey, String inputValue) {
        List<User> users = JiraRestUtil.searchUsersAssignableToProject(endpointProperties, projectKey, inputValue);
        Utils.validateUser(users, inputValue);
        User userRetrieved = users.get(0);
        User user = new User();
        user.setId(userRetrieved.getAccountId());
        user.setActive(userRetrieved.isActive());
        return user;
    }

    /**
     * Wraps the text in Jira Cloud's rich-text document structure: type "doc", version 1, one
     * paragraph per line.
     */
    private Environment bakedEnvironment(String environments) {
        Environment env = new Environment();
        env.setType("doc");
        env.setVersion(1);
        env.setContent(prepMultilineField(environments));
        return env;
    }

    private Description bakedDescription(String description) {
        Description dsc = new Description();
        dsc.setType("doc");
        dsc.setVersion(1);
        dsc.setContent(prepMultilineField(description));
        return dsc;
    }

    /**
     * Splits on "\n" and makes one paragraph per piece. "a\nb" gives two paragraphs and "a\n\nb"
     * gives three, the middle one empty. Trailing newlines produce nothing, because String.split
     * drops trailing empty strings. A "\r" from Windows line endings stays in the text.
     */
    private ArrayList<Content> prepMultilineField(String textVal) {
        String[] multilineDescription = textVal.split("\n");
        ArrayList<Content> contentLst = new ArrayList<>();
        for (String desc : multilineDescription) {
            contentLst.add(prepContent(desc));
        }
        return contentLst;
    }

    /**
     * A paragraph node holding a single text node with the given line.
     */
    private Content prepContent(String textVal) {
        Content innerContent = new Content();
        innerContent.setText(textVal);
        innerContent.setType("text");

        ArrayList<Content> innerContentLst = new ArrayList<>();
        innerContentLst.add(innerContent);

        Content content = new Content();
        content.setType("paragraph");
        content.setContent(innerContentLst);

        return content;
    }

    /**
     * Splits the input on ";", trims each name and matches it, ignoring case, against the
     * project's versions; the first match wins. Unmatched names are skipped. Only an empty result
     * throws, so "1.0; 2.0;x" with no "x" yields two versions. "1.0;1.0" adds the same version
     * twice. The projectId parameter receives the project key from prepareAdvanceParameter.
     */
    private ArrayList<Version> bakedFixVersions(Map<String, String> endpointProperties,
                                                String projectId, String fixVersion) {
        String[] fixVersionsArray = fixVersion.split(";");
        ArrayList<Version> fixVersions = new ArrayList<>(fixVersionsArray.length);
        List<Version> versions = JiraRestUtil.getVersions(endpointProperties, projectId);
        if (CollectionUtils.isEmpty(versions)) {
            throw new JiraCloudException("No versions found in project...");
        }
        for (String fixVersionName : fixVersionsArray) {
            for (Version vr : versions) {
                if (null != vr.getName() && vr.getName().equalsIgnoreCase(fixVersionName.trim())) {
                    fixVersions.add(vr);
                    LOG.debug("Adding Fix version: [{}] to fields attribute...", vr);
                    break;
                }
            }
        }
        if (CollectionUtils.isEmpty(fixVersions)) {
            throw new JiraCloudException("No matching versions found in project...");
        }
        return fixVersions;
    }

    /**
     * Splits on ";" without trimming, so "a; b" yields "a" and " b", and "a;b;" yields just "a"
     * and "b".
     */
    private List<String> bakedLabel(String label) {
        LOG.debug("Adding Label: [{}] to fields attribute...", label);
        return new ArrayList<>(Arrays.asList(label.split(";")));
    }

    /**
     * Resolves each user-supplied field name against the project and issue-type fields and returns
     * the values keyed by Jira field id. An unknown name throws IllegalArgumentException, which
     * create catches. Each resolved id is also recorded in fieldMap with its name, so later error
     * messages can show the name.
     */
    private Map<String, JsonNode> bakedCustomFields(Map<String, JsonNode> customFieldJsonMap,
                                                    List<Field> fields) throws JsonProcessingException {
        JsonNode node;
        Map<String, JsonNode> customFieldJsonObject = new HashMap<>();
        for (Map.Entry<String, JsonNode> entry : customFieldJsonMap.entrySet()) {
            String fieldName = entry.getKey();
            Field field = Utils.getFieldByName(fieldName, fields);
            if (field == null) {
                String errorMsg = String.format("Input custom field: [%s] does not exist for specified project and issue " +
                        "type...", fieldName);
                LOG.error(errorMsg);
                throw new IllegalArgumentException(errorMsg);
            }
            // The value is read again by key; a null node, possible when the parsed input holds no
            // value for that name, throws.
            JsonNode jsonNode = customFieldJsonMap.get(fieldName);
            if (null == jsonNode) {
                throw new JiraCloudException(String.format("No value found for custom field: [%s]...", fieldName));
            }
            // A field without a schema gets an empty custom type and goes to the system-field
            // branch, passing its JSON through unchanged.
            String customType = (null != field.getSchema() ? field.getSchema().getCustom() : "");
            if (StringUtils.isNotBlank(customType)) {
                // Any custom type containing "textarea" is converted to the rich-text document;
                // other custom types pass through unchanged.
                if (customType.contains(CUSTOM_FIELD_TYPE_TEXTAREA)) {
                    node = prepMultilineCustomField(jsonNode);
                    LOG.debug("Adding text area multiline custom field: [{}] to the fields attribute...", node);
                } else {
                    node = jsonNode;
                    LOG.debug("Adding custom field: [{}] to the fields attribute...", node);
                }
            } else {
                node = jsonNode;
                LOG.debug("Adding system field: [{}] to the fields attribute...", node);
            }
            customFieldJsonObject.put(field.getFieldId(), node);
            fieldMap.put(field.getFieldId(), fieldName);
        }
        return customFieldJsonObject;
    }

    /**
     * Expects an iterable of objects, each with a "text" member. Each text is appended with a
     * trailing newline, so ["a","b"] becomes "a\nb\n" and then two paragraphs. An element without
     * "text" gives null from get and throws on asText. A node with no elements yields "", which
     * splits to one empty paragraph.
     */
    private JsonNode prepMultilineCustomField(JsonNode jsonNode) throws JsonProcessingException {
        StringBuilder sb = new StringBuilder();
        for (JsonNode objNode : jsonNode) {
            final String text = objNode.get("text").asText();
            sb.append(text).append("\n");
        }
        final Description desc = bakedDescription(sb.toString());
        final String jsonString = Utils.convertToJSONString(desc);
        // The document is serialized and read back so it becomes a JsonNode that can be merged
        // into the request tree.
        return new ObjectMapper().readTree(jsonString);
    }

}
