/*
 * Turns an HTTP response into a typed result. handleResponse checks the status code and converts
 * failures into exceptions that carry the server's error text. The entity of a 200, 201 or 204
 * response is handed to the subclass's parseResponse.
 */
package com.ca.cdd.jiracloud.responsehandler;

import com.ca.cdd.jiracloud.exceptions.AuthenticationException;
import com.ca.cdd.jiracloud.exceptions.InvalidInputException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseResponseHandler<T> implements ResponseHandler<T> {
    /**
     * One mapper is shared by every handler subclass for reading response bodies.
     */
    protected static final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * The logger is built from getClass, so log lines name the concrete handler rather than this
     * base class.
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public T handleResponse(HttpResponse response) {
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();

        // 401 is checked first and never reads the body.
        if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
            logger.error("Failed to do do test connection due to unauthorized");
            throw new AuthenticationException("Cannot connect to JIRA Cloud server through endpoint - unauthorized");
        }

        if (HttpURLConnection.HTTP_NOT_FOUND == statusCode) {
            String message = parseNotFoundError(response.getEntity());
            throw new InvalidInputException(message);
        }

        // Any status other than 200, 201 or 204 fails here. For example, a 400 whose body has
        // errors {"summary":"required"} gives a message naming status [400] and that JSON.
        if (HttpURLConnection.HTTP_OK != statusCode && HttpURLConnection.HTTP_CREATED != statusCode && HttpStatus.SC_NO_CONTENT != statusCode) {
            String message = parseNotFoundError(response.getEntity());
            String msg = String.format("Failed to handle response, Status code: [%s], Error is: [%s]...", statusCode, message);
            logger.error(msg);
            throw new RuntimeException(msg);
        }

        HttpEntity entity = response.getEntity();
        return parseResponse(entity);
    }

    public abstract T parseResponse(HttpEntity entity);

    /**
     * Reads the body as a JSON tree. If reading fails, it returns the fixed text "Failed - not
     * found" instead of throwing, so the caller still raises its own exception.
     */
    private String parseNotFoundError(HttpEntity entity) {
        try {
            JsonNode errorsNode = objectMapper.readValue(entity.getContent(), JsonNode.class);
            return parseErrorMessage(errorsNode);
        } catch (IOException e) {
            logger.error("Failed to parse errors due to = '{}'", e.getMessage(), e);
            return "Failed - not found";
        }
    }

    /**
     * errorMessages wins over errors when both are non-empty, and each is returned as its JSON
     * text. An empty string results when neither holds anything.
     */
    String parseErrorMessage(JsonNode jsonObject) {
        JsonNode errorMessages = jsonObject.get("errorMessages");
        JsonNode errors = jsonObject.get("errors");

        if (errorMessages != null && !errorMessages.isEmpty()) {
            return errorMessages.toString();
        }

        if (errors != null && !errors.isEmpty()) {
            return errors.toString();
        }
        return "";
    }

}
