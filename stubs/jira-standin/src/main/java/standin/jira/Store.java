/* A stand-in for the Jira Cloud REST API v3 used by this project's tests and README (not the real server). */
package standin.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one stand-in: the read-only catalogue of jira-seed.json (users, projects,
 * issue types, workflows, fields...) and the issues, which requests change.
 */
final class Store {
    /** Jira's timestamp format, written in UTC, e.g. 2024-03-01T10:15:30.000+0000. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);

    final ObjectMapper json = new ObjectMapper();
    final JsonNode seed;
    final Map<String, Issue> issuesById = new LinkedHashMap<String, Issue>();
    private final Map<String, Issue> issuesByKey = new HashMap<String, Issue>();
    private final Map<String, Integer> lastNumber = new HashMap<String, Integer>();
    private long nextIssueId;
    private long nextCommentId;

    /** Loads the class path resource /jira-seed.json: its issues, then the issues its "bulk" entries ask for. */
    Store() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/jira-seed.json");
        if (in == null) {
            throw new IOException("jira-seed.json is missing from the class path");
        }
        try {
            seed = json.readTree(in);
        } finally {
            in.close();
        }
        Map<Issue, String> parentKeys = new HashMap<Issue, String>();
        for (JsonNode s : seed.path("issues")) {
            String key = s.path("key").asText();
            Issue issue = seeded(s, project(key.substring(0, key.lastIndexOf('-'))), s.path("id").asText());
            issue.key = key;
            issue.number = Integer.parseInt(key.substring(key.lastIndexOf('-') + 1));
            if (s.has("parent")) {
                parentKeys.put(issue, s.path("parent").asText());
            }
            add(issue, false);
            nextIssueId = Math.max(nextIssueId, Long.parseLong(issue.id) + 1);
        }
        for (Map.Entry<Issue, String> e : parentKeys.entrySet()) {
            e.getKey().parentId = require(issue(e.getValue()), "parent " + e.getValue()).id;
        }
        for (JsonNode bulk : seed.path("bulk")) {
            for (int i = 1; i <= bulk.path("count").asInt(); i++) {
                Issue issue = seeded(bulk, project(bulk.path("project").asText()), nextIssueId());
                issue.summary = bulk.path("summaryPrefix").asText() + " " + i;
                add(issue, true);
            }
        }
    }

    /** Builds an issue from a seed entry (an issue, or a bulk entry for the fields they share). */
    private Issue seeded(JsonNode s, JsonNode project, String id) {
        require(project, "project in " + s);
        Issue issue = new Issue();
        issue.id = id;
        issue.projectId = project.path("id").asText();
        issue.projectKey = project.path("key").asText();
        issue.typeId = require(issueType(project, s.path("type").asText()), "issue type in " + s).path("id").asText();
        issue.summary = s.path("summary").asText();
        issue.statusId = require(status(project, s.path("status").asText()), "status in " + s).path("id").asText();
        issue.priorityId = idOf(find(seed.path("priorities"), s.path("priority").asText(null)));
        issue.resolutionId = idOf(find(seed.path("resolutions"), s.path("resolution").asText(null)));
        issue.resolutiondate = s.path("resolutiondate").asText(null);
        issue.duedate = s.path("duedate").asText(null);
        issue.assigneeId = s.path("assignee").asText(null);
        issue.reporterId = s.path("reporter").asText(null);
        issue.created = s.path("created").asText();
        issue.updated = issue.created;
        issue.description = s.get("description");
        issue.environment = s.get("environment");
        for (JsonNode label : s.path("labels")) {
            issue.labels.add(label.asText());
        }
        for (JsonNode v : s.path("fixVersions")) {
            issue.fixVersionIds.add(require(find(project.path("versions"), v.asText()), "version " + v).path("id").asText());
        }
        Iterator<Map.Entry<String, JsonNode>> custom = s.path("customFields").fields();
        while (custom.hasNext()) {
            Map.Entry<String, JsonNode> e = custom.next();
            issue.custom.put(e.getKey(), e.getValue());
        }
        for (JsonNode c : s.path("comments")) {
            issue.comments.add(comment(c.path("id").asText(), c.get("body"), c.get("visibility"),
                    user(c.path("author").asText()), c.path("created").asText()));
            nextCommentId = Math.max(nextCommentId, c.path("id").asLong() + 1);
        }
        return issue;
    }

    private static <T> T require(T value, String what) {
        if (value == null) {
            throw new IllegalStateException("jira-seed.json refers to an unknown " + what);
        }
        return value;
    }

    private static String idOf(JsonNode n) {
        return n == null ? null : n.path("id").asText();
    }

    /** The current time in Jira's timestamp format. */
    static String now() {
        return TIME.format(Instant.now());
    }

    /** An object node from name/value pairs; values are turned into JSON by Jackson. */
    ObjectNode obj(Object... namesAndValues) {
        ObjectNode o = json.createObjectNode();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            o.set((String) namesAndValues[i], json.valueToTree(namesAndValues[i + 1]));
        }
        return o;
    }

    /** A text node, or a null node for null. */
    JsonNode text(String s) {
        return s == null ? json.nullNode() : json.getNodeFactory().textNode(s);
    }

    // ---- issues ---------------------------------------------------------------------------

    String nextIssueId() {
        return Long.toString(nextIssueId++);
    }

    String nextCommentId() {
        return Long.toString(nextCommentId++);
    }

    /** Stores an issue; with {@code newKey} it first gets the next key number of its project. */
    void add(Issue issue, boolean newKey) {
        Integer last = lastNumber.get(issue.projectKey);
        if (newKey) {
            issue.number = last == null ? 1 : last + 1;
            issue.key = issue.projectKey + "-" + issue.number;
        }
        issuesById.put(issue.id, issue);
        issuesByKey.put(issue.key.toUpperCase(), issue);
        lastNumber.put(issue.projectKey, last == null ? issue.number : Math.max(last, issue.number));
    }

    /** Removes an issue; its key number is not given out again. */
    void remove(Issue issue) {
        issuesById.remove(issue.id);
        issuesByKey.remove(issue.key.toUpperCase());
    }

    /** The issue with this id or key (ignoring case), or null. */
    Issue issue(String idOrKey) {
        if (idOrKey == null) {
            return null;
        }
        Issue byId = issuesById.get(idOrKey);
        return byId != null ? byId : issuesByKey.get(idOrKey.toUpperCase());
    }

    /** A comment as stored and answered: id, body, visibility (if any), author, created. */
    ObjectNode comment(String id, JsonNode body, JsonNode visibility, JsonNode author, String created) {
        ObjectNode c = obj("id", id, "body", body);
        if (visibility != null && !visibility.isNull()) {
            c.set("visibility", visibility);
        }
        c.set("author", userJson(author));
        c.put("created", created);
        return c;
    }

    // ---- catalogue look-ups ---------------------------------------------------------------

    /** The entry of the list whose "id" is the value, else whose "name" is it ignoring case; or null. */
    static JsonNode find(JsonNode list, String idOrName) {
        JsonNode byId = first(list, "id", idOrName);
        if (byId != null) {
            return byId;
        }
        for (JsonNode n : list) {
            if (n.path("name").asText().equalsIgnoreCase(idOrName)) {
                return n;
            }
        }
        return null;
    }

    /** The first entry of the list whose property has this value, or null. */
    static JsonNode first(JsonNode list, String property, String value) {
        for (JsonNode n : list) {
            if (n.path(property).asText().equals(value)) {
                return n;
            }
        }
        return null;
    }

    JsonNode user(String accountId) {
        return first(seed.path("users"), "accountId", accountId);
    }

    /** The user whose e-mail address and API token these are, or null. */
    JsonNode authenticate(String email, String token) {
        for (JsonNode u : seed.path("users")) {
            if (u.path("emailAddress").asText().equalsIgnoreCase(email) && u.has("apiToken")
                    && u.path("apiToken").asText().equals(token)) {
                return u;
            }
        }
        return null;
    }

    /** A user as answered (without the API token), or null. */
    ObjectNode userJson(JsonNode u) {
        return u == null ? null : obj("accountId", u.path("accountId").asText(), "displayName", u.path("displayName").asText(),
                "emailAddress", u.path("emailAddress").asText(), "active", u.path("active").asBoolean());
    }

    /** The project with this id, or key ignoring case; or null. */
    JsonNode project(String idOrKey) {
        for (JsonNode p : seed.path("projects")) {
            if (p.path("id").asText().equals(idOrKey) || p.path("key").asText().equalsIgnoreCase(idOrKey)) {
                return p;
            }
        }
        return null;
    }

    /** The project with this id, key or name, as JQL finds projects; or null. */
    JsonNode projectForJql(String value) {
        JsonNode p = project(value);
        return p != null ? p : find(seed.path("projects"), value);
    }

    List<JsonNode> issueTypes(JsonNode project) {
        List<JsonNode> types = new ArrayList<JsonNode>();
        for (JsonNode id : project.path("issueTypes")) {
            types.add(issueType(id.asText()));
        }
        return types;
    }

    /** The project's issue type with this id or name, or null. */
    JsonNode issueType(JsonNode project, String idOrName) {
        JsonNode type = idOrName == null ? null : issueType(idOrName);
        return type != null && issueTypes(project).contains(type) ? type : null;
    }

    /** The issue type with this id or name, or null. */
    JsonNode issueType(String idOrName) {
        return find(seed.path("issueTypes"), idOrName);
    }

    /** The project's workflow: {"statuses":[{id,name,category}],"transitions":[{id,name,from,to}]}. */
    JsonNode workflow(JsonNode project) {
        return seed.path("workflows").path(project.path("workflow").asText());
    }

    /** The status of the project's workflow with this id or name, or null. */
    JsonNode status(JsonNode project, String idOrName) {
        return find(workflow(project).path("statuses"), idOrName);
    }

    /** Whether the workflow puts this status in the "done" category. */
    static boolean isDone(JsonNode status) {
        return "done".equals(status.path("category").asText());
    }

    /** The field of the create screen with this key (e.g. "summary", "customfield_10010"), or null. */
    JsonNode field(String key) {
        return first(seed.path("fields"), "key", key);
    }
}
