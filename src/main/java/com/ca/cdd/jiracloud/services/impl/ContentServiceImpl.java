/*
 * Turns the issues of a JQL query into host content items, one batch per call, in two phases.
 * While Utils reports more pages, a call fetches the next page through JiraRestUtil and records
 * paging in the execution context. Once pages run out, each later call returns at most one further
 * issue: either a parent recorded during paging or an ancestor found by walking the recorded ids.
 * Every path ends by putting ALL_CONTENT_ITEMS_FETCHED as "true" into the context that goes back
 * in the response.
 */
package com.ca.cdd.jiracloud.services.impl;

import com.ca.cdd.jiracloud.model.issue.Fields;
import com.ca.cdd.jiracloud.model.issue.GetIssuesResponse;
import com.ca.cdd.jiracloud.model.issue.Issue;
import com.ca.cdd.jiracloud.services.ContentService;
import com.ca.cdd.jiracloud.utils.Constants;
import com.ca.cdd.jiracloud.utils.JiraRestUtil;
import com.ca.cdd.jiracloud.utils.Utils;
import com.ca.cdd.jiracloud.utils.ValidatorUtils;
import com.ca.rp.plugins.dto.model.ExternalContent;
import com.ca.rp.plugins.dto.model.ExternalContentSourceInput;
import com.ca.rp.plugins.dto.model.ExternalContentSourceResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link ContentService}. All progress is kept in the execution context that
 * the host hands back, so one instance serves every request.
 */
public class ContentServiceImpl implements ContentService {

    private static final Logger LOG = LoggerFactory.getLogger(ContentServiceImpl.class);

    /**
     * Without fetchParents the flag is set on the same call that reads the last page; with it, the
     * page's items are recorded instead, and the flag waits until a later call finds no parent
     * left, so at least one call follows the last page.
     */
    @Override
    public ExternalContentSourceResponse getContentItems(ExternalContentSourceInput externalContentSourceInput,
                                                         boolean fetchParents) {
        Map<String, String> endpointProperties = externalContentSourceInput.getEndPointProperties();
        Map<String, String> executionContext = validateAndGetContext(externalContentSourceInput);

        List<ExternalContent> contents;
        if (Utils.moreItemsToFetch(executionContext)) {
            contents = getNextPage(endpointProperties,
                    externalContentSourceInput.getContentSourceProperties().get(Constants.QUERY), executionContext);
            if (fetchParents) {
                Utils.updateContentContext(executionContext, contents);
            } else if (!Utils.moreItemsToFetch(executionContext)) {
                executionContext.put(Constants.ALL_CONTENT_ITEMS_FETCHED, "true");
            }
        } else {
            contents = getNextParent(endpointProperties, executionContext);
        }
        return new ExternalContentSourceResponse(contents, executionContext);
    }

    /**
     * Each call after paging returns at most one ancestor, so returning n ancestors takes n calls
     * plus one more that finds none and sets the flag.
     */
    @Override
    public ExternalContentSourceResponse getContentWithParents(ExternalContentSourceInput externalContentSourceInput) {
        Map<String, String> endpointProperties = externalContentSourceInput.getEndPointProperties();
        Map<String, String> executionContext = validateAndGetContext(externalContentSourceInput);

        List<ExternalContent> contents;
        if (Utils.moreItemsToFetch(executionContext)) {
            contents = getNextPage(endpointProperties,
                    externalContentSourceInput.getContentSourceProperties().get(Constants.QUERY), executionContext);
            // Every item of the page is recorded, not only new ones, so the later ancestor walk
            // covers all query results.
            for (String contentId : Utils.listContentItemIds(contents)) {
                Utils.updateContextWithContentId(executionContext, contentId);
            }
        } else {
            contents = getNextAncestor(endpointProperties, executionContext);
        }
        return new ExternalContentSourceResponse(contents, executionContext);
    }

    /**
     * Validation runs ahead of any request to Jira; a null context, as on a first call, becomes a
     * new map that later steps update in place and the response returns.
     */
    private Map<String, String> validateAndGetContext(ExternalContentSourceInput externalContentSourceInput) {
        Utils.validateEndpoint(externalContentSourceInput.getEndPointProperties());
        ValidatorUtils.validateContentSourceProperties(externalContentSourceInput.getContentSourceProperties());
        Map<String, String> executionContext = externalContentSourceInput.getExecutionContext();
        return executionContext == null ? new HashMap<>() : executionContext;
    }

