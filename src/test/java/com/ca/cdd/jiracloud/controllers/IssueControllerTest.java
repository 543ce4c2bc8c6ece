/*
 * Each test posts task properties, together with endpoint(), to a task route with action=execute
 * and checks the answer's status, message, description or outputParameters, often reading the
 * issue back through jiraGet to prove what Jira stored. The helpers turn answers and issues into
 * values that are easy to compare: createdIssue checks the creation message and ids, text flattens
 * an Atlassian document into lines, and comment finds a comment by its text. Expected failures
 * take two forms: a FAILED status with a description, or HTTP 500, which the base class turns into
 * an httpStatus field.
 */
package com.ca.cdd.jiracloud.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.jiracloud.WebAppTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The task routes through the web app, each checked against the Jira stand-in's data. Tests share
 * one stand-in, so each one reads or changes issues no other test changes, or creates its own.
 */
class IssueControllerTest extends WebAppTestBase {

    /**
     * Sends only endPointProperties and taskProperties, so routes that need an executionContext,
     * such as stop and the first check-status call, are posted directly.
     */
    private static JsonNode execute(String route, Map<String, Object> taskProperties) throws Exception {
        return post("task/" + route + "?action=execute",
                map("endPointProperties", endpoint(), "taskProperties", taskProperties));
    }

    private static void assertStatus(String expected, JsonNode result) {
        // path yields a missing node instead of null, so an absent status reads as an empty
        // string, and the whole answer is shown in the failure message.
        assertEquals(expected, result.path("status").asText(), result.toString());
    }

    private static void assertHttp500(JsonNode result) {
        assertEquals(500, result.path("httpStatus").asInt(), result.toString());
    }

    /** The texts of the paragraphs of an Atlassian document, one per line. */
    private static String text(JsonNode doc) {
        StringBuilder sb = new StringBuilder();
        // Reads only the first text node of each paragraph and ends every paragraph with a
        // newline, the last one included: paragraphs "Staging" and "EU" give "Staging\nEU\n".
        for (JsonNode paragraph : doc.path("content")) {
            sb.append(paragraph.path("content").path(0).path("text").asText()).append('\n');
        }
        return sb.toString();
    }

    /** The comment of the issue whose text is this, or null. */
    private static JsonNode comment(String issueKey, String text) throws Exception {
        for (JsonNode c : jiraGet("issue/" + issueKey).path("fields").path("comment").path("comments")) {
            // Because text() ends each paragraph with a newline, the sought text gets one
            // appended; the one-paragraph comment "Team only" flattens to "Team only\n".
            if (text(c.path("body")).equals(text + "\n")) {
                return c;
            }
        }
        return null;
    }

    private static JsonNode createdIssue(JsonNode result) throws Exception {
        assertStatus("FINISHED", result);
        // The key is read from the answer, so every run looks up the issue it just created, and
        // the id and selfURI must agree with what Jira reports for that key.
        String key = result.path("outputParameters").path("issueKey").asText();
        assertEquals("Issue [" + key + "] has been created", result.path("message").asText());
        JsonNode issue = jiraGet("issue/" + key);
        assertEquals(issue.path("id").asText(), result.path("outputParameters").path("issueId").asText());
        assertTrue(result.path("outputParameters").path("selfURI").asText().endsWith("/issue/" + issue.path("id").asText()));
        return issue.path("fields");
    }

    @Test
    void createIssueSetsTheBasicFieldsAndIgnoresAdvancedOnesUnlessAsked() throws Exception {
        // epicName given as a key is stored as the parent, while labels are left out because
        // advanced is not set.
        JsonNode fields = createdIssue(execute("create-issue", map("projectKey", "DEMO", "issueType", "Story",
                "summary", "Ship it, café", "priority", "high", "dueDate", "2027-01-31", "epicName", "DEMO-1",
                "labels", "not;sent")));

        assertEquals("DEMO", fields.path("project").path("key").asText());
        assertEquals("Story", fields.path("issuetype").path("name").asText());
        assertEquals("Ship it, café", fields.path("summary").asText());
        // The priority was sent as "high" and comes back under Jira's own name, High.
        assertEquals("High", fields.path("priority").path("name").asText());
        assertEquals("2027-01-31", fields.path("duedate").asText());
        assertEquals("DEMO-1", fields.path("parent").path("key").asText());
        assertEquals(0, fields.path("labels").size());
    }

