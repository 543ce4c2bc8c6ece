package com.ca.cdd.jiracloud.services;

import com.ca.rp.plugins.dto.model.ExternalContentSourceInput;
import com.ca.rp.plugins.dto.model.ExternalContentSourceResponse;

/**
 * Reads the issues of a JQL query as content items, one batch a call. The host calls again with
 * the returned execution context until it holds allContentItmesFetched = "true".
 */
public interface ContentService {

    /**
     * Returns the next page of the query's issues; with fetchParents, after the last page, the
     * parents that the query did not return, one a call.
     */
    ExternalContentSourceResponse getContentItems(ExternalContentSourceInput externalContentSourceInput,
                                                  boolean fetchParents) throws Exception;

    /**
     * Returns the query's issues, then all their ancestors, each once.
     */
    ExternalContentSourceResponse getContentWithParents(ExternalContentSourceInput externalContentSourceInput)
            throws Exception;
}
