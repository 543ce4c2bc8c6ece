/*
 * Reads a user-search result, a JSON array, into a list of User objects; BaseResponseHandler has
 * already rejected failure statuses.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.model.User;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class SearchUserResponseHandler extends BaseResponseHandler<List<User>> {
    @Override
    public List<User> parseResponse(HttpEntity entity) {
        try {
            List<User> users = objectMapper.readValue(entity.getContent(), new TypeReference<List<User>>(){});
            // A JSON null body reads as null, so it and an empty array both give an empty list.
            if (CollectionUtils.isEmpty(users)) {
                users = Collections.emptyList();
            }

            return users;
        } catch (IOException ex) {
            logger.error("Failed to parse response due to = '{}'", ex.getMessage(), ex);
            // Read failures throw a ParseException with a fixed message; the cause is only logged.
            throw new ParseException("Failed to parse response");
        }
    }
}
