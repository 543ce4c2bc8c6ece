/*
 * Reads a JSON array of versions from a successful response into a List<Version> via a
 * TypeReference; read failures become a ParseException.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.model.Version;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class VersionResponseHandler extends BaseResponseHandler<List<Version>> {

    @Override
    public List<Version> parseResponse(HttpEntity entity) {
        try {
            List<Version> versions = objectMapper.readValue(entity.getContent(), new TypeReference<List<Version>>(){});
            // A null result from a JSON null body, or an empty array, is replaced by an immutable
            // empty list, so a normal return is never null.
            if (CollectionUtils.isEmpty(versions)) {
                versions = Collections.emptyList();
            }

            return versions;
        } catch (IOException ex) {
            logger.error("Failed to pare response due to = '{}'", ex.getMessage(), ex);
            throw new ParseException("Failed to parse response");
        }
    }
}
