/*
 * Posts endpoint properties to the web app's connectivity-tests/connect route and checks the
 * success flag and error message of each answer. The seeded credentials succeed, while empty
 * properties, a wrong password and a missing url each fail with their own message. The last test
 * sends the call through a Relay whose target is the Jira port and then waits for the plug-in to
 * close every connection it opened.
 */
package com.ca.cdd.jiracloud.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.jiracloud.Relay;
import com.ca.cdd.jiracloud.WebAppTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ConnectivityControllerTest extends WebAppTestBase {

    @Test
    void connectsWithTheSeededCredentials() throws Exception {
        // The base class's endpoint() supplies the url, username and password that the seeded Jira
        // accepts.
        JsonNode result = post("connectivity-tests/connect", map("endPointProperties", endpoint()));
        assertTrue(result.get("success").asBoolean(), result.toString());
    }

    @Test
    void emptyEndpointPropertiesAnswerTheFailureResult() throws Exception {
        JsonNode result = post("connectivity-tests/connect", map("endPointProperties", map()));
        assertFalse(result.get("success").asBoolean());
        assertEquals("Endpoint properties are empty.", result.get("errorMessage").asText());
    }

    @Test
    void wrongTokenIsUnauthorized() throws Exception {
        // endpoint() builds a new HashMap on each call, so changing or removing a key here leaves
        // other tests untouched.
        Map<String, Object> endpoint = endpoint();
        endpoint.put("password", "wrong");
        JsonNode result = post("connectivity-tests/connect", map("endPointProperties", endpoint));
        assertFalse(result.get("success").asBoolean());
        assertEquals("Unauthorized", result.get("errorMessage").asText());
    }

    @Test
    void missingUrlAnswersTheFailureResult() throws Exception {
        Map<String, Object> endpoint = endpoint();
        endpoint.remove("url");
        JsonNode result = post("connectivity-tests/connect", map("endPointProperties", endpoint));
        assertFalse(result.get("success").asBoolean());
        assertEquals("Url is empty.", result.get("errorMessage").asText());
    }

    @Test
    void connectsThroughTheProxyAndClosesItsConnection() throws Exception {
        // jira.invalid cannot be resolved, so only the proxy (a relay to the stand-in) can answer.
        try (Relay relay = new Relay(jira.getPort())) {
            Map<String, Object> endpoint = endpoint();
            endpoint.put("url", "http://jira.invalid");
            endpoint.put("useProxy", "true");
            endpoint.put("proxyServerUrl", relay.getUrl());
            JsonNode result = post("connectivity-tests/connect", map("endPointProperties", endpoint));
            assertTrue(result.get("success").asBoolean(), result.toString());
            // allClosedWithin keeps waiting while no connection has been accepted, so this fails
            // both when the proxy was never used and when a connection is still open after 5000
            // ms.
            assertTrue(relay.allClosedWithin(5000), "the HTTP client was left open");
        }
    }
}
