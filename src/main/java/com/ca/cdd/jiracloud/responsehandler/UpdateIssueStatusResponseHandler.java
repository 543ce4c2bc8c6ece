/*
 * Success handler for an issue status update: the body is not read, a message quoting status 204
 * is logged, and a placeholder Object is returned.
 */
package com.ca.cdd.jiracloud.responsehandler;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class UpdateIssueStatusResponseHandler extends BaseResponseHandler<Object> {

    @Override
    public Object parseResponse(HttpEntity entity) {
        final String msgString = String.format("Issue status updated successfully, HTTP status [%d] No content to parse.",
                HttpStatus.SC_NO_CONTENT);
        logger.info(msgString);
        return new Object();
    }
}
