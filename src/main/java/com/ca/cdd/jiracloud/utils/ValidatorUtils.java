/*
 * Input checks for plugin calls. One method reads a required non-blank string from a map of
 * SerializablePair values. The others first reject a null properties map with
 * PluginMissingInputException naming the property set, then pass each required key to
 * PropertiesValidator. The keys checked are query for a content source, projectKey and issueKey
 * for fetching an issue, issueKey and transition for updating one, and issueKey and comment for
 * adding a comment.
 */
package com.ca.cdd.jiracloud.utils;

import com.ca.cdd.jiracloud.exceptions.InvalidInputException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatorUtils {
    private static final Logger logger = LoggerFactory.getLogger(ValidatorUtils.class);

    /**
     * The pair's value must be a non-blank String; a non-String value fails the cast. The value is
     * what gets returned.
     */
    public static String getAndValidateParameter(Map<String, SerializablePair> pluginServiceContext, String key) {
        if (pluginServiceContext == null) {
            logger.error("plugin context is null");
            throw new InvalidInputException("context is empty");
        }
        SerializablePair pair = pluginServiceContext.get(key);
        // Blank here covers null, empty and whitespace-only strings. A missing key and a blank
        // value give the same "is empty" error.
        if (pair == null || StringUtils.isBlank((String) pair.getValue())) {
            logger.error("'{}' value is empty ", key);
            throw new InvalidInputException(key + " is empty");
        }
        if (!(pair.getValue() instanceof String)) {
            logger.error("'{}' value is incorrect value = '{}'", key, pair.getValue());
            throw new InvalidInputException(key + " incorrect type");
        }
        return (String) pair.getValue();
    }

    public static void validateContentSourceProperties(Map<String, String> properties) {
        if (properties == null) {
            throw new PluginMissingInputException("Content Source Properties");
        }
        // query is the only key checked for content source properties.
        PropertiesValidator.validateMissingProperty(properties, "query");
    }

    public static void validateGetIssueTaskProperties(Map<String, String> properties) {
        if (properties == null) {
            throw new PluginMissingInputException("Task Properties");
        }
        // Both projectKey and issueKey are required, in that order.
        PropertiesValidator.validateMissingProperty(properties, "projectKey");
        PropertiesValidator.validateMissingProperty(properties, "issueKey");
    }

    public static void validateUpdateIssueTaskProperties(Map<String, String> properties) {
        if (properties == null) {
            throw new PluginMissingInputException("Task Properties");
        }
        // Updating an issue needs issueKey and transition; projectKey is not checked.
        PropertiesValidator.validateMissingProperty(properties, "issueKey");
        PropertiesValidator.validateMissingProperty(properties, "transition");
    }

    public static void validateAddIssueCommentTaskProperties(Map<String, String> properties) {
        if (properties == null) {
            throw new PluginMissingInputException("Task Properties");
        }
        // Adding a comment needs issueKey and the comment text.
        PropertiesValidator.validateMissingProperty(properties, "issueKey");
        PropertiesValidator.validateMissingProperty(properties, "comment");
    }
}
