/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.cdd.plugins.shared.profiles;

/**
 * A parameter of a profile: its name and the metadata that says where its value comes from.
 */
public class ProfileParameter {

    private String name;
    private String metadata;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
