/*
 * Unchecked exception holding just a message; throwing methods need no throws clause.
 */
package com.ca.cdd.jiracloud.exceptions;

public class InvalidInputException extends RuntimeException {

    public InvalidInputException(String message) {
        super(message);
    }
}
