/*
 * Drives the content-source routes through the web app the way the host does, passing each
 * answer's executionContext back until it reports that all items are fetched, then checks the keys
 * and fields that come back. The tests cover mapping the DEMO issues into content items, paging
 * the 120 LOAD issues over two calls, parents embedded only when the query left them out,
 * ancestors added once, and a request without a query answering HTTP 500.
 */
package com.ca.cdd.jiracloud.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ca.cdd.jiracloud.WebAppTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ContentControllerTest extends WebAppTestBase {

    /**
     * Calls as the host does, handing back each execution context until it says all items are
     * fetched, and returns the responses.
     */
    private static List<JsonNode> fetchAll(String path, String query) throws IOException {
        List<JsonNode> responses = new ArrayList<>();
        Map<?, ?> context = new HashMap<>();
        // The empty starting map has no flag, so the first call always runs; the loop ends only
        // when a returned context holds the string "true" under this key, spelt as it stands.
        while (!"true".equals(context.get("allContentItmesFetched"))) {
            // Caps the exchange at 20 calls, so a route that never sets the flag fails the test
            // instead of looping forever.
            if (responses.size() == 20) {
                fail("not done after 20 calls: " + responses);
            }
            JsonNode response = post(path, map("endPointProperties", endpoint(),
                    "contentSourceProperties", map("query", query), "executionContext", context));
            responses.add(response);
            // Any paging state the route keeps travels only in this map, so it is replaced by the
            // answer's context before the next call.
            context = MAPPER.convertValue(response.get("executionContext"), Map.class);
        }
        return responses;
    }

    private static List<String> keys(List<JsonNode> responses) {
        List<String> keys = new ArrayList<>();
        for (JsonNode response : responses) {
            response.get("contentItems").forEach(item -> keys.add(item.get("key").asText()));
        }
        return keys;
    }

    @Test
    void contentsAreTheQueryIssuesAsContentItems() throws Exception {
        List<JsonNode> responses = fetchAll("content-source/contents", "project = DEMO ORDER BY key ASC");
        // The five DEMO issues fit in one answer, so the first response already sets the flag.
        assertEquals(1, responses.size());
        assertEquals(Arrays.asList("DEMO-1", "DEMO-2", "DEMO-3", "DEMO-4", "DEMO-5"), keys(responses));

        JsonNode items = responses.get(0).get("contentItems");
        // Items keep the query's key order, so index 1 is DEMO-2, index 2 is DEMO-3 and index 3 is
        // DEMO-4.
        JsonNode story = items.get(1);
        assertEquals("10101", story.get("id").asText());
        assertEquals("Pay with card", story.get("summary").asText());
        assertEquals("In Progress", story.get("status").asText());
        assertEquals("10100", story.get("parentId").asText());
        assertEquals("STORY", story.get("type").asText());
        assertTrue(story.get("acceptanceDate").isNull());
        // A Subtask has no content type; a resolved bug is accepted on its resolution date.
        assertTrue(items.get(2).get("type").isNull());
        JsonNode bug = items.get(3);
        assertEquals("DEFECT", bug.get("type").asText());
        assertEquals(OffsetDateTime.parse("2024-03-01T10:15:30Z").toInstant().toEpochMilli(),
                bug.get("acceptanceDate").asLong());
    }

    @Test
    void contentsArePagedPastOneHundredIssues() throws Exception {
        List<JsonNode> responses = fetchAll("content-source/contents", "project = LOAD ORDER BY key ASC");
        assertEquals(2, responses.size());
        // The 120 issues come as 100 in the first answer and 20 in the second; comparing with the
        // set size proves no key is repeated across the page boundary.
        assertEquals(100, responses.get(0).get("contentItems").size());
        List<String> keys = keys(responses);
        assertEquals(120, keys.size());
        assertEquals(120, new HashSet<>(keys).size());
        assertTrue(keys.contains("LOAD-120"));
    }

    @Test
    void embeddedParentsFollowOnlyWhenTheQueryDidNotReturnThem() throws Exception {
        // DEMO-3's parent DEMO-2 is one of the query's issues; DEMO-2's parent DEMO-1 is not.
        List<String> keys = keys(fetchAll("content-source/contents?embed=parent-content-items",
                "project = DEMO AND issuetype in (Story, Subtask) ORDER BY key ASC"));
        // The parent that the query left out, DEMO-1, comes after the query's own issues, and
        // DEMO-2 is not added a second time as DEMO-3's parent.
        assertEquals(Arrays.asList("DEMO-2", "DEMO-3", "DEMO-1"), keys);
    }

    @Test
    void contentsWithParentsAddEveryAncestorOnce() throws Exception {
        List<String> keys = keys(fetchAll("content-source/contents/parents",
                "key in (DEMO-3, DEMO-2) ORDER BY key DESC"));
        // Keys follow the query's descending order, then DEMO-1, which is an ancestor of both
        // DEMO-2 and DEMO-3 yet appears only once.
        assertEquals(Arrays.asList("DEMO-3", "DEMO-2", "DEMO-1"), keys);
    }

    @Test
    void aMissingQueryIsRefused() throws Exception {
        JsonNode answer = post("content-source/contents", map("endPointProperties", endpoint(),
                "contentSourceProperties", map()));
        // The base class turns any answer that is not 200 into {"httpStatus": code}, which is the
        // field read here.
        assertEquals(500, answer.get("httpStatus").asInt());
    }
}
