/*
 * Deserializes a successful transitions response into a GetTransitionsResponse wrapper without any
 * further checks on its content.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.exceptions.JiraCloudException;
import com.ca.cdd.jiracloud.model.issue.GetTransitionsResponse;

import java.io.IOException;

import org.apache.http.HttpEntity;

public class TransitionResponseHandler extends BaseResponseHandler<GetTransitionsResponse> {
    @Override
    public GetTransitionsResponse parseResponse(HttpEntity entity) {
        try {
            return objectMapper.readValue(entity.getContent(), GetTransitionsResponse.class);
        } catch (IOException ex) {
            String errString = String.format("An error occurred while trying to read transitions. Error is: [%s]", ex.getMessage());
            logger.error(errString, ex);
            // Read failures raise a JiraCloudException whose message embeds the underlying error,
            // which is also logged with its stack trace.
            throw new JiraCloudException(errString);
        }
    }
}
