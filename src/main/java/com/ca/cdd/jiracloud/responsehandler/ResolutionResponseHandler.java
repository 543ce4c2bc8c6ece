/*
 * Reads a JSON array of resolutions from a successful response into a list, using a TypeReference
 * so the elements become Resolution objects.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.exceptions.JiraCloudException;
import com.ca.cdd.jiracloud.model.issue.Resolution;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpEntity;

public class ResolutionResponseHandler extends BaseResponseHandler<List<Resolution>> {

    @Override
    public List<Resolution> parseResponse(HttpEntity entity) {
        try {
            List<Resolution> resolutions = objectMapper.readValue(entity.getContent(), new TypeReference<List<Resolution>>() {});

            // A non-empty list is returned as read. A null or empty result falls through to a
            // warning and an immutable empty list.
            if (! CollectionUtils.isEmpty(resolutions)) {
                return resolutions;
            }

            logger.warn("No Resolutions found...");
            return Collections.emptyList();
        } catch (IOException ex) {
            String errString = String.format("An error occurred while trying to read resolutions. Error is: [%s]",
                    ex.getMessage());
            logger.error(errString, ex);
            // Several sibling handlers use ParseException, but read failures here raise
            // JiraCloudException with the error text.
            throw new JiraCloudException(errString);
        }
    }
}
