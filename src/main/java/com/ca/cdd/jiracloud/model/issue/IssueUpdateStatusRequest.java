/*
 * JSON binding model that bundles field changes, a transition and an update block into one object.
 * Because inclusion is NON_NULL, only the parts that are set are written, so an object carrying
 * just a transition serializes to a single transition property. Unknown properties in incoming
 * JSON are ignored rather than failing the read.
 */
package com.ca.cdd.jiracloud.model.issue;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)

public class IssueUpdateStatusRequest {

    private FieldsUpdate fields;
    private Transition transition;
    private Update update;

    public FieldsUpdate getFields() {
        return fields;
    }

    public void setFields(FieldsUpdate fields) {
        this.fields = fields;
    }

    public Transition getTransition() {
        return transition;
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    public Update getUpdate() {
        return update;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    @Override
    public String toString() {
        return "IssueUpdateStatusRequest [fields=" + fields + ", transition=" + transition + ", update=" + update + "]";
    }

}
