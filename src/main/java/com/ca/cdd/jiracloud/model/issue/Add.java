/*
 * Wraps a single comment body for JSON binding. Jackson leaves the body out when it is null and
 * skips unknown properties when reading.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Add {

    private CommentBody body;

    public CommentBody getBody() {
        return body;
    }

    public void setBody(CommentBody body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "Add [body=" + body + "]";
    }

}
