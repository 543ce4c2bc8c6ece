/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.cdd.plugins.shared.profiles;

import java.util.ArrayList;
import java.util.List;

/**
 * A named profile and the services it configures.
 */
public class Profile {

    private String name;
    private List<ProfileService> services = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProfileService> getServices() {
        return services;
    }

    public void setServices(List<ProfileService> services) {
        this.services = services;
    }

    /**
     * Returns the service with this URL, or null.
     */
    public ProfileService getServiceByUrl(String url) {
        for (ProfileService service : services) {
            if (service.getUrl() != null && service.getUrl().equals(url)) {
                return service;
            }
        }
        return null;
    }
}
