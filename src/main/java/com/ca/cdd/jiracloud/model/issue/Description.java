/*
 * Holds an issue's description as a document with a type, a version and top-level Content nodes;
 * it matches Environment field for field and is read or written as Fields.description.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * An issue's description in Atlassian document format.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Description {

    private String type;
    /**
     * Primitive, so it reads as 0 when the JSON lacks it and is always written, unlike the
     * null-skipped type and content.
     */
    private int version;
    private List<Content> content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "Description [type=" + type + ", version=" + version + ", content=" + content + "]";
    }

}
