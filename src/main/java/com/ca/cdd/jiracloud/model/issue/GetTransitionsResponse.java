/*
 * Reads the transitions array of Jira's response into Transition objects of id and name; other
 * properties are skipped, and the list stays null if the array is missing.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * The transitions that Jira offers from an issue's current status.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTransitionsResponse {

    private List<Transition> transitions;

    public List<Transition> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<Transition> transitions) {
        this.transitions = transitions;
    }

    @Override
    public String toString() {
        return "GetTransitionsResponse [transitions=" + transitions + "]";
    }

}
