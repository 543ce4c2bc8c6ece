/*
 * Judges a connectivity test by status code alone, without reading the body and without using
 * BaseResponseHandler.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.exceptions.AuthenticationException;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityTestResponseHandler implements ResponseHandler<Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(ConnectivityTestResponseHandler.class);

    @Override
    public Boolean handleResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        // 401 becomes an AuthenticationException. Because that branch throws, the following if
        // acts as an else branch.
        if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
            logger.error("Failed to do do test connection due to unauthorized");
            throw new AuthenticationException("Unauthorized");
        }   if (HttpURLConnection.HTTP_OK == statusCode) {
            return true;
        } else {
            logger.error("Failed to do test connection, status code = '{}'", statusCode);
            throw new RuntimeException(String.format("HTTP Failure: [%d]", statusCode));
        }
    }
}
