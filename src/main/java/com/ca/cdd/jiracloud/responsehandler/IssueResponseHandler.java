/*
 * Maps a successful single-issue body straight to an Issue; status checks happen in
 * BaseResponseHandler before this runs.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.model.issue.Issue;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class IssueResponseHandler extends BaseResponseHandler<Issue> {
    @Override
    public Issue parseResponse(HttpEntity entity) {

        try {
            return objectMapper.readValue(entity.getContent(), Issue.class);
        } catch (IOException ex) {
            logger.error("Failed to pare response due to = '{}'", ex.getMessage(), ex);
            // Read failures surface as an unchecked ParseException with a fixed message.
            throw new ParseException("Failed to parse response");
        }
    }
}
