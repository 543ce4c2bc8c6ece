/*
 * Deserializes a successful projects listing into a single Projects object; BaseResponseHandler
 * has already filtered out failure statuses.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.model.Projects;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class ProjectsResponseHandler extends BaseResponseHandler<Projects> {
    @Override
    public Projects parseResponse(HttpEntity entity) {
        try {
            return objectMapper.readValue(entity.getContent(), Projects.class);
        } catch (IOException ex) {
            logger.error("Failed to pare response due to = '{}'", ex.getMessage(), ex);
            // The thrown ParseException carries only a fixed text.
            throw new ParseException("Failed to parse response");
        }
    }
}
