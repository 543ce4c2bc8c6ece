/*
 * Checks each dynamic-values route of the web app, such as projects, types, priority, transitions,
 * resolutions and issue keys, by posting endpoint properties with a plug-in service context and
 * reducing the answer to "key:label" strings. Every call sends a filter and max_results of 50 in
 * the query string, and values() also asserts that numOfResults matches the list. One test pages
 * issue keys through a Relay that deletes issues between connections, and another expects HTTP 500
 * for a wrong password or a context that names the wrong kind of item.
 */
package com.ca.cdd.jiracloud.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.jiracloud.Relay;
import com.ca.cdd.jiracloud.WebAppTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DynamicValuesControllerTest extends WebAppTestBase {

    /**
     * Contexts pass each selected item as a key/value pair: the project id 10000 with its key
     * DEMO, and the issue id 10101 with the key DEMO-2.
     */
    private static final Map<String, Object> DEMO = map("projectKey", pair("10000", "DEMO"));
    private static final Map<String, Object> DEMO_2 = map("issueKey", pair("10101", "DEMO-2"));

    private static Map<String, Object> pair(String key, String value) {
        return map("key", key, "value", value);
    }

    private static JsonNode call(String route, String filter, Map<String, Object> endpoint, Map<String, Object> context)
            throws IOException {
        // Every call asks for max_results=50, which is why the unfiltered LOAD issue keys stop at
        // 50 items.
        return post("dynamic-values/" + route + "?filter=" + filter + "&max_results=50",
                map("endPointProperties", endpoint, "pluginServiceContext", context));
    }

    /**
     * The values of a route's answer as "key:label", checked against its count.
     */
    private static List<String> values(String route, String filter, Map<String, Object> context) throws IOException {
        JsonNode result = call(route, filter, endpoint(), context);
        assertTrue(result.has("values"), result.toString());
        List<String> values = new ArrayList<>();
        for (JsonNode value : result.get("values")) {
            values.add(value.get("key").asText() + ":" + value.get("value").asText());
        }
        // numOfResults must equal the number of entries, so a route whose count differs from the
        // values it returns fails here.
        assertEquals(values.size(), result.get("numOfResults").asInt());
        return values;
    }

    @Test
    void projectsAreTheSeededOnesByKey() throws Exception {
        // Projects are ordered by key, not by id: LOAD (10002) comes before OPS (10001).
        assertEquals(Arrays.asList("10000:DEMO", "10002:LOAD", "10001:OPS"), values("projects", "", map()));
    }

    @Test
    void typesLeaveOutSubtaskAndFilterCaseSensitively() throws Exception {
        // Subtask is missing from the full list, and the filter is matched case-sensitively, so
        // "Bu" finds Bug while "bu" finds nothing.
        assertEquals(Arrays.asList("10004:Bug", "10001:Story", "10002:Task", "10000:Epic"), values("types", "", DEMO));
        assertEquals(Collections.singletonList("10004:Bug"), values("types", "Bu", DEMO));
        assertEquals(Collections.emptyList(), values("types", "bu", DEMO));
    }

    @Test
    void priorityListsTheSeededPriorities() throws Exception {
        assertEquals(Arrays.asList("1:Highest", "2:High", "3:Medium", "4:Low", "5:Lowest"), values("priority", "", map()));
    }

    @Test
    void transitionsAreThoseOfTheIssuesStatus() throws Exception {
        // DEMO-2 is In Progress in the software workflow.
        assertEquals(Arrays.asList("21:Stop Progress", "31:Done"), values("transitions", "", DEMO_2));
    }

    @Test
    void resolutionsListTheSeededResolutions() throws Exception {
        assertEquals(Arrays.asList("10000:Done", "10001:Won't Do", "10002:Duplicate"),
                values("resolutions", "", map()));
    }

    @Test
    void requiredStatusesAreThoseOfTheIssuesWorkflow() throws Exception {
        // Statuses use the status name as both key and label, and this route reads the issue from
        // issueId rather than issueKey.
        assertEquals(Arrays.asList("To Do:To Do", "In Progress:In Progress", "Done:Done"),
                values("required-statuses", "", map("issueId", pair("10101", "DEMO-2"))));
    }

    @Test
    void issueKeysListTheProjectsIssues() throws Exception {
        assertEquals(Arrays.asList("10100:DEMO-1", "10101:DEMO-2", "10102:DEMO-3", "10103:DEMO-4", "10104:DEMO-5"),
                values("issueKeys", "", DEMO));
    }

    @Test
    void issueKeysStopAtMaxItemsPagePastTheFirst100AndStopAtAnEmptyPage() throws Exception {
        Map<String, Object> load = map("projectKey", pair("10002", "LOAD"));
        // Without a filter, the 120 LOAD issues are cut by max_results to the first 50, LOAD-1
        // through LOAD-50.
        List<String> capped = values("issueKeys", "", load);
        assertEquals(50, capped.size());
        assertTrue(capped.get(0).endsWith(":LOAD-1") && capped.get(49).endsWith(":LOAD-50"), capped.toString());

        List<String> keys = new ArrayList<>();
        // The filter LOAD-11 matches LOAD-11 and LOAD-110 to LOAD-119, eleven keys; the last ten
        // lie past the first 100 issues, so the route must read a second page to find them.
        for (String value : values("issueKeys", "LOAD-11", load)) {
            keys.add(value.substring(value.indexOf(':') + 1));
        }
        List<String> expected = new ArrayList<>(Collections.singletonList("LOAD-11"));
        for (int i = 110; i <= 119; i++) {
            expected.add("LOAD-" + i);
        }
        assertEquals(expected, keys);

        // LOAD-101 to LOAD-120 are deleted once the first page (100 of 120) is served, so the
        // second page comes back empty.
        try (Relay relay = new Relay(jira.getPort())) {
            // Connections are counted from 1, so these deletions run when the relay accepts its
            // second connection, before relaying it; jiraDelete talks to the Jira port directly,
            // so the deletions add no connections to the relay's count.
            relay.before(2, () -> {
                for (int i = 101; i <= 120; i++) {
                    try {
                        jiraDelete("issue/LOAD-" + i);
                    } catch (IOException e) {
                        // A Runnable cannot throw checked exceptions, so the IOException is
                        // wrapped in an unchecked one.
                        throw new UncheckedIOException(e);
                    }
                }
            });
            Map<String, Object> viaRelay = endpoint();
            viaRelay.put("useProxy", "true");
            viaRelay.put("proxyServerUrl", relay.getUrl());
            // The preemptive 20-second timeout turns a route that keeps asking for pages after an
            // empty one into a failure instead of a hang.
            JsonNode result = assertTimeoutPreemptively(Duration.ofSeconds(20),
                    () -> call("issueKeys", "LOAD-11", viaRelay, load));
            // Only LOAD-11, id 10117, is left, since LOAD-110 to LOAD-119 were among the issues
            // deleted before the second page was read.
            assertEquals("[{\"key\":\"10117\",\"value\":\"LOAD-11\"}]", result.path("values").toString());
        }
    }

    @Test
    void rolesAreThoseOfTheIssuesProject() throws Exception {
        assertEquals(Arrays.asList("Administrators:Administrators", "Developers:Developers", "Users:Users"),
                values("roles", "", DEMO_2));
    }

    @Test
    void failuresAnswerHttp500() throws Exception {
        Map<String, Object> wrongToken = endpoint();
        wrongToken.put("password", "wrong");
        // A wrong password makes the priority route answer HTTP 500 rather than an empty list.
        assertEquals(500, call("priority", "", wrongToken, map()).path("httpStatus").asInt());
        // The empty id is paired with a key that no seeded issue has, so the transitions route
        // finds no issue and answers 500.
        Map<String, Object> unknownIssue = map("issueKey", pair("", "DEMO-999"));
        assertEquals(500, call("transitions", "", endpoint(), unknownIssue).path("httpStatus").asInt());
        // issueKeys given an issue context and transitions given a project context each lack the
        // item they read, and both answer HTTP 500.
        assertEquals(500, call("issueKeys", "", endpoint(), DEMO_2).path("httpStatus").asInt());
        assertEquals(500, call("transitions", "", endpoint(), DEMO).path("httpStatus").asInt());
    }
}
