/*
 * Resolves which issue key a task uses and fills a task result's output parameters from an Issue
 * through named profiles held by ProfilesHolder. setOutputParameters finds the profile by name,
 * then its service by URL, then that service's output parameters. Each parameter's metadata is a
 * dot-separated property path that fetchvalue walks over the Issue, one invokeGetter reflection
 * call per segment. The value's toString becomes the output. A missing profile, service or
 * parameter list only logs a warning, while a null value or a reflection failure throws
 * JiraCloudException.
 */
package com.ca.cdd.jiracloud.utils;

import com.ca.cdd.jiracloud.exceptions.JiraCloudException;
import com.ca.cdd.jiracloud.model.issue.Issue;
import com.ca.cdd.plugins.shared.profiles.Profile;
import com.ca.cdd.plugins.shared.profiles.ProfileParameter;
import com.ca.cdd.plugins.shared.profiles.ProfileService;
import com.ca.cdd.plugins.shared.profiles.ProfilesHolder;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraProfileUtils {
    private static final Logger log = LoggerFactory.getLogger(JiraProfileUtils.class);

    /**
     * When inputProfile names an existing profile, the key is read from the entry
     * "issueKey-<profile name>", e.g. profile "dev" reads "issueKey-dev", and null comes back if
     * that entry is absent; a blank or unknown profile name keeps the plain "issueKey" value.
     */
    public static String getIssueKey(Map<String, String> taskProperties) {
        String issueKey = taskProperties.get("issueKey");
        String inputProfile = taskProperties.get("inputProfile");
        if(StringUtils.isNotBlank(inputProfile)) {
            Profile profile = ProfilesHolder.getProfiles().getProfileByName(inputProfile);
            issueKey = profile == null ? issueKey : taskProperties.get("issueKey" + "-" + profile.getName());
        }
        return issueKey;
    }

    /**
     * Each of the three lookups ends the call with only a warning when it finds nothing, so the
     * task result is left without output parameters instead of failing the task.
     */
    public static void setOutputParameters(ExternalTaskResult externalTaskResult, Issue issue, String outputProfile, String serviceUrl) {
        Profile profile = ProfilesHolder.getProfiles().getProfileByName(outputProfile);
        if (profile == null) {
            log.warn("No Profile found by name: [{}].", outputProfile);
            return;
        }

        ProfileService profileService = profile.getServiceByUrl(serviceUrl);
        if (profileService == null) {
            log.warn("No Profile service found by url: [{}].", serviceUrl);
            return;
        }

        List<ProfileParameter> outputParameters = profileService.getTaskOutputParameters();
        if (CollectionUtils.isEmpty(outputParameters)) {
            log.warn("No Output parameters found for Profile: [{}] and Service url: [{}].", outputProfile, serviceUrl);
            return;
        }

        decorateTaskOutputParameters(externalTaskResult, issue, outputParameters);

    }

    /**
     * The first parameter that resolves to null stops the loop with an exception; parameters
     * handled before it stay set on the result.
     */
    private static void decorateTaskOutputParameters(ExternalTaskResult externalTaskResult, Issue issue, List<ProfileParameter> outputParameters) {
        for (ProfileParameter parameter : outputParameters) {
            Object objValue = fetchvalue(issue, parameter.getName(), parameter.getMetadata());
            if (null == objValue) {
                String errorMsg = String.format("Issue field [%s] doesn't exist at the specified Jira Issue: [%s]. Please check the fields of Jira Issue [%s].",
                        parameter.getMetadata(), issue.getKey(), Utils.getIssueLink(issue.getSelf(), issue.getKey()));
                log.error(errorMsg);
                throw new JiraCloudException(errorMsg);
            }
            log.debug("Setting Output Parameter: Name - [{}], Value - [{}]", parameter.getName(), objValue);
            // Any value type is reduced to its toString form, because output parameters are stored
            // as strings.
            externalTaskResult.setOutputParameter(parameter.getName(), objValue.toString());
        }
    }

    /**
     * Finds the read method through JavaBeans: the descriptor is given the name "is" plus the
     * capitalised property, e.g. "active" gives "isActive", and the JavaBeans lookup falls back to
     * "getActive" when that is absent; no write method is requested. A missing property, an empty
     * name (charAt(0) fails) or a failing getter all end up as a JiraCloudException.
     */
    public static Object invokeGetter(Object obj, String variableName) {
        try {
            PropertyDescriptor pd = new PropertyDescriptor(variableName, obj.getClass(), "is" + Character.toUpperCase(variableName.charAt(0)) + variableName.substring(1), null);
            Method getter = pd.getReadMethod();
            // With no read method a new plain Object is returned, which is not null, so the
            // caller's null check does not fire for it.
            return getter != null ? getter.invoke(obj) : new Object();
        } catch (Exception e) {
            String errorMsg = String.format("An error occurred while trying to get value for output parameter: [%s]. Error is: [%s]",
                    variableName, e.getMessage());
            log.error(errorMsg, e);
            throw new JiraCloudException(errorMsg);
        }
    }

    /**
     * Walks a dot-separated path one getter per segment. For "fields.status.name" it reads fields
     * from obj, then status from that, then returns name directly. The result is null when an
     * intermediate value is null or when the path ends in a dot, e.g. "fields." leaves a blank
     * remainder and exits the loop. A blank path throws at once.
     */
    public static Object fetchvalue(Object obj, String paramName, String metadata) {
        if (StringUtils.isBlank(metadata)) {
            String errorMsg = String.format("Metadata is missing, can't set output parameter value for: [%s]", paramName);
            throw new JiraCloudException(errorMsg);
        }

        Object output = obj;
        do {
            if (output == null) {
                break;
            }
            // The last segment returns the getter's result as is, even if that is null, without
            // checking the loop condition again.
            if (!metadata.contains(".")) {
                return invokeGetter(output, metadata);
            }
            output = invokeGetter(output, metadata.substring(0, metadata.indexOf(".")));
            metadata = metadata.substring(metadata.indexOf(".") + 1);
        } while (StringUtils.isNotBlank(metadata));
        return null;
    }
}
