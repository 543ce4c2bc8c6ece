/* A stand-in for the Jira Cloud REST API v3 used by this project's tests and README (not the real server). */
package standin.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The routes under /rest/api/3: each reads a {@link Request} and answers a {@link Reply} or throws an {@link ApiError}. */
final class Api {
    private static final String CANNOT_SET = "Field '%s' cannot be set. It is not on the appropriate screen, or unknown.";
    private static final String NOT_A_DOC = "Operation value must be an Atlassian Document (see the Atlassian Document Format)";

    /** A parsed request: path below /rest/api/3 split on '/', decoded query, base URL for self links, body, caller. */
    static final class Request {
        final String method;
        final String path;
        final List<String> segments;
        final Map<String, String> query;
        final String base;
        final JsonNode body;
        final JsonNode user;

        Request(String method, String path, List<String> segments, Map<String, String> query,
                String base, JsonNode body, JsonNode user) {
            this.method = method;
            this.path = path;
            this.segments = segments;
            this.query = query;
            this.base = base;
            this.body = body;
            this.user = user;
        }

        JsonNode json() {
            if (body == null || !body.isObject()) {
                throw ApiError.badRequest("The request body must be a JSON object.");
            }
            return body;
        }
    }

    /** An answer: HTTP status and JSON body (null for none). */
    static final class Reply {
        final int status;
        final JsonNode body;

