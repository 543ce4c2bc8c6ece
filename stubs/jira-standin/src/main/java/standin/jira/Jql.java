/* A stand-in for the Jira Cloud REST API v3 used by this project's tests and README (not the real server). */
package standin.jira;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The part of JQL the stand-in understands: clauses joined by AND, each {@code field = value} or
 * {@code field in (v1, v2)} on project, issuetype, status, key or parent, then an optional
 * {@code ORDER BY key ASC|DESC}. Values are bare words or quoted strings with backslash escapes.
 */
final class Jql {
    /** One token: a quoted string (group 1 or 2), an operator (3), a bare word (4) or anything else. */
    private static final Pattern TOKEN = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"|'((?:[^'\\\\]|\\\\.)*)'|(!=|[<>]=?|[=(),~])|([^\\s=(),\"'!<>~]+)|(\\S)");

    private final Store store;
    private final List<String> tokens = new ArrayList<String>();
    private final List<Boolean> quoted = new ArrayList<Boolean>();
    private final List<Integer> positions = new ArrayList<Integer>();
    /** For each clause: its field (project, issuetype, status, key or parent) and the ids it allows. */
    private final List<String> fields = new ArrayList<String>();
    private final List<Set<String>> allowed = new ArrayList<Set<String>>();
    private int at;
    private boolean descending;

    private Jql(Store store, String text) {
        this.store = store;
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            if (m.group(5) != null) {
                throw error(m.group(5).equals("!") ? "Unexpected '!' at character " + (m.start() + 1) + "."
                        : "The quoted string starting at character " + (m.start() + 1) + " is not closed.");
            }
            boolean isQuoted = m.group(1) != null || m.group(2) != null;
            String token = isQuoted ? (m.group(1) != null ? m.group(1) : m.group(2)) : m.group();
            tokens.add(isQuoted ? token.replaceAll("\\\\(.)", "$1") : token);
            quoted.add(isQuoted);
            positions.add(m.start());
        }
    }

    /** Runs a query over the store's issues and answers the matching ones in the query's order. */
    static List<Issue> search(Store store, String text) {
        Jql q = new Jql(store, text == null ? "" : text);
        q.parse();
        List<Issue> out = new ArrayList<Issue>();
        for (Issue issue : store.issuesById.values()) {
            if (q.matches(issue)) {
                out.add(issue);
            }
        }
        Collections.sort(out, q.descending ? Collections.reverseOrder(Issue.KEY_ORDER) : Issue.KEY_ORDER);
        return out;
    }

    private static ApiError error(String message) {
        return ApiError.badRequest("Error in the JQL Query: " + message);
    }

    private ApiError unexpected(String what) {
        return error(at >= tokens.size() ? "Expecting " + what + " but reached the end of the query."
                : "Expecting " + what + " but got '" + tokens.get(at) + "'. (line 1, character " + (positions.get(at) + 1) + ")");
    }

    /** Whether the next token is this unquoted keyword or symbol, ignoring case. */
    private boolean peek(String word) {
        return at < tokens.size() && !quoted.get(at) && tokens.get(at).equalsIgnoreCase(word);
    }

    private void expect(String word) {
        if (!peek(word)) {
            throw unexpected("'" + word + "'");
        }
        at++;
    }

    private String value(String what) {
        if (at >= tokens.size() || (!quoted.get(at) && tokens.get(at).matches("[^\\w.\\-*]+"))) {
            throw unexpected(what);
        }
        return tokens.get(at++);
    }

    private static String canonical(String field) {
        String f = field.toLowerCase(Locale.ROOT);
        f = f.equals("type") ? "issuetype" : f.equals("issuekey") ? "key" : f;
        return f.matches("project|issuetype|status|key|parent") ? f : null;
    }

    private void parse() {
        if (at < tokens.size() && !peek("order")) {
            clause();
            while (peek("and")) {
                at++;
                clause();
            }
        }
        if (peek("order")) {
            at++;
            expect("by");
            String field = value("a field name");
            if (!"key".equals(canonical(field))) {
                throw error("Not able to sort using field '" + field + "'.");
            }
            if (peek("asc") || peek("desc")) {
                descending = tokens.get(at++).equalsIgnoreCase("desc");
            }
        }
        if (at < tokens.size()) {
            throw unexpected("either 'AND' or 'ORDER BY'");
        }
    }

    private void clause() {
        String name = value("a field name");
        String field = canonical(name);
        if (field == null) {
            throw error("Field '" + name + "' does not exist or you do not have permission to view it.");
        }
        Set<String> ids = new HashSet<String>();
        if (peek("=")) {
            at++;
            ids.addAll(resolve(field, value("a value")));
        } else if (peek("in")) {
            at++;
            expect("(");
            ids.addAll(resolve(field, value("a value")));
            while (peek(",")) {
                at++;
                ids.addAll(resolve(field, value("a value")));
            }
            expect(")");
        } else {
            throw unexpected("'=' or 'in'");
        }
        fields.add(field);
        allowed.add(ids);
    }

    /** The ids a value stands for; an unknown project, issue type or status is an error. */
    private List<String> resolve(String field, String value) {
        List<String> ids = new ArrayList<String>();
        if (field.equals("key") || field.equals("parent")) {
            Issue issue = store.issue(value);
            ids.add(issue == null ? "" : issue.id);
            return ids;
        }
        List<JsonNode> candidates = new ArrayList<JsonNode>();
        if (field.equals("project")) {
            JsonNode p = store.projectForJql(value);
            if (p != null) {
                candidates.add(p);
            }
        } else if (field.equals("issuetype")) {
            candidates.add(store.issueType(value));
        } else {
            for (JsonNode workflow : store.seed.path("workflows")) {
                candidates.add(Store.find(workflow.path("statuses"), value));
            }
        }
        for (JsonNode n : candidates) {
            if (n != null) {
                ids.add(n.path("id").asText());
            }
        }
        if (ids.isEmpty()) {
            throw ApiError.badRequest("The value '" + value + "' does not exist for the field '" + field + "'.");
        }
        return ids;
    }

    private boolean matches(Issue issue) {
        for (int i = 0; i < fields.size(); i++) {
            String field = fields.get(i);
            String v = field.equals("project") ? issue.projectId : field.equals("issuetype") ? issue.typeId
                    : field.equals("status") ? issue.statusId : field.equals("key") ? issue.id : issue.parentId;
            if (v == null || !allowed.get(i).contains(v)) {
                return false;
            }
        }
        return true;
    }
}
