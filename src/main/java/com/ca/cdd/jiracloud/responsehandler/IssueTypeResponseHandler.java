/*
 * Reads a top-level JSON array of issue types. The anonymous TypeReference keeps the element type,
 * so Jackson builds IssueType objects rather than maps.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.model.issue.IssueType;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class IssueTypeResponseHandler extends BaseResponseHandler<List<IssueType>> {
    @Override
    public List<IssueType> parseResponse(HttpEntity entity) {
        try {
            List<IssueType> issueTypes = objectMapper.readValue(entity.getContent(), new TypeReference<List<IssueType>>(){});

            // Jackson reads a JSON null body as null, and this check replaces it, so a normal
            // return is never null.
            if (CollectionUtils.isEmpty(issueTypes)) {
                issueTypes = Collections.emptyList();
            }

            return issueTypes;

        } catch (IOException ex) {
            logger.error("Failed to pare response due to = '{}'", ex.getMessage(), ex);
            throw new ParseException("Failed to parse response");
        }
    }
}
