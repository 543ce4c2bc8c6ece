/*
 * Holds a Jira project as Jackson reads and writes it. Null fields are left out of written JSON
 * and unknown properties are skipped on reading, so the same class serves project search results
 * and the project reference inside Fields.
 */
package com.ca.cdd.jiracloud.model;

import com.ca.cdd.jiracloud.model.issue.IssueType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A Jira project. When creating an issue only the key is sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Project {

    private String id;
    private String key;
    private String name;
    /**
     * Stays null unless the source JSON lists issue types; each IssueType may in turn carry its
     * statuses.
     */
    private List<IssueType> issueTypes;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<IssueType> getIssueTypes() {
        return issueTypes;
    }

    public void setIssueTypes(List<IssueType> issueTypes) {
        this.issueTypes = issueTypes;
    }

    @Override
    public String toString() {
        return "Project [id=" + id + ", key=" + key + ", name=" + name + ", issueTypes=" + issueTypes + "]";
    }

}
