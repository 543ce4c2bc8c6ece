/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.cdd.plugins.shared.exceptions;

/**
 * An input of the plug-in has a value that cannot be used, for the reason given.
 */
public class PluginInvalidInputException extends RuntimeException {

    public enum InvalidationReason {
        MALFORMED_URL
    }

    public PluginInvalidInputException(String inputName, String value, InvalidationReason reason) {
        super(String.format("Invalid input [%s] with value [%s]: %s", inputName, value, reason));
    }
}
