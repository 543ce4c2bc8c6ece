/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.cdd.plugins.shared.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The plug-in's settings, read once from plugin.properties on the classpath.
 */
public class PropertyUtils {

    static final String PROPERTIES_FILE = "plugin.properties";
    private static PropertyUtils instance;

    private final Properties properties = new Properties();

    private PropertyUtils() {
        try (InputStream in = PropertyUtils.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE)) {
            if (in == null) {
                throw new IllegalStateException(PROPERTIES_FILE + " is not on the classpath");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the one instance, reading the file on first use.
     */
    public static synchronized PropertyUtils getInstance() {
        if (instance == null) {
            instance = new PropertyUtils();
        }
        return instance;
    }

    /**
     * Returns the property's value, or null when the file does not set it.
     */
    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