    @Test
    void createIssueWithAdvancedSettingsSetsUsersTextsVersionsLabelsAndCustomFieldsByName() throws Exception {
        // Here epicName is the id 10100, the id that issueKeys lists for DEMO-1, and advanced is
        // "true", so the users, texts, versions, labels and custom fields are sent as well.
        JsonNode fields = createdIssue(execute("create-issue", map("projectKey", "DEMO", "issueType", "Bug",
                "summary", "Broken build", "epicName", "10100", "advanced", "true",
                "fixVersions", "1.0; 2.0", "assignee", "alice", "reporter", "bob",
                "environment", "Staging\nEU", "description", "First line\nSecond line", "labels", "web;release",
                "customFields", "{\"Story Points\": 5, \"Release Notes\": [{\"text\": \"Note one\"}, {\"text\": \"Note two\"}]}")));

        assertEquals("DEMO-1", fields.path("parent").path("key").asText());
        // "1.0; 2.0" is split at the semicolon and the space is trimmed, with the versions kept in
        // order.
        assertEquals("1.0", fields.path("fixVersions").path(0).path("name").asText());
        assertEquals("2.0", fields.path("fixVersions").path(1).path("name").asText());
        // Users are given as the names alice and bob and come back as the matching accounts'
        // display names.
        assertEquals("Alice Admin", fields.path("assignee").path("displayName").asText());
        assertEquals("Bob Builder", fields.path("reporter").path("displayName").asText());
        // Multi-line texts are stored as one paragraph per line.
        assertEquals("Staging\nEU\n", text(fields.path("environment")));
        assertEquals("First line\nSecond line\n", text(fields.path("description")));
        assertEquals("[\"web\",\"release\"]", fields.path("labels").toString());
        // Custom fields are named in the JSON and stored under their ids: Story Points under
        // customfield_10011 as the number 5, and Release Notes under customfield_10010 as a doc
        // built from the list of texts.
        assertEquals(5, fields.path("customfield_10011").asInt());
        assertEquals("doc", fields.path("customfield_10010").path("type").asText());
        assertEquals("Note one\nNote two\n", text(fields.path("customfield_10010")));
    }

    @Test
    void getJiraIssueReadsTheProfilesIssueKeyAndAnswersTheProfilesOutputParameters() throws Exception {
        // With inputProfile dev, the key is read from issueKey-dev, so DEMO-2 is fetched rather
        // than DEMO-1, and outputProfile dev selects the output parameters checked below.
        JsonNode result = execute("get-jira-issue", map("projectKey", "DEMO", "issueKey", "DEMO-1",
                "issueKey-dev", "DEMO-2", "inputProfile", "dev", "outputProfile", "dev"));

        assertStatus("FINISHED", result);
        // The description links to the fetched issue's browse page, so it names DEMO-2.
        assertTrue(result.path("description").asText().contains("/browse/DEMO-2"), result.toString());
        JsonNode out = result.path("outputParameters");
        assertEquals("DEMO-2", out.path("issueKey").asText());
        assertEquals("Pay with card", out.path("issueSummary").asText());
        assertEquals("In Progress", out.path("issueStatus").asText());
        assertEquals("Story", out.path("issueType").asText());
        assertEquals("DEMO", out.path("projectKey").asText());
    }

