/*
 * Reads a wrapper object from a successful response body and returns its field list;
 * BaseResponseHandler has already checked the status.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.model.Field;
import com.ca.cdd.jiracloud.model.FieldsUnderIssueType;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;

public class FieldsResponseHandler extends BaseResponseHandler<List<Field>> {
    @Override
    public List<Field> parseResponse(HttpEntity entity) {
        try {
             FieldsUnderIssueType issueTypeFields = objectMapper.readValue(entity.getContent(), FieldsUnderIssueType.class);

            // A JSON null body, or a wrapper with a null or empty field list, yields an empty list
            // rather than null.
            if (null == issueTypeFields || CollectionUtils.isEmpty(issueTypeFields.getFields())) {
                return Collections.emptyList();
            }

            // The total comes from the wrapper and is only logged; the returned list's size is not
            // compared with it.
            logger.debug("[{}] usable fields found...", issueTypeFields.getTotal());

            return issueTypeFields.getFields();
        } catch (IOException ex) {
            String errorMsg = String.format("Failed to pare response due to = '%s'", ex.getMessage());
            logger.error(errorMsg, ex);

            // Read failures become HttpCore's unchecked ParseException, which carries the
            // underlying message.
            throw new ParseException(errorMsg);
        }
    }
}
