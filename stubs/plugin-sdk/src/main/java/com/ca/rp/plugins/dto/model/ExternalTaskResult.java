/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A task's answer to the host: its status, a message with a description, and for a running task
 * the progress, the delay until the host polls again and the context to hand back.
 */
public class ExternalTaskResult {

    public static final String FINISHED = "FINISHED";
    public static final String FAILED = "FAILED";
    public static final String RUNNING = "RUNNING";
    public static final String STOPPED = "STOPPED";

    private String status;
    private String message;
    private String description;
    private float progress;
    private long delayTillNextPoll;
    private Map<String, Object> executionContext;
    private Map<String, String> outputParameters = new HashMap<>();

    private static ExternalTaskResult create(String status, String message, String description,
                                             float progress, Map<String, Object> executionContext) {
        ExternalTaskResult result = new ExternalTaskResult();
        result.status = status;
        result.message = message;
        result.description = description;
        result.progress = progress;
        result.executionContext = executionContext;
        return result;
    }

    public static ExternalTaskResult createResponseForFinished(String message, String description) {
        return createResponseForFinished(message, description, null);
    }

    public static ExternalTaskResult createResponseForFinished(String message, String description,
                                                               Map<String, Object> executionContext) {
        return create(FINISHED, message, description, 100, executionContext);
    }

    public static ExternalTaskResult createResponseForFailure(String message, String description) {
        return create(FAILED, message, description, 100, null);
    }

    public static ExternalTaskResult createResponseForRunning(String message, String description, float progress,
                                                              long delayTillNextPoll,
                                                              Map<String, Object> executionContext) {
        ExternalTaskResult result = create(RUNNING, message, description, progress, executionContext);
        result.delayTillNextPoll = delayTillNextPoll;
        return result;
    }

    public static ExternalTaskResult createResponseForStopped(float progress, String message, String description,
                                                              Map<String, Object> executionContext) {
        return create(STOPPED, message, description, progress, executionContext);
    }

    public void setOutputParameter(String name, String value) {
        outputParameters.put(name, value);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getDelayTillNextPoll() {
        return delayTillNextPoll;
    }

    public void setDelayTillNextPoll(long delayTillNextPoll) {
        this.delayTillNextPoll = delayTillNextPoll;
    }

    public Map<String, Object> getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(Map<String, Object> executionContext) {
        this.executionContext = executionContext;
    }

    public Map<String, String> getOutputParameters() {
        return outputParameters;
    }

    public void setOutputParameters(Map<String, String> outputParameters) {
        this.outputParameters = outputParameters;
    }
}