    @Test
    void stopAnswersStoppedWithTheExecutionContext() throws Exception {
        // Stop is posted without endpoint or task properties; the answer carries progress 50 and
        // returns the execution context unchanged.
        JsonNode result = post("task/get-jira-issue?action=stop", map("executionContext", map("poll", "3")));

        assertStatus("STOPPED", result);
        assertEquals(50, result.path("progress").asInt());
        assertEquals("3", result.path("executionContext").path("poll").asText());
    }

    @Test
    void updateIssueStatusTransitionsSetsTheResolutionAndStoresTheComment() throws Exception {
        // The transition is given in lower case as "done" and the resolution by name, and the
        // accented comment must come back from Jira unchanged.
        JsonNode result = execute("update-issue-status", map("issueKey", "DEMO-5", "transition", "done",
                "resolution", "Won't Do", "comment", "Released à la carte"));

        assertStatus("FINISHED", result);
        JsonNode fields = jiraGet("issue/DEMO-5").path("fields");
        assertEquals("Done", fields.path("status").path("name").asText());
        assertEquals("Won't Do", fields.path("resolution").path("name").asText());
        assertNotNull(comment("DEMO-5", "Released à la carte"));
    }

    @Test
    void addIssueCommentStoresTheCommentWithAndWithoutRoleVisibility() throws Exception {
        // Without a role the comment has no visibility; with the role Developers it is limited to
        // that project role.
        assertStatus("FINISHED", execute("add-issue-comment", map("issueKey", "DEMO-4", "comment", "Déployé to staging")));
        assertStatus("FINISHED", execute("add-issue-comment", map("issueKey", "DEMO-4", "comment", "Team only",
                "role", "Developers")));

        JsonNode open = comment("DEMO-4", "Déployé to staging");
        assertNotNull(open);
        assertFalse(open.has("visibility"), open.toString());
        JsonNode restricted = comment("DEMO-4", "Team only");
        assertNotNull(restricted);
        assertEquals("role", restricted.path("visibility").path("type").asText());
        assertEquals("Developers", restricted.path("visibility").path("value").asText());
    }

    @Test
    void checkStatusRunsWhileReachableFinishesWhenReachedAndFailsForAnUnknownStatus() throws Exception {
        // check-status is posted directly because it needs an executionContext; DEMO-2 is not
        // Done, so the task keeps running, the 30-second interval becomes 30000 ms, and the
        // context comes back unchanged.
        JsonNode running = post("task/check-status?action=execute", map("endPointProperties", endpoint(),
                "taskProperties", map("issueId", "DEMO-2", "requiredStatus", "Done", "pollInterval", "30"),
                "executionContext", map("round", "1")));
        assertStatus("RUNNING", running);
        assertEquals(30000, running.path("delayTillNextPoll").asLong());
        assertEquals("1", running.path("executionContext").path("round").asText());

        // DEMO-4 is already Done, and the required status matches although it is written in lower
        // case.
        assertStatus("FINISHED", execute("check-status", map("issueId", "DEMO-4", "requiredStatus", "done",
                "pollInterval", "30")));

        // Closed is not among DEMO-2's workflow statuses, which are To Do, In Progress and Done,
        // so the task fails instead of polling.
        JsonNode failed = execute("check-status", map("issueId", "DEMO-2", "requiredStatus", "Closed",
                "pollInterval", "30"));
        assertStatus("FAILED", failed);
        assertEquals("Enter (at symbol) to display a list of valid statuses", failed.path("description").asText());
    }

    @Test
    void anInvalidActionIsAnError() throws Exception {
        Map<String, Object> body = map("endPointProperties", endpoint(), "taskProperties",
                map("issueKey", "OPS-2", "transition", "Reopen"));
        // On these two routes, run and stop both answer 500, and OPS-2 staying Closed shows that
        // the Reopen transition was not applied.
        assertHttp500(post("task/create-issue?action=run", body));
        assertHttp500(post("task/update-issue-status?action=stop", body));
        assertEquals("Closed", jiraGet("issue/OPS-2").path("fields").path("status").path("name").asText());
    }

