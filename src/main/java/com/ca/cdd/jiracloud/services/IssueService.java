package com.ca.cdd.jiracloud.services;

import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.io.IOException;

/**
 * The tasks that the host runs on Jira Cloud issues.
 */
public interface IssueService {

    ExternalTaskResult create(ExternalTaskInputs externalTaskInputs) throws IOException;

    /**
     * Reads the issue and sets the output parameters that the output profile maps for the
     * service at serviceUrl.
     */
    ExternalTaskResult getIssueDetails(ExternalTaskInputs externalTaskInputs, String serviceUrl);

    ExternalTaskResult updateIssueStatus(ExternalTaskInputs taskInputs);

    ExternalTaskResult addIssueComment(ExternalTaskInputs taskInputs);

    ExternalTaskResult checkStatus(ExternalTaskInputs externalTaskInputs);
}
