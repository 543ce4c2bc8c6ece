/*
 * Static helpers for a Jira Cloud plugin. They map Jira issue type names to content types, parse
 * timestamps, check endpoint and task input, convert to and from JSON, and build issue links. Many
 * methods share one string map, the execution context, which carries paging and traversal state
 * between calls. updatePaginationContext advances startAt and records total, and moreItemsToFetch
 * compares the two. The update methods grow comma-joined id lists, and index counters choose the
 * next parent or content id. Status lookup fetches a project's issue types through JiraRestUtil
 * and keeps the statuses of the type that matches the issue.
 */
package com.ca.cdd.jiracloud.utils;

import com.ca.cdd.jiracloud.exceptions.InvalidInputException;
import com.ca.cdd.jiracloud.exceptions.JiraCloudException;
import com.ca.cdd.jiracloud.model.Field;
import com.ca.cdd.jiracloud.model.Project;
import com.ca.cdd.jiracloud.model.User;
import com.ca.cdd.jiracloud.model.issue.Fields;
import com.ca.cdd.jiracloud.model.issue.Issue;
import com.ca.cdd.jiracloud.model.issue.IssueType;
import com.ca.cdd.jiracloud.model.issue.Status;
import com.ca.rp.plugins.dto.model.ContentType;
import com.ca.rp.plugins.dto.model.ExternalContent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

    private static final Logger LOG = LoggerFactory.getLogger(Utils.class);
    /**
     * Keys are lowercase Jira type names and lookup is case-sensitive, so "Bug" finds nothing.
     * Both "task" and "sub-task" map to TASK.
     */
    private static Map<String, ContentType> jiraTypesToContentType = new HashMap<>();

    static {
        // Fills the map once, when the class loads, so it is ready before any lookup.
        initMap();
    }

    private Utils() {
        // restrict instantiation
    }

    private static void initMap() {

        jiraTypesToContentType.put("bug", ContentType.DEFECT);
        jiraTypesToContentType.put("new feature", ContentType.FEATURE);
        jiraTypesToContentType.put("epic", ContentType.EPIC);
        jiraTypesToContentType.put("story", ContentType.STORY);
        jiraTypesToContentType.put("task", ContentType.TASK);
        jiraTypesToContentType.put("sub-task", ContentType.TASK);
    }

    public static ContentType getContentTypeForString(String type) {
        // Gives null for a name with no entry, including a name that differs only in case.
        return jiraTypesToContentType.get(type);
    }

    /**
     * Blank input gives null with a warning rather than an exception. Text that cannot be parsed
     * throws JiraCloudException. The XX pattern reads the offset's hours and minutes, as in
     * "+0000" or "+0530", and also accepts "Z".
     */
    public static Long getLongDate(String dateString) {
        if (StringUtils.isBlank(dateString)) {
            LOG.warn("Resolution date is NOT found!");
            return null;
        }

        final String DATE_FORMAT_STR = "yyyy-MM-dd'T'HH:mm:ss.SSSXX";

        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers.
        final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STR);

        try {
            LOG.debug("Using resolution date: [{}] to set acceptance date of work item...", dateString);
            // The offset is read from the text itself, so the epoch milliseconds do not depend on
            // the JVM's default time zone.
            return DATE_FORMAT.parse(dateString).getTime();
        } catch (ParseException e) {
            LOG.error("Cant parse date: {}", dateString, e);
            // Only the parser's message is kept; the ParseException is not attached as a cause.
            throw new JiraCloudException(e.getMessage());
        }
    }

    /**
     * Checks run in order and the first failure throws: an empty or null map, then url, username
     * and password. isEmpty rejects null and "" but lets a whitespace-only value through.
     */
    public static void validateEndpoint(Map<String, String> endPointProperties) {
        if (MapUtils.isEmpty(endPointProperties)) {
            throw new InvalidInputException("Endpoint properties are empty.");
        }

        String url = endPointProperties.get("url");
        if (StringUtils.isEmpty(url)) {
            throw new InvalidInputException("Url is empty.");
        }

        String username = endPointProperties.get("username");
        if (StringUtils.isEmpty(username)) {
            throw new InvalidInputException("Username is empty.");
        }

        String password = endPointProperties.get("password");
        if (StringUtils.isEmpty(password)) {
            throw new InvalidInputException("Personal Access Token is empty.");
        }

    }

    /**
     * Rejects a null or empty map, then requires projectKey, issueType and summary in that order.
     * Only the first missing key is reported.
     */
    public static void validateCreateIssueRequiredInput(Map<String, String> taskProperties) {

        if (MapUtils.isEmpty(taskProperties)) {
            throw new InvalidInputException("Task properties are empty");
        }

        // Validate required parameters for Create issue
        String project = taskProperties.get("projectKey");
        required("Jira Project Key", project);

        String issueType = taskProperties.get("issueType");
        required("Issue Type", issueType);

        String summary = taskProperties.get("summary");
        required("Summary", summary);

    }

    /**
     * For example, required("Summary", "") throws "Summary is required.". A whitespace-only value
     * passes.
     */
    private static void required(String fieldName, String fieldValue) {

        if (StringUtils.isEmpty(fieldValue)) {
            String msg = "%s is required.";
            throw new InvalidInputException(String.format(msg, fieldName));
        }

    }

    public static String convertToJSONString(Object requestBody) {
        // Uses a new mapper with default settings on each call. A serialization failure is logged
        // along with the body and rethrown as InvalidInputException.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(requestBody);
        } catch (JsonProcessingException e) {
            LOG.error("A problem occurred while converting the request body:{} to JSON string: {}", requestBody,
                    e.getMessage());
            throw new InvalidInputException(
                    "A problem occurred while converting the request body to JSON string: " + e.getMessage());
        }
    }

    public static boolean moreItemsToFetch(Map<String, String> executionContext) {
        String total = executionContext.get("total");
        // When total is absent, no page has been fetched yet, so the first fetch is always
        // allowed.
        if (null == total) {
            return true;
        }
        // startAt "50" with total "120" gives true, and startAt "150" gives false. startAt must be
        // present whenever total is, which updatePaginationContext ensures by writing both.
        return Integer.parseInt(executionContext.get("startAt")) < Integer
                .parseInt(total);
    }


    public static void updatePaginationContext(Map<String, String> executionContext, int startAt, int maxResult,
                                               int total) {
        // The stored startAt is the offset of the next page. For example, startAt 0 with maxResult
        // 50 and total 120 stores "50" and "120".
        executionContext.put("startAt", String.valueOf(startAt + maxResult));
        executionContext.put("total", String.valueOf(total));
    }

    public static int getCurrentIndex(Map<String, String> executionContext) {
        // A missing startAt means paging has not begun, so the index is 0.
        return null == executionContext.get("startAt") ?
                0 :
                Integer.parseInt(executionContext.get("startAt"));
    }

    public static int getParentIdIndex(Map<String, String> executionContext) {
        return null == executionContext.get("parentIdIndex") ?
                0 :
                Integer.parseInt(executionContext.get("parentIdIndex"));
    }

    public static int getContentIdIndex(Map<String, String> executionContext) {
        return null == executionContext.get("contentIdIndex") ?
                0 :
                Integer.parseInt(executionContext.get("contentIdIndex"));
    }


    public static void updateContentContext(Map<String, String> executionContext, List<ExternalContent> contents) {
        // Only non-blank ids are joined. If none remain, the method returns before touching either
        // visitedIds or parentIds.
        String visitedIds = contents.stream().map(ExternalContent::getId).filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(","));
        if (StringUtils.isBlank(visitedIds)) {
            return;
        }
        String existingVisitedIds = executionContext.get("visitedIds");
        // Appends to any earlier value, so visitedIds builds up across batches.
        executionContext.put("visitedIds", StringUtils.isBlank(existingVisitedIds) ? visitedIds : existingVisitedIds + "," + visitedIds);

        // Duplicates are removed only within this batch. Items a and b that share parent p add
        // "a,b" to visitedIds but only "p" to parentIds. A parent seen again in a later batch is
        // appended again.
        Set<String> uniqueParentIdSet = contents.stream().map(ExternalContent::getParentId)
                .filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        // A batch with no non-blank parent ids leaves parentIds unchanged.
        if (null != uniqueParentIdSet && uniqueParentIdSet.size() == 0) {
            LOG.info("No Parent content item found.");
            return;
        }
        String uniqueParentIds = String.join(",", uniqueParentIdSet);
        String existingParentIds = executionContext.get("parentIds");
        executionContext.put("parentIds", StringUtils.isBlank(existingParentIds) ? uniqueParentIds : existingParentIds + "," + uniqueParentIds);
    }

    public static String getParentIdToProcess(Map<String, String> executionContext) {
        // Splitting into a set removes duplicates that built up across batches. The pick order is
        // the set's iteration order, not the order in which ids were added. parentIds must already
        // be in the context.
        Collection<String> parentIds = Stream.of(executionContext.get("parentIds").split(",")).collect(Collectors.toSet());
        int currentIndex = getParentIdIndex(executionContext);
        // Returns null once parentIdIndex reaches the number of distinct parents, which means
        // every parent has had its turn.
        if (currentIndex < parentIds.size()) {
            return parentIds.toArray()[currentIndex].toString();
        }
        return null;
    }

    public static String getContentIdToProcess(Map<String, String> executionContext, Collection<String> contentIds) {
        int currentIndex = getContentIdIndex(executionContext);
        // Same pattern as getParentIdToProcess, but it indexes the collection the caller supplies,
        // using contentIdIndex. It gives null when the index runs past the end.
        if (currentIndex < contentIds.size()) {
            return contentIds.toArray()[currentIndex].toString();
        }
        return null;
    }

    public static void updateContextWithParentContent(Map<String, String> executionContext,
                                                      List<ExternalContent> parentContents) {
        // Non-blank parent item ids are added to processedParentIds, and an all-blank list changes
        // nothing.
        String parentIds = parentContents.stream().map(ExternalContent::getId).filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(","));
        if (StringUtils.isBlank(parentIds)) {
            return;
        }
        String processedParentIds = executionContext.get("processedParentIds");
        executionContext.put("processedParentIds",
                StringUtils.isBlank(processedParentIds) ? parentIds : processedParentIds+ "," +parentIds);
    }


    public static void updateContextWithContentId(Map<String, String> executionContext,
                                                  String contentId) {
        // A blank id is ignored, so no empty entries are appended.
        if (StringUtils.isBlank(contentId)) {
            return;
        }

        String processedContentIds = executionContext.get("processedContentIds");
        executionContext.put("processedContentIds",
                StringUtils.isBlank(processedContentIds) ? contentId : processedContentIds+ "," +contentId);
    }

    public static List<String> getProcessedParentIdList(Map<String, String> executionContext) {
        if (executionContext.containsKey("processedParentIds")) {
            // Arrays.asList returns a fixed-size list, so a caller cannot add to it when the key
            // exists. The fallback ArrayList is mutable.
            return Arrays.asList(executionContext.get("processedParentIds").split(","));
        }
        return new ArrayList<>();
    }

    public static List<String> getProcessedContentIdList(Map<String, String> executionContext) {
        if (executionContext.containsKey("processedContentIds")) {
            return Arrays.asList(executionContext.get("processedContentIds").split(","));
        }
        return new ArrayList<>();
    }

    public static void updateParentIndexContext(Map<String, String> executionContext) {
        // An absent index counts as 0, so the first call stores "1".
        executionContext.put("parentIdIndex", String.valueOf(Utils.getParentIdIndex(executionContext) + 1));
    }

    public static void updateContentIdIndex(Map<String, String> executionContext) {
        executionContext.put("contentIdIndex", String.valueOf(Utils.getContentIdIndex(executionContext) + 1));
    }

    public static List<String> listContentItemIds(List<ExternalContent> contents) {
        // Unlike updateContentContext, this keeps null and blank ids.
        return contents.stream().map(ExternalContent::getId).collect(Collectors.toList());
    }

    public static String getIssueLink(URI uri, String key) {
        // Uses only the scheme, host and port; any path on the URI is dropped. URI gives -1 when
        // no port is set, so ":8443" is inserted for port 8443 and nothing for -1. The key is then
        // appended after "/browse/".
        return "<a href=" + String.format(uri.getScheme() + "://" + uri.getHost() + "%s/browse/" + key,
                uri.getPort() > 0 ? ":" + uri.getPort() : "") +
                " target=\"_blank\">" + key + "</a>";
    }


    /**
     * Runs a strict pass first, so a duplicate key at any depth throws instead of the last value
     * silently winning. It then reads the top level into a map of names to JsonNode values. The
     * JSON must be an object, and raw control characters are accepted in both passes.
     */
    public static HashMap<String, JsonNode> getCustomFields(final String json) throws IOException {

        //The implementation below validates duplications in the json main and nested levels
        validateJsonNoDuplications(json);

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS.mappedFeature(), true);

        MapType type = mapper.getTypeFactory().constructMapType(
                HashMap.class, String.class, JsonNode.class);

        return mapper.readValue(json, type);

    }

    /* Catches duplications in the json main and nested levels */
    public static void validateJsonNoDuplications(String json) throws IOException {
        final ObjectMapper mapper = new ObjectMapper();
        //To deal with the control character values
        mapper.configure(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS.mappedFeature(), true);
        //Throws Exception to raise error on two fields with same name
        mapper.enable(DeserializationFeature.FAIL_ON_READING_DUP_TREE_KEY);
        //Reading json text and converting it to a JsonNode instance using mapper
        //Finally, the JsonNode instance is not used
        mapper.readTree(json);
    }

    /**
     * Linear search by exact, case-sensitive name that skips null entries. It returns the first
     * match, or null if none matches. fieldName must not be null.
     */
    public static Field getFieldByName(final String fieldName, final List<Field> fields) {

        for (Field field : fields) {
            if (field != null) {
                String name = field.getName();
                if (fieldName.equals(name)) {
                    return field;
                }
            }
        }

        return null;

    }

    /**
     * The issue's fields and issue type must be non-null. If several project types share the
     * issue's type name, the last one's statuses replace the earlier ones.
     */
    public static List<String> getIssuePossibleStatuses(final Map<String, String> endpointProperties,
                                                        final Issue issue) {

        final Fields field = issue.getFields();
        final IssueType issueType = field.getIssueType();
        final String issueTypeName = issueType.getName();
        final String projectKey = getProjectKey(issue);

        final List<IssueType> issueTypes = JiraRestUtil.getAllStatusesForProject(endpointProperties, projectKey);

        // Stays an immutable empty list when no type matches, so callers cannot add to the result
        // in that case.
        List<String> statuses = Collections.emptyList();

        for (IssueType it : issueTypes) {

            final String name = it.getName();

            if (issueTypeName.equals(name)) {

                statuses = new ArrayList<>();

                for (Status status : it.getStatuses()) {
                    statuses.add(status.getName());
                }

            }
        }

        LOG.debug("Available statuses for issue of type [{}] are [{}]", issueType, statuses);

        return statuses;

    }

    /**
     * Throws JiraCloudException rather than returning null if the project or its key is missing.
     */
    private static String getProjectKey(Issue issue) {

        final Fields field = issue.getFields();

        final Project project = field.getProject();

        if (project == null) {
            throw new JiraCloudException(String.format("Could not find project of issue [%s]", issue));
        }

        if (project.getKey() == null) {
            throw new JiraCloudException(String.format("Could not find key of project [%s]", project));
        }

        return project.getKey();
    }


    /*
     *Function to validate if a user exists on the JIRA side with the user-provided input value
     * @param : List<Users> users - List of users in JIRA with the input value
     * @param : fieldValue - The field value that is being searched in JIRA
     *
     */
    public static void validateUser(List<User> users, String fieldValue) {
        // Passes only when the list holds exactly one user and that user is active. An empty list,
        // then more than one user, then inactivity are checked in that order.
        String msg;
        if (users.isEmpty()) {
            msg = String.format("No user details found against input value: [%s]...", fieldValue);
            throw new InvalidInputException(msg);
        } else if (users.size() > 1) {
            msg = String.format("More than one user found against input value: [%s]...", fieldValue);
            throw new InvalidInputException(msg);
        } else if (!users.get(0).isActive()) {
            msg = String.format("Input value [%s]'s account is inactive...", fieldValue);
            throw new InvalidInputException(msg);
        }
    }

    public static boolean validateIfParentKeyIsPresentWithEpicIssue(String issueType, String parentIdOrKey) {
        // True only when both values are non-blank and the type is "Epic", ignoring case.
        return StringUtils.isNoneBlank(issueType, parentIdOrKey) && (issueType.equalsIgnoreCase("Epic"));
    }
}
