/*
 * Deserializes a successful issue-search body into a GetIssuesResponse, after BaseResponseHandler
 * has rejected non-success statuses.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.model.issue.GetIssuesResponse;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class GetIssuesResponseHandler extends BaseResponseHandler<GetIssuesResponse> {
    @Override
    public GetIssuesResponse parseResponse(HttpEntity entity) {
        try {
            return objectMapper.readValue(entity.getContent(), GetIssuesResponse.class);
        } catch (IOException ex) {
            logger.error("Failed to pare response due to = '{}'", ex.getMessage(), ex);
            // The unchecked ParseException drops the cause, which is kept only in the log line
            // above.
            throw new ParseException("Failed to parse response");
        }
    }
}
