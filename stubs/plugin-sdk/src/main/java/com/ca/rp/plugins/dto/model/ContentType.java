/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.rp.plugins.dto.model;

/**
 * The kinds of content item the host knows.
 */
public enum ContentType {
    DEFECT, FEATURE, EPIC, STORY, TASK
}
