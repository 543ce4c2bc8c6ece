/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

/**
 * Whether the endpoint could be reached, and why not when it could not.
 */
public class ConnectivityResult {

    private boolean success;
    private String errorMessage;

    public ConnectivityResult() {
    }

    public ConnectivityResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