    private List<ExternalContent> getNextPage(Map<String, String> endpointProperties, String query,
                                              Map<String, String> executionContext) {
        int startAt = Utils.getCurrentIndex(executionContext);
        GetIssuesResponse response = JiraRestUtil.getIssues(endpointProperties, query, startAt);
        // Paging state is stored from the start index, the page size Constants.MAX_RESULT_VAL and
        // the total Jira reports, before any item is converted.
        Utils.updatePaginationContext(executionContext, startAt, Constants.MAX_RESULT_VAL, response.getTotal());
        LOG.info("Fetched [{}] of [{}] issues from index [{}].", response.getIssues().size(), response.getTotal(), startAt);
        return response.getIssues().stream().map(this::toContent).collect(Collectors.toList());
    }

    /**
     * Returns the next recorded parent that the query did not return, or sets the flag that all
     * items are fetched when none is left.
     */
    private List<ExternalContent> getNextParent(Map<String, String> endpointProperties,
                                                Map<String, String> executionContext) {
        // A blank or missing PARENT_IDS skips straight to setting the flag.
        if (StringUtils.isNotBlank(executionContext.get(Constants.PARENT_IDS))) {
            // Read once per call; defaultString turns a missing entry into an empty string, which
            // splits into no ids, and split drops empty tokens, so "10,,11" yields 10 and 11.
            List<String> visitedIds = Arrays.asList(StringUtils.split(
                    StringUtils.defaultString(executionContext.get(Constants.VISITED_IDS)), ','));
            String parentId;
            while ((parentId = Utils.getParentIdToProcess(executionContext)) != null) {
                // Runs before the visited check and the early return, so it happens for every
                // parent taken, whether skipped or returned.
                Utils.updateParentIndexContext(executionContext);
                // Example: with VISITED_IDS "10,11" and parents 11 then 12 pending, 11 is passed
                // over and 12 is fetched and returned alone.
                if (!visitedIds.contains(parentId)) {
                    List<ExternalContent> parents = Collections.singletonList(
                            toContent(JiraRestUtil.getIssueDetails(endpointProperties, parentId)));
                    Utils.updateContextWithParentContent(executionContext, parents);
                    return parents;
                }
            }
        }
        executionContext.put(Constants.ALL_CONTENT_ITEMS_FETCHED, "true");
        return Collections.emptyList();
    }

    /**
     * Walks the returned items in order and returns the first parent not yet returned; it joins
     * the walk, so its own parent follows later. Sets the flag when none is left.
     */
    private List<ExternalContent> getNextAncestor(Map<String, String> endpointProperties,
                                                  Map<String, String> executionContext) {
        // Read once and passed to every lookup in the loop.
        List<String> processedIds = Utils.getProcessedContentIdList(executionContext);
        String contentId;
        while ((contentId = Utils.getContentIdToProcess(executionContext, processedIds)) != null) {
            // Runs before the Jira requests, so it happens for every id walked, whether or not it
            // yields a parent.
            Utils.updateContentIdIndex(executionContext);
            // One request per walked id; items with no parent, or whose parent is already
            // processed, are passed over.
            Issue parent = JiraRestUtil.getIssueDetails(endpointProperties, contentId).getFields().getParent();
            if (parent != null && !processedIds.contains(parent.getId())) {
                // A second request reads the parent in full, by the id taken from the child's
                // parent field.
                ExternalContent content = toContent(JiraRestUtil.getIssueDetails(endpointProperties, parent.getId()));
                Utils.updateContextWithContentId(executionContext, content.getId());
                return Collections.singletonList(content);
            }
        }
        executionContext.put(Constants.ALL_CONTENT_ITEMS_FETCHED, "true");
        return Collections.emptyList();
    }

    /**
     * The issue must carry fields with a status, an issue type and a type name, or a
     * NullPointerException is thrown.
     */
    private ExternalContent toContent(Issue issue) {
        Fields fields = issue.getFields();
        ExternalContent content = new ExternalContent();
        content.setId(issue.getId());
        content.setKey(issue.getKey());
        content.setSummary(fields.getSummary());
        content.setStatus(fields.getStatus().getName());
        content.setParentId(fields.getParent() == null ? null : fields.getParent().getId());
        // The name is lowercased before lookup, so "Story" and "STORY" map alike.
        content.setType(Utils.getContentTypeForString(fields.getIssueType().getName().toLowerCase()));
        content.setAcceptanceDate(Utils.getLongDate(fields.getResolutionDate()));
        return content;
    }
}
