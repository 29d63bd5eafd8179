/*
 * Stand-in for the app's server: the web API the app talks to is not in this repository and
 * cannot be had, so this in-JVM server answers its codes from in-memory state for tests.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds reply texts in the shape the app parses: {"CODE":"[ ...rows as JSON text... ]"}. */
public final class Reply {

    /**
     * Reply for a request whose userID/userInfo is not a signed-in session: the text as a JSON
     * string, so that screens reading only the parse error's message (the payment screen) see it whole.
     */
    public static final String DENIED = "\"دخول غير مصرح به\"";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Reply() {
    }

    /** A row from alternating keys and values, in that order. */
    public static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /** The rows as a JSON array written into a string under the code's key. */
    public static String rows(String code, List<Map<String, Object>> rows) {
        JsonObject reply = new JsonObject();
        reply.addProperty(code, GSON.toJson(rows));
        return GSON.toJson(reply);
    }

    /** The one-row result of a write operation: {ID, notes}. */
    public static String action(String code, long id, String notes) {
        return rows(code, Collections.singletonList(row("ID", id, "notes", notes)));
    }
}
