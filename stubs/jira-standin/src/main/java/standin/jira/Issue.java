/* A stand-in for the Jira Cloud REST API v3 used by this project's tests and README (not the real server). */
package standin.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One issue held in memory; references to other things (project, status, users...) are kept by id. */
final class Issue {
    /** Jira's key order: project key, then the key's number numerically. */
    static final Comparator<Issue> KEY_ORDER = (a, b) -> {
        int c = a.projectKey.compareTo(b.projectKey);
        return c != 0 ? c : Integer.compare(a.number, b.number);
    };

    String id;
    String key;
    String projectKey;
    int number;
    String projectId;
    String typeId;
    String summary;
    String statusId;
    String parentId;
    String priorityId;
    String duedate;
    String resolutionId;
    String resolutiondate;
    String assigneeId;
    String reporterId;
    String created;
    String updated;
    JsonNode description;
    JsonNode environment;
    final List<String> labels = new ArrayList<String>();
    final List<String> fixVersionIds = new ArrayList<String>();
    final Map<String, JsonNode> custom = new LinkedHashMap<String, JsonNode>();
    /** Comments as they are answered: id, body, visibility (if any), author, created. */
    final List<ObjectNode> comments = new ArrayList<ObjectNode>();
}