        Reply(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    /** Routes one request; requests are served one at a time, as they share the store. */
    synchronized Reply handle(Request r) {
        List<String> s = r.segments;
        boolean get = r.method.equals("GET");
        boolean post = r.method.equals("POST");
        if (get && is(s, "myself")) {
            return ok(store.userJson(r.user));
        } else if (get && is(s, "project", "search")) {
            return ok(searchProjects(r));
        } else if (get && is(s, "project", "*")) {
            // The project answer here carries only id, key, name, self and issueTypes, while
            // Jira's project resource also returns fields such as description, lead and
            // components.
            ObjectNode o = projectRef(r, project(s.get(1)));
            o.set("issueTypes", store.json.valueToTree(store.issueTypes(project(s.get(1)))));
            return ok(o);
        } else if (get && is(s, "project", "*", "versions")) {
            return ok(versions(project(s.get(1))));
        } else if (get && is(s, "project", "*", "statuses")) {
            return ok(projectStatuses(project(s.get(1))));
        } else if (get && is(s, "project", "*", "role")) {
            return ok(roles(r, project(s.get(1))));
        } else if (get && is(s, "issuetype", "project")) {
            return ok(projectIssueTypes(r.query.get("projectId")));
        } else if (get && is(s, "issue", "createmeta", "*", "issuetypes", "*")) {
            return ok(createMeta(s.get(2), s.get(4)));
        } else if (get && is(s, "priority")) {
            ArrayNode a = store.json.createArrayNode();
            for (JsonNode p : store.seed.path("priorities")) {
                // Each priority gets only id, name and self in this stub, while Jira's priority
                // list also returns description, iconUrl and statusColor for each priority.
                a.add(priorityJson(r, p));
            }
            return ok(a);
        } else if (get && is(s, "resolution")) {
            return ok(store.seed.path("resolutions"));
        } else if (get && is(s, "user", "assignable", "multiProjectSearch")) {
            return ok(assignableUsers(r));
        } else if (post && is(s, "issue")) {
            return createIssue(r);
        } else if (get && is(s, "search")) {
            return ok(search(r));
        } else if (get && is(s, "issue", "*")) {
            return ok(issueJson(r, issue(s.get(1)), fieldFilter(r.query.get("fields"), true)));
        } else if (r.method.equals("DELETE") && is(s, "issue", "*")) {
            return deleteIssue(issue(s.get(1)));
        } else if (get && is(s, "issue", "*", "transitions")) {
            return ok(transitions(issue(s.get(1))));
        } else if (post && is(s, "issue", "*", "transitions")) {
            return transition(r, issue(s.get(1)));
        } else if (post && is(s, "issue", "*", "comment")) {
            Issue issue = issue(s.get(1));
            ObjectNode comment = newComment(issue, r.json(), r);
            issue.comments.add(comment);
            issue.updated = comment.path("created").asText();
            return new Reply(201, comment);
        }
        throw ApiError.notFound("No route for " + r.method + " " + r.path);
    }

    private static boolean is(List<String> segments, String... pattern) {
        if (segments.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(segments.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static Reply ok(JsonNode body) {
        return new Reply(200, body);
    }

    private static String str(JsonNode node, String field) {
        return node.path(field).asText();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private JsonNode project(String idOrKey) {
        JsonNode p = store.project(idOrKey);
        if (p == null) {
            throw ApiError.notFound("No project could be found with key '" + idOrKey + "'.");
        }
        return p;
    }

    private Issue issue(String idOrKey) {
        Issue issue = store.issue(idOrKey);
        if (issue == null) {
            throw ApiError.notFound("Issue does not exist or you do not have permission to see it.");
        }
        return issue;
    }

    private static int intParam(Request r, String name, int fallback) {
        String v = r.query.get(name);
        if (v == null || v.isEmpty()) {
            return fallback;
        }
        if (!v.matches("\\d{1,9}")) {
            throw ApiError.badRequest("The value '" + v + "' of '" + name + "' is not a valid number.");
        }
        return Integer.parseInt(v);
    }

    // ---- projects and catalogue -----------------------------------------------------------

    private ObjectNode projectRef(Request r, JsonNode p) {
        return store.obj("id", str(p, "id"), "key", str(p, "key"), "name", str(p, "name"),
                "self", r.base + "/project/" + str(p, "id"));
    }

    private JsonNode searchProjects(Request r) {
        String query = lower(r.query.get("query"));
        Map<String, JsonNode> found = new java.util.TreeMap<String, JsonNode>();
        for (JsonNode p : store.seed.path("projects")) {
            if (lower(str(p, "key")).contains(query) || lower(str(p, "name")).contains(query)) {
                found.put(str(p, "key"), p);
            }
        }
        List<JsonNode> list = new ArrayList<JsonNode>(found.values());
        int startAt = intParam(r, "startAt", 0);
        int max = intParam(r, "maxResults", 50);
        ObjectNode o = store.obj("startAt", startAt, "maxResults", max, "total", list.size(),
                "isLast", startAt + max >= list.size());
        ArrayNode values = o.putArray("values");
        for (int i = startAt; i < list.size() && i < startAt + max; i++) {
            values.add(projectRef(r, list.get(i)));
        }
        return o;
    }

    private ObjectNode versionJson(JsonNode project, JsonNode v) {
        return store.obj("id", str(v, "id"), "name", str(v, "name"), "released", v.path("released").asBoolean(),
                "projectId", project.path("id").asLong());
    }

    private JsonNode versions(JsonNode p) {
        ArrayNode a = store.json.createArrayNode();
        for (JsonNode v : p.path("versions")) {
            a.add(versionJson(p, v));
        }
        return a;
    }

    private ObjectNode statusJson(JsonNode status) {
        return store.obj("id", str(status, "id"), "name", str(status, "name"),
                "statusCategory", store.obj("key", str(status, "category")));
    }

    private JsonNode projectStatuses(JsonNode p) {
        ArrayNode a = store.json.createArrayNode();
        for (JsonNode t : store.issueTypes(p)) {
            ArrayNode statuses = store.json.createArrayNode();
            for (JsonNode s : store.workflow(p).path("statuses")) {
                statuses.add(statusJson(s));
            }
            a.add(store.obj("id", str(t, "id"), "name", str(t, "name"), "subtask", t.path("subtask").asBoolean(),
                    "statuses", statuses));
        }
        return a;
    }

    private JsonNode roles(Request r, JsonNode p) {
        ObjectNode o = store.json.createObjectNode();
        for (JsonNode name : p.path("roles")) {
            JsonNode role = Store.find(store.seed.path("roles"), name.asText());
            o.put(name.asText(), r.base + "/project/" + str(p, "id") + "/role/" + str(role, "id"));
        }
        return o;
    }

    private JsonNode projectIssueTypes(String id) {
        JsonNode p = id != null && id.matches("\\d+") ? store.project(id) : null;
        if (p == null) {
            throw ApiError.notFound("No project could be found with id '" + (id == null ? "" : id) + "'.");
        }
        return store.json.valueToTree(store.issueTypes(p));
    }

    private JsonNode createMeta(String projectIdOrKey, String typeId) {
        JsonNode p = project(projectIdOrKey);
        JsonNode type = store.issueType(p, typeId);
        if (type == null) {
            throw ApiError.notFound("Issue type with id '" + typeId + "' does not exist in project '" + str(p, "key") + "'.");
        }
        ArrayNode fields = store.json.createArrayNode();
        // Every seeded field is listed whatever the issue type, with only the required flag
        // changed for a subtask's parent. The entries also lack the allowedValues, operations and
        // hasDefaultValue that Jira's create metadata gives for each field.
        for (JsonNode f : store.seed.path("fields")) {
            boolean parentOfSubtask = str(f, "key").equals("parent") && type.path("subtask").asBoolean();
            fields.add(store.obj("required", f.path("required").asBoolean() || parentOfSubtask, "schema", f.path("schema"),
                    "name", str(f, "name"), "key", str(f, "key"), "fieldId", str(f, "key")));
        }
        return store.obj("startAt", 0, "maxResults", 50, "total", fields.size(), "fields", fields);
    }

    private ObjectNode priorityJson(Request r, JsonNode p) {
        return store.obj("id", str(p, "id"), "name", str(p, "name"), "self", r.base + "/priority/" + str(p, "id"));
    }

    private JsonNode assignableUsers(Request r) {
        String keys = r.query.get("projectKeys");
        if (keys == null || keys.trim().isEmpty()) {
            throw ApiError.badRequest("The parameter 'projectKeys' is required.");
        }
        Set<String> allowed = null;
        for (String key : keys.split(",")) {
            Set<String> ids = new HashSet<String>();
            for (JsonNode id : project(key.trim()).path("assignable")) {
                ids.add(id.asText());
            }
            if (allowed != null) {
                ids.retainAll(allowed);
            }
            allowed = ids;
        }
        // The startAt and maxResults parameters are never read, so every matching user comes back
        // in one list, whereas Jira pages this search with 50 results by default.
        String query = lower(r.query.get("query"));
        ArrayNode a = store.json.createArrayNode();
        for (JsonNode u : store.seed.path("users")) {
            boolean hit = lower(str(u, "displayName")).contains(query) || lower(str(u, "emailAddress")).contains(query);
            if (hit && allowed.contains(str(u, "accountId"))) {
                a.add(store.userJson(u));
            }
        }
        return a;
    }

    // ---- reading issues -------------------------------------------------------------------

    /** The field names to answer, null for all; without a list, "comment" is left out unless {@code withComment}. */
    private static Set<String> fieldFilter(String fields, boolean withComment) {
        if (fields == null || fields.trim().isEmpty()) {
            return withComment ? null : Collections.singleton("*navigable");
        }
        Set<String> names = new HashSet<String>();
        for (String f : fields.split(",")) {
            names.add(f.trim());
        }
        // A name with a leading minus is kept as a literal field name rather than excluding that
        // field, unlike Jira. For example, fields=*all,-comment gives every field but comment in
        // Jira, while here the "*all" entry makes the filter null, so comment is answered too.
        return names.contains("*all") ? null : names;
    }

    private static void put(ObjectNode fields, Set<String> filter, String name, JsonNode value) {
        boolean navigable = filter != null && filter.contains("*navigable") && !name.equals("comment");
        if (filter == null || navigable || filter.contains(name)) {
            fields.set(name, value);
        }
    }

    private ObjectNode issueJson(Request r, Issue issue, Set<String> filter) {
        JsonNode project = store.project(issue.projectId);
        ObjectNode f = store.json.createObjectNode();
        put(f, filter, "summary", store.text(issue.summary));
        put(f, filter, "status", statusJson(store.status(project, issue.statusId)));
        put(f, filter, "issuetype", store.issueType(issue.typeId));
        put(f, filter, "project", projectRef(r, project));
        Issue parent = store.issue(issue.parentId);
        if (parent != null) {
            Set<String> few = new HashSet<String>(Arrays.asList("summary", "status", "priority", "issuetype"));
            put(f, filter, "parent", store.obj("id", parent.id, "key", parent.key, "self", r.base + "/issue/" + parent.id,
                    "fields", issueJson(r, parent, few).get("fields")));
        }
        JsonNode priority = Store.find(store.seed.path("priorities"), issue.priorityId);
        put(f, filter, "priority", priority == null ? null : priorityJson(r, priority));
        put(f, filter, "duedate", store.text(issue.duedate));
        put(f, filter, "resolution", Store.find(store.seed.path("resolutions"), issue.resolutionId));
        put(f, filter, "resolutiondate", store.text(issue.resolutiondate));
        put(f, filter, "labels", store.json.valueToTree(issue.labels));
        ArrayNode versions = store.json.createArrayNode();
        for (String id : issue.fixVersionIds) {
            versions.add(versionJson(project, Store.find(project.path("versions"), id)));
        }
        put(f, filter, "fixVersions", versions);
        put(f, filter, "assignee", store.userJson(store.user(issue.assigneeId)));
        put(f, filter, "reporter", store.userJson(store.user(issue.reporterId)));
        put(f, filter, "description", issue.description);
        put(f, filter, "environment", issue.environment);
        put(f, filter, "created", store.text(issue.created));
        put(f, filter, "updated", store.text(issue.updated));
        for (JsonNode field : store.seed.path("fields")) {
            if (field.path("schema").has("custom")) {
                put(f, filter, str(field, "key"), issue.custom.get(str(field, "key")));
            }
        }
        put(f, filter, "comment", store.obj("comments", issue.comments, "startAt", 0,
                "maxResults", issue.comments.size(), "total", issue.comments.size()));
        return store.obj("id", issue.id, "key", issue.key, "self", r.base + "/issue/" + issue.id, "fields", f);
    }

    private JsonNode search(Request r) {
        int startAt = intParam(r, "startAt", 0);
        int max = Math.min(intParam(r, "maxResults", 50), 100);
        List<Issue> found = Jql.search(store, r.query.get("jql"));
        Set<String> filter = fieldFilter(r.query.get("fields"), false);
        ArrayNode issues = store.json.createArrayNode();
        for (int i = startAt; i < found.size() && i < startAt + max; i++) {
            issues.add(issueJson(r, found.get(i), filter));
        }
        return store.obj("startAt", startAt, "maxResults", max, "total", found.size(), "issues", issues);
    }

    /** Deletes an issue that has no subtasks; Jira refuses one with subtasks unless asked to delete them too. */
    private Reply deleteIssue(Issue issue) {
        // The deleteSubtasks query parameter is never read, so this refusal holds even when it is
        // set to true, whereas Jira then deletes the subtasks along with the issue.
        for (Issue other : store.issuesById.values()) {
            if (issue.id.equals(other.parentId) && store.issueType(other.typeId).path("subtask").asBoolean()) {
                throw ApiError.badRequest("The issue has subtasks.");
            }
        }
        store.remove(issue);
        return new Reply(204, null);
    }

    // ---- creating issues ------------------------------------------------------------------

    /** The first of these properties that the object has as a plain value, or null. */
    private static String ref(JsonNode node, String... properties) {
        for (String p : properties) {
            JsonNode v = node == null ? null : node.get(p);
            if (v != null && v.isValueNode() && !v.isNull()) {
                return v.asText();
            }
        }
        return null;
    }

    private static boolean isDoc(JsonNode node) {
        return node != null && node.isObject() && str(node, "type").equals("doc") && node.path("content").isArray();
    }

    private static boolean absent(JsonNode node) {
        return node == null || node.isNull();
    }

    private Reply createIssue(Request r) {
        JsonNode fields = r.json().get("fields");
        if (fields == null || !fields.isObject()) {
            throw ApiError.badRequest("The request body must have a 'fields' object.");
        }
        Map<String, String> errors = new LinkedHashMap<String, String>();
        JsonNode project = store.project(ref(fields.get("project"), "id", "key"));
        String typeRef = ref(fields.get("issuetype"), "id", "name");
        JsonNode type = project != null ? store.issueType(project, typeRef) : store.issueType(typeRef);
        if (project == null) {
            errors.put("project", "valid project is required");
        }
        if (type == null) {
            errors.put("issuetype", "valid issue type is required");
        }
        Issue issue = new Issue();
        issue.reporterId = str(r.user, "accountId");
        Iterator<Map.Entry<String, JsonNode>> it = fields.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            String message = setField(issue, project, e.getKey(), e.getValue());
            if (message != null) {
                errors.put(e.getKey(), message);
            }
        }
        if (issue.summary == null || issue.summary.trim().isEmpty()) {
            errors.put("summary", "You must specify a summary of the issue.");
        }
        if (type != null && type.path("subtask").asBoolean() && issue.parentId == null && !errors.containsKey("parent")) {
            errors.put("parent", "A sub-task must have a parent issue.");
        }
        if (!errors.isEmpty()) {
            throw ApiError.fields(errors);
        }
        issue.id = store.nextIssueId();
        issue.projectId = str(project, "id");
        issue.projectKey = str(project, "key");
        issue.typeId = str(type, "id");
        issue.statusId = str(store.workflow(project).path("statuses").get(0), "id");
        issue.created = Store.now();
        issue.updated = issue.created;
        store.add(issue, true);
        return new Reply(201, store.obj("id", issue.id, "key", issue.key, "self", r.base + "/issue/" + issue.id));
    }

    /** Checks one field of a new issue and sets it; answers an error message, or null. */
    private String setField(Issue issue, JsonNode project, String key, JsonNode v) {
        JsonNode def = store.field(key);
        if (def == null) {
            return String.format(CANNOT_SET, key);
        } else if (key.equals("summary")) {
            issue.summary = v.isTextual() ? v.asText() : null;
        } else if (key.equals("parent") && !absent(v)) {
            Issue parent = store.issue(ref(v, "key", "id"));
            if (parent == null) {
                return "Could not find issue by id or key.";
            }
            issue.parentId = parent.id;
        } else if (key.equals("duedate") && !absent(v)) {
            try {
                issue.duedate = LocalDate.parse(v.asText()).toString();
            } catch (DateTimeParseException e) {
                return "Error parsing date string: " + v.asText();
            }
        } else if (key.equals("priority") && !absent(v)) {
            JsonNode p = Store.find(store.seed.path("priorities"), ref(v, "id", "name"));
            if (p == null) {
                return "The priority selected is invalid.";
            }
            issue.priorityId = str(p, "id");
        } else if ((key.equals("fixVersions") || key.equals("labels")) && !absent(v) && !v.isArray()) {
            return "Operation value must be an array";
        } else if (key.equals("fixVersions") && !absent(v)) {
            for (JsonNode item : v) {
                String id = ref(item, "id", "name");
                JsonNode version = project == null ? null : Store.find(project.path("versions"), id);
                if (version == null) {
                    return "Version '" + id + "' is not valid";
                }
                issue.fixVersionIds.add(str(version, "id"));
            }
        } else if (key.equals("assignee") || key.equals("reporter")) {
            String id = ref(v, "id", "accountId");
            if (store.user(id) == null && !absent(v)) {
                return "The user '" + id + "' does not exist.";
            }
            if (key.equals("assignee")) {
                issue.assigneeId = id;
            } else if (id != null) {
                issue.reporterId = id;
            }
        } else if (key.equals("labels") && !absent(v)) {
            for (JsonNode label : v) {
                if (!label.isTextual() || !label.asText().matches("\\S+")) {
                    return "The label '" + label.asText() + "' is not valid: labels are words without spaces.";
                }
                issue.labels.add(label.asText());
            }
        } else if (key.matches("description|environment|customfield_.*") && !absent(v)) {
            String type = str(def.path("schema"), "type");
            boolean doc = !key.startsWith("customfield_") || str(def.path("schema"), "custom").endsWith(":textarea");
            if (doc ? !isDoc(v) : type.equals("number") ? !v.isNumber() : !v.isTextual()) {
                return doc ? NOT_A_DOC : "Operation value must be a " + type;
            }
            if (key.equals("description")) {
                issue.description = v;
            } else if (key.equals("environment")) {
                issue.environment = v;
            } else {
                issue.custom.put(key, v);
            }
        }
        return null;
    }

    // ---- workflow and comments ------------------------------------------------------------

    private List<JsonNode> available(Issue issue) {
        JsonNode project = store.project(issue.projectId);
        String current = str(store.status(project, issue.statusId), "name");
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode t : store.workflow(project).path("transitions")) {
            for (JsonNode from : t.path("from")) {
                boolean any = from.asText().equals("*") && !str(t, "to").equals(current);
                if (any || from.asText().equals(current)) {
                    out.add(t);
                    break;
                }
            }
        }
        return out;
    }

    private JsonNode transitions(Issue issue) {
        JsonNode project = store.project(issue.projectId);
        ArrayNode a = store.json.createArrayNode();
        for (JsonNode t : available(issue)) {
            a.add(store.obj("id", str(t, "id"), "name", str(t, "name"),
                    "to", statusJson(store.status(project, str(t, "to")))));
        }
        return store.obj("transitions", a);
    }

    private Reply transition(Request r, Issue issue) {
        JsonNode body = r.json();
        String id = ref(body.get("transition"), "id");
        JsonNode chosen = null;
        for (JsonNode t : available(issue)) {
            chosen = str(t, "id").equals(id) ? t : chosen;
        }
        if (chosen == null) {
            throw ApiError.badRequest("Transition id '" + id + "' is not valid for this issue.");
        }
        JsonNode resolution = null;
        Iterator<String> names = body.path("fields").fieldNames();
        while (names.hasNext()) {
            String name = names.next();
            if (!name.equals("resolution")) {
                throw ApiError.field(name, String.format(CANNOT_SET, name));
            }
            String value = ref(body.path("fields").get(name), "id", "name");
            resolution = Store.find(store.seed.path("resolutions"), value);
            if (resolution == null) {
                throw ApiError.field("resolution", "Resolution '" + value + "' is not valid.");
            }
        }
        List<ObjectNode> comments = new ArrayList<ObjectNode>();
        for (JsonNode op : body.path("update").path("comment")) {
            comments.add(newComment(issue, op.path("add"), r));
        }
        JsonNode project = store.project(issue.projectId);
        JsonNode target = store.status(project, str(chosen, "to"));
        boolean wasDone = Store.isDone(store.status(project, issue.statusId));
        issue.statusId = str(target, "id");
        if (Store.isDone(target)) {
            if (resolution == null && issue.resolutionId == null) {
                resolution = Store.find(store.seed.path("resolutions"), store.seed.path("doneResolution").asText());
            }
            if (!wasDone || issue.resolutiondate == null) {
                issue.resolutiondate = Store.now();
            }
        } else if (wasDone) {
            issue.resolutionId = null;
            issue.resolutiondate = null;
        }
        if (resolution != null) {
            issue.resolutionId = str(resolution, "id");
        }
        issue.comments.addAll(comments);
        issue.updated = Store.now();
        return new Reply(204, null);
    }

    /** Checks a comment {"body":doc,"visibility":{...}} and builds it, without storing it. */
    private ObjectNode newComment(Issue issue, JsonNode c, Request r) {
        JsonNode body = c.get("body");
        if (absent(body) || (isDoc(body) && body.path("content").size() == 0) || (body.isTextual() && body.asText().trim().isEmpty())) {
            throw ApiError.field("comment", "Comment body can not be empty!");
        } else if (!isDoc(body)) {
            throw ApiError.field("comment", NOT_A_DOC);
        }
        JsonNode visibility = c.get("visibility");
        if (!absent(visibility)) {
            String kind = str(visibility, "type");
            String value = str(visibility, "value");
            boolean isRole = false;
            for (JsonNode role : store.project(issue.projectId).path("roles")) {
                isRole |= role.asText().equals(value);
            }
            // Only role visibility is accepted here. Jira also lets a comment be restricted to a
            // group, which this stub rejects with the not-a-member error.
            if (!kind.equals("role") || !isRole) {
                String what = kind.equals("role") ? "project role" : kind;
                throw ApiError.field("commentLevel", "You are currently not a member of the " + what + ": " + value + ".");
            }
        }
        return store.comment(store.nextCommentId(), body, visibility, r.user, Store.now());
    }
}
