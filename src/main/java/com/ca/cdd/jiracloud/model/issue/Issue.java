/*
 * Holds a Jira issue as read from search or detail responses, and as a parent reference inside
 * Fields. Since Fields holds a parent Issue in turn, the type nests, and toString prints the whole
 * chain.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.net.URI;

/**
 * A Jira issue. As a parent in a create request only its id or its key is sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Issue {

    private String id;
    private String key;
    /**
     * Jackson parses this into a URI, so a malformed value makes reading the issue fail.
     */
    private URI self;
    private Fields fields;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public URI getSelf() {
        return self;
    }

    public void setSelf(URI self) {
        this.self = self;
    }

    public Fields getFields() {
        return fields;
    }

    public void setFields(Fields fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "Issue [id=" + id + ", key=" + key + ", self=" + self + ", fields=" + fields + "]";
    }

}
