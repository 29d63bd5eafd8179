/*
 * Stand-in for the app's server: the web API the app talks to is not in this repository and
 * cannot be had, so this in-JVM server answers its codes from in-memory state for tests.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

/** One server code: turns the posted JSON body into the reply text. */
public interface Handler {

    /** Called under the state's lock; the body is empty when the app posts none. */
    String handle(State st, JsonObject body);

    /** The value of a request key as text; "" when the key is absent or null. */
    static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A whole number sent as a JSON number or as numeric text; -1 when absent or not a number. */
    static long num(JsonObject body, String key) {
        try {
            return new BigDecimal(str(body, key).trim()).longValue();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A decimal sent as a JSON number or as numeric text; {@code otherwise} when absent or not a number. */
    static double amount(JsonObject body, String key, double otherwise) {
        try {
            return Double.parseDouble(str(body, key).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
