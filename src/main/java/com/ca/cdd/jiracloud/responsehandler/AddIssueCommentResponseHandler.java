/*
 * Success handler for adding an issue comment: the response body is never read, and a placeholder
 * Object signals success.
 */
package com.ca.cdd.jiracloud.responsehandler;

import org.apache.http.HttpEntity;

public class AddIssueCommentResponseHandler extends BaseResponseHandler<Object> {

    @Override
    public Object parseResponse(HttpEntity entity) {
        logger.info("Issue comment added successfully. Returning empty Object as parsing response is not required...");
        return new Object();
    }
}