    @Test
    void createWithoutSummaryIsAnError() throws Exception {
        // A missing summary answers HTTP 500, not the FAILED status that the later validation
        // tests expect.
        assertHttp500(execute("create-issue", map("projectKey", "DEMO", "issueType", "Task")));
    }

    @Test
    void aTransitionTheIssueDoesNotOfferIsAnError() throws Exception {
        // OPS-1 still reads Open after the refused transition, so the failure changed nothing.
        assertHttp500(execute("update-issue-status", map("issueKey", "OPS-1", "transition", "Start Progress")));
        assertEquals("Open", jiraGet("issue/OPS-1").path("fields").path("status").path("name").asText());
    }

    @Test
    void anEpicWithAParentFails() throws Exception {
        // An Epic may not have a parent, so giving epicName with the type Epic fails with a
        // description rather than HTTP 500.
        JsonNode result = execute("create-issue", map("projectKey", "DEMO", "issueType", "Epic",
                "summary", "Big one", "epicName", "DEMO-1"));

        assertStatus("FAILED", result);
        assertEquals("Parent ID or Key is not valid when Epic is selected as the issue type! Please check your inputs...",
                result.path("description").asText());
    }

    @Test
    void anUnknownCustomFieldFails() throws Exception {
        // Velocity is not a custom field name Jira knows, so the name cannot be mapped to an id.
        JsonNode result = execute("create-issue", map("projectKey", "DEMO", "issueType", "Task",
                "summary", "Sized", "advanced", "true", "customFields", "{\"Velocity\": 3}"));

        assertStatus("FAILED", result);
        assertTrue(result.path("description").asText().contains("Input custom field: [Velocity] does not exist"),
                result.toString());
    }

    @Test
    void anInactiveOrAmbiguousUserFails() throws Exception {
        // carol's account is inactive and smith matches more than one user; each case fails with
        // its own description.
        JsonNode inactive = execute("create-issue", map("projectKey", "DEMO", "issueType", "Task",
                "summary", "Assigned", "advanced", "true", "assignee", "carol"));
        assertStatus("FAILED", inactive);
        assertEquals("Input value [carol]'s account is inactive...", inactive.path("description").asText());

        JsonNode ambiguous = execute("create-issue", map("projectKey", "DEMO", "issueType", "Task",
                "summary", "Reported", "advanced", "true", "reporter", "smith"));
        assertStatus("FAILED", ambiguous);
        assertEquals("More than one user found against input value: [smith]...", ambiguous.path("description").asText());
    }

    @Test
    void aPollIntervalThatIsNotANumberIsAnError() throws Exception {
        // A pollInterval that is not a number answers HTTP 500 rather than a FAILED status.
        assertHttp500(execute("check-status", map("issueId", "DEMO-2", "requiredStatus", "Done",
                "pollInterval", "soon")));
    }

    @Test
    void aProjectKeyThatDoesNotMatchTheIssueIsAnError() throws Exception {
        // DEMO-2 belongs to the DEMO project, so naming OPS as its project answers 500.
        assertHttp500(execute("get-jira-issue", map("projectKey", "OPS", "issueKey", "DEMO-2", "outputProfile", "dev")));
    }

    @Test
    void aJiraRejectionOnCreateNamesTheCustomFieldNotItsId() throws Exception {
        // Story Points takes a number, so Jira refuses the string "five" with 400; the description
        // must name the field by its name, not by its id customfield_10011.
        JsonNode result = execute("create-issue", map("projectKey", "DEMO", "issueType", "Story",
                "summary", "Sized", "advanced", "true", "customFields", "{\"Story Points\": \"five\"}"));

        assertStatus("FAILED", result);
        String description = result.path("description").asText();
        assertTrue(description.contains("[400]") && description.contains("Story Points"), description);
        assertFalse(description.contains("customfield_10011"), description);
    }
}
