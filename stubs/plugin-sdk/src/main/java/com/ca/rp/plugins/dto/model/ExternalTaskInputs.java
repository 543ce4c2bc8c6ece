/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

import java.util.Map;

/**
 * What the host sends to run a task: the endpoint, the task's properties and the context handed
 * back from the previous run of the same task.
 */
public class ExternalTaskInputs {

    private Map<String, String> endPointProperties;
    private Map<String, String> taskProperties;
    private Map<String, Object> executionContext;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }

    public void setEndPointProperties(Map<String, String> endPointProperties) {
        this.endPointProperties = endPointProperties;
    }

    public Map<String, String> getTaskProperties() {
        return taskProperties;
    }

    public void setTaskProperties(Map<String, String> taskProperties) {
        this.taskProperties = taskProperties;
    }

    public Map<String, Object> getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(Map<String, Object> executionContext) {
        this.executionContext = executionContext;
    }
}
