/*
 * Holds one entry of Update's comment list; add wraps the comment to add, and since null fields
 * are not written, an entry without add serializes as an empty object.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One comment update: the comment to add.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {

    private Add add;

    public Add getAdd() {
        return add;
    }

    public void setAdd(Add add) {
        this.add = add;
    }

    @Override
    public String toString() {
        return "Comment [add=" + add + "]";
    }

}
