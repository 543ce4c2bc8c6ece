/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.cdd.plugins.shared.profiles;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Holds the profiles read once from profiles.json on the classpath.
 */
public class ProfilesHolder {

    static final String PROFILES_FILE = "profiles.json";
    private static Profiles profiles;

    private ProfilesHolder() {
    }

    /**
     * Returns the profiles, reading the file on first use.
     */
    public static synchronized Profiles getProfiles() {
        if (profiles == null) {
            try (InputStream in = ProfilesHolder.class.getClassLoader().getResourceAsStream(PROFILES_FILE)) {
                if (in == null) {
                    throw new IllegalStateException(PROFILES_FILE + " is not on the classpath");
                }
                profiles = new ObjectMapper().readValue(in, Profiles.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return profiles;
    }
}
