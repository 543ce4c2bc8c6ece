/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

/**
 * One content item: a work item of the external system.
 */
public class ExternalContent {

    private String id;
    private String key;
    private String summary;
    private String status;
    private String parentId;
    private ContentType type;
    private Long acceptanceDate;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public Long getAcceptanceDate() {
        return acceptanceDate;
    }

    public void setAcceptanceDate(Long acceptanceDate) {
        this.acceptanceDate = acceptanceDate;
    }
}
