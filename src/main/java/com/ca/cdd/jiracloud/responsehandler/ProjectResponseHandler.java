/*
 * Converts a successful single-project body into a Project; BaseResponseHandler has already turned
 * non-success statuses into exceptions.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.model.Project;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class ProjectResponseHandler extends BaseResponseHandler<Project> {

    @Override
    public Project parseResponse(HttpEntity entity) {
        try {
            return objectMapper.readValue(entity.getContent(), Project.class);
        } catch (IOException ex) {
            logger.error("Failed to parse response due to = '{}'", ex.getMessage(), ex);
            // Unlike most handlers here, the thrown message includes the underlying read error.
            throw new ParseException("Failed to parse response. Error is: " + ex.getMessage());
        }
    }
}
