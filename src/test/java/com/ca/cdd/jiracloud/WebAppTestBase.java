package com.ca.cdd.jiracloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.jira.JiraStandIn;

/**
 * Runs the web app as the servlet container joins it (web.xml, Jersey, the controllers) and a
 * fresh Jira stand-in per test class, both on free loopback ports, and calls the web app as the
 * host does.
 */
public abstract class WebAppTestBase {

    protected static final ObjectMapper MAPPER = new ObjectMapper();
    private static Server server;
    private static String baseUrl;
    protected static JiraStandIn jira;

    @BeforeAll
    static void startServers() throws Exception {
        jira = JiraStandIn.start(0);
        if (server == null) {
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
            webApp.setParentLoaderPriority(true);
            server.setHandler(webApp);
            server.start();
            baseUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/api/";
        }
    }

    @AfterAll
    static void stopJira() {
        jira.stop();
    }

    /**
     * The endpoint properties that point the plug-in at the stand-in.
     */
    protected static Map<String, Object> endpoint() {
        Map<String, Object> endpoint = new HashMap<>();
        endpoint.put("url", jira.getUrl());
        endpoint.put("username", "dev@example.com");
        endpoint.put("password", "standin-token");
        return endpoint;
    }

    /**
     * Builds a map from alternating keys and values.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * GETs a path of the stand-in's REST API, such as "issue/DEMO-1", to check what a call did.
     */
    protected static JsonNode jiraGet(String path) throws IOException {
        return read(jira("GET", path));
    }

    /**
     * DELETEs a path of the stand-in's REST API, such as "issue/LOAD-1", and returns the status.
     */
    protected static int jiraDelete(String path) throws IOException {
        return jira("DELETE", path).getResponseCode();
    }

    private static HttpURLConnection jira(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(jira.getUrl() + "/rest/api/3/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString("dev@example.com:standin-token".getBytes(StandardCharsets.UTF_8)));
        return connection;
    }

    /**
     * POSTs the body as JSON to the web app's path under /api and returns the answer's JSON;
     * an answer that is not 200 is returned as {"httpStatus": code}.
     */
    protected static JsonNode post(String path, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(MAPPER.writeValueAsBytes(body));
        }
        return read(connection);
    }

    private static JsonNode read(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status != 200) {
            return MAPPER.createObjectNode().put("httpStatus", status);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return MAPPER.readTree(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
