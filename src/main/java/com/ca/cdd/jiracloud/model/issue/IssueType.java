/*
 * Holds an issue type by id and name, read inside Project's issueTypes and written as Fields'
 * issue type; a type set by id or by name alone writes just that property.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A Jira issue type, with the statuses of its workflow where Jira lists them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueType {

    private String id;
    private String name;
    /**
     * Stays null when the JSON has no statuses array, and is then left out when written.
     */
    private List<Status> statuses;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Status> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<Status> statuses) {
        this.statuses = statuses;
    }

    @Override
    public String toString() {
        return "IssueType [id=" + id + ", name=" + name + ", statuses=" + statuses + "]";
    }

}
