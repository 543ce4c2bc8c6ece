package com.ca.cdd.jiracloud.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A field of Jira's create metadata: its id, its name and its schema. Custom fields carry
 * the custom type in the schema.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Field {

    private String fieldId;
    private String name;
    private Schema schema;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Schema getSchema() {
        return schema;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    /**
     * The field's type; custom is set for custom fields only.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Schema {

        private String type;
        private String custom;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCustom() {
            return custom;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        @Override
        public String toString() {
            return "Schema [type=" + type + ", custom=" + custom + "]";
        }
    }

    @Override
    public String toString() {
        return "Field [fieldId=" + fieldId + ", name=" + name + ", schema=" + schema + "]";
    }

}
