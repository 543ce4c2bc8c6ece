/*
 * Holds a comment's document body: the version is fixed by the constructor, while type and content
 * are filled in afterwards through setters.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A comment's text in Atlassian document format, of the version given.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentBody {

    /**
     * A primitive, so it is always written, even while type and content are null and left out.
     */
    private int version;
    private String type;
    /**
     * Top-level nodes of the document; each Content may nest further Content nodes.
     */
    private List<Content> content;

    public CommentBody(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "CommentBody [version=" + version + ", type=" + type + ", content=" + content + "]";
    }

}
