/*
 * Gathers the issue fields that Jackson maps both ways: ContentServiceImpl reads summary, status,
 * parent, issue type and resolution date from it, and IssueRequest wraps it as the body of a
 * create request. Every field is an object or a list, so with null fields left out, any field
 * never set is absent from written JSON and a create request carries only what the caller filled
 * in. Any property not named here, custom fields included, is skipped on reading.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.ca.cdd.jiracloud.model.Project;
import com.ca.cdd.jiracloud.model.User;
import com.ca.cdd.jiracloud.model.Version;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The fields of a Jira issue, read from Jira and sent to create one. On the wire Jira names
 * the issue type issuetype, the due date duedate and the resolution date resolutiondate.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Fields {

    /**
     * A Project set with only its key writes just that key, since its other fields stay null.
     */
    private Project project;
    /**
     * toContent lowercases this type's name to choose the content type, so converted issues need
     * the issue type and its name present.
     */
    @JsonProperty("issuetype")
    private IssueType issueType;
    /**
     * Typed as Issue, which holds its own Fields, so a parent read from Jira can carry nested
     * fields; toContent keeps only its id.
     */
    private Issue parent;
    private String summary;
    /**
     * Kept as the string found in the JSON; no date parsing happens here.
     */
    @JsonProperty("duedate")
    private String dueDate;
    private Priority priority;
    private List<Version> fixVersions;
    /**
     * Assignee and reporter are both User; only the User fields that are set, such as id, are
     * written.
     */
    private User assignee;
    private User reporter;
    private Environment environment;
    private Description description;
    private List<String> labels;
    /**
     * toContent calls getName() on this without a null check, so issues it converts must have a
     * status.
     */
    private Status status;
    /**
     * Text as Jira sends it; toContent turns it into the acceptance date through
     * Utils.getLongDate.
     */
    @JsonProperty("resolutiondate")
    private String resolutionDate;

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public IssueType getIssueType() {
        return issueType;
    }

    public void setIssueType(IssueType issueType) {
        this.issueType = issueType;
    }

    public Issue getParent() {
        return parent;
    }

    public void setParent(Issue parent) {
        this.parent = parent;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public List<Version> getFixVersions() {
        return fixVersions;
    }

    public void setFixVersions(List<Version> fixVersions) {
        this.fixVersions = fixVersions;
    }

    public User getAssignee() {
        return assignee;
    }

    public void setAssignee(User assignee) {
        this.assignee = assignee;
    }

    public User getReporter() {
        return reporter;
    }

    public void setReporter(User reporter) {
        this.reporter = reporter;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getResolutionDate() {
        return resolutionDate;
    }

    public void setResolutionDate(String resolutionDate) {
        this.resolutionDate = resolutionDate;
    }

    @Override
    public String toString() {
        return "Fields [project=" + project + ", issueType=" + issueType + ", parent=" + parent + ", summary=" + summary + ", dueDate=" + dueDate + ", priority=" + priority + ", fixVersions=" + fixVersions + ", assignee=" + assignee + ", reporter=" + reporter + ", environment=" + environment + ", description=" + description + ", labels=" + labels + ", status=" + status + ", resolutionDate=" + resolutionDate + "]";
    }

}
