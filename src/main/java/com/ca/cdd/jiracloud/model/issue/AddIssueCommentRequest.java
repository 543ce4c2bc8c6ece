/*
 * Pairs a comment body with a role visibility for JSON binding. Jackson writes only the fields
 * that are set, so a comment without visibility serializes with its body alone. Unknown properties
 * in incoming JSON are skipped instead of causing an error.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddIssueCommentRequest {

    private CommentBody body;
    private RoleVisibility visibility;

    public CommentBody getBody() {
        return body;
    }

    public void setBody(CommentBody body) {
        this.body = body;
    }

    public RoleVisibility getVisibility() {
        return visibility;
    }

    public void setVisibility(RoleVisibility visibility) {
        this.visibility = visibility;
    }

    @Override
    public String toString() {
        return "AddIssueCommentRequest [body=" + body + ", visibility=" + visibility + "]";
    }

}
