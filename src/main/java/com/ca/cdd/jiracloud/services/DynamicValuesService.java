/*
 * Each method fills one selectable list of the host's task form and takes the same three inputs: a
 * DynamicValuesInput, a filter string and a size. Each returns a DynamicValuesOutput; how filter
 * and size narrow the list is left to each implementation.
 */
package com.ca.cdd.jiracloud.services;

import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

/**
 * The lists of values that the host offers in a task's form, read from Jira Cloud.
 */
public interface DynamicValuesService {

    DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput, String filter, int size);

    DynamicValuesOutput getIssueTypes(DynamicValuesInput dynamicValuesInput, String filter, int size);

    DynamicValuesOutput getPriority(DynamicValuesInput dynamicValuesInput, String filter, int size);

    DynamicValuesOutput getIssueTransitions(DynamicValuesInput dynamicValuesInput, String filter, int size);

    DynamicValuesOutput getResolution(DynamicValuesInput dynamicValuesInput, String filter, int size);

    DynamicValuesOutput getRequiredStatuses(DynamicValuesInput dynamicValuesInput, String filter, int size);

    DynamicValuesOutput getIssueKeys(DynamicValuesInput dynamicValuesInput, String filter, int size);

    DynamicValuesOutput getProjectRoles(DynamicValuesInput dynamicValuesInput, String filter, int size);
}
