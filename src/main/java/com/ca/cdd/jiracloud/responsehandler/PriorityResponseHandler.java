/*
 * Reads a JSON array of priorities from a successful response; the TypeReference subclass
 * preserves the List<Priority> type for Jackson.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.model.issue.Priority;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class PriorityResponseHandler extends BaseResponseHandler<List<Priority>> {

    @Override
    public List<Priority> parseResponse(HttpEntity entity) {
        try {
            List<Priority> priorities = objectMapper.readValue(entity.getContent(), new TypeReference<List<Priority>>(){});

            // A null result (from a JSON null body) or an empty array both return an immutable
            // empty list instead of null.
            if (CollectionUtils.isEmpty(priorities)) {
                priorities = Collections.emptyList();
            }

            return priorities;

        } catch (IOException ex) {
            logger.error("Failed to pare response due to = '{}'", ex.getMessage(), ex);
            // Read errors become an unchecked ParseException; the cause appears only in the log.
            throw new ParseException("Failed to parse response");
        }
    }
}
