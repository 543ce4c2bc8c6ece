/*
 * Stand-in for the host's plug-in SDK (not the real one): only the members this back end calls.
 */
package com.ca.cdd.plugins.shared.profiles;

import java.util.List;

/**
 * What a profile sets for one service of the plug-in, found by the service's URL.
 */
public class ProfileService {

    private String url;
    private List<ProfileParameter> taskOutputParameters;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<ProfileParameter> getTaskOutputParameters() {
        return taskOutputParameters;
    }

    public void setTaskOutputParameters(List<ProfileParameter> taskOutputParameters) {
        this.taskOutputParameters = taskOutputParameters;
    }
}
