/* A stand-in for the Jira Cloud REST API v3 used by this project's tests and README (not the real server). */
package standin.jira;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/** An error answer in Jira's shape: {"errorMessages":[...],"errors":{...}} with an HTTP status. */
final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;
    final ObjectNode body;

    private ApiError(int status, String message, ObjectNode body) {
        super(message);
        this.status = status;
        this.body = body;
    }

    /** An error with one message in "errorMessages". */
    static ApiError of(int status, String message) {
        ObjectNode body = JsonNodeFactory.instance.objectNode();
        body.putArray("errorMessages").add(message);
        body.putObject("errors");
        return new ApiError(status, message, body);
    }

    /** A 404 with one message. */
    static ApiError notFound(String message) {
        return of(404, message);
    }

    /** A 400 with one message. */
    static ApiError badRequest(String message) {
        return of(400, message);
    }

    /** A 400 whose "errors" maps field names to messages. */
    static ApiError fields(Map<String, String> errors) {
        ObjectNode body = JsonNodeFactory.instance.objectNode();
        body.putArray("errorMessages");
        ObjectNode map = body.putObject("errors");
        for (Map.Entry<String, String> e : errors.entrySet()) {
            map.put(e.getKey(), e.getValue());
        }
        return new ApiError(400, errors.toString(), body);
    }

    /** A 400 about a single field. */
    static ApiError field(String field, String message) {
        return fields(java.util.Collections.singletonMap(field, message));
    }
}
