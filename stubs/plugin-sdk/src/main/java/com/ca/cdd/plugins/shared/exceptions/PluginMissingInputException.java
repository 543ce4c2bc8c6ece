/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.cdd.plugins.shared.exceptions;

/**
 * A mandatory input of the plug-in is missing or blank.
 */
public class PluginMissingInputException extends RuntimeException {

    public PluginMissingInputException(String inputName) {
        super(String.format("Missing mandatory input: [%s]", inputName));
    }
}
