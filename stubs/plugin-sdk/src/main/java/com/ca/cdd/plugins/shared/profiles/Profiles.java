/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.cdd.plugins.shared.profiles;

import java.util.ArrayList;
import java.util.List;

/**
 * All profiles of the plug-in.
 */
public class Profiles {

    private List<Profile> profiles = new ArrayList<>();

    public List<Profile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
    }

    /**
     * Returns the profile with this name, or null.
     */
    public Profile getProfileByName(String name) {
        for (Profile profile : profiles) {
            if (profile.getName() != null && profile.getName().equals(name)) {
                return profile;
            }
        }
        return null;
    }
}
