/*
 * Reads a JSON object of string-to-string pairs into a Map. An empty object or a JSON null body
 * gives an empty map and a warning.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.exceptions.JiraCloudException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.http.HttpEntity;

public class ProjectRolesResponseHandler extends BaseResponseHandler<Map<String, String>> {
    @Override
    public Map<String, String> parseResponse(HttpEntity entity) {
        try {
            Map<String, String> projectRoles = objectMapper.readValue(entity.getContent(), new TypeReference<Map<String, String>>() {});
            // MapUtils.isEmpty covers both a null map and a map of size zero.
            if (!MapUtils.isEmpty(projectRoles)) {
                return projectRoles;
            }

            logger.warn("No Project Roles found...");
            return Collections.emptyMap();
        } catch (IOException ex) {
            String errString = String.format("An error occurred while trying to read project roles. Error is: [%s]", ex.getMessage());
            logger.error(errString, ex);
            // Read failures raise the project's JiraCloudException rather than ParseException,
            // with the read error in the message.
            throw new JiraCloudException(errString);
        }
    }
}
