/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.cdd.plugins.shared.validators;

import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;

import java.util.Map;

public class PropertiesValidator {

    private PropertiesValidator() {
    }

    /**
     * Throws PluginMissingInputException when the property is absent or blank.
     */
    public static void validateMissingProperty(Map<String, String> properties, String name) {
        String value = properties.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new PluginMissingInputException(name);
        }
    }
}
