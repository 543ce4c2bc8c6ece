/*
 * Unchecked exception with only a message, thrown without any throws declaration.
 */
package com.ca.cdd.jiracloud.exceptions;

public class JiraCloudException extends RuntimeException {

    public JiraCloudException(String message) {
        super(message);
    }
}
