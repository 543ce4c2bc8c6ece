/*
 * Wraps the values array of a project search response as a list of Project; every other property
 * of the page is skipped on reading, and values stays null if the array is absent.
 */
package com.ca.cdd.jiracloud.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * One page of Jira's project search.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Projects {

    private List<Project> values;

    public List<Project> getValues() {
        return values;
    }

    public void setValues(List<Project> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "Projects [values=" + values + "]";
    }

}
