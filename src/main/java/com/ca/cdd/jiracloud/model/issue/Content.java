/*
 * Holds one node of a document tree that nests through its own content list, the same shape that
 * CommentBody, Description and Environment hold at their top level.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A node of Atlassian document format: a paragraph holds text nodes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Content {

    private String type;
    /**
     * Null fields are not written, so a node with only text omits content, and a node with only
     * children omits text.
     */
    private String text;
    private List<Content> content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "Content [type=" + type + ", text=" + text + ", content=" + content + "]";
    }

}
