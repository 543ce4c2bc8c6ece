/*
 * Unchecked exception that carries only a message, so methods may throw it undeclared.
 */
package com.ca.cdd.jiracloud.exceptions;

public class AuthenticationException extends RuntimeException {

    public AuthenticationException(String message) {
        super(message);
    }
}
