package unnamed;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

/**
 * Any JSON object, read without knowing its type. Its values stay JSON, so written back it gives
 * the same object.
 */
public class Payload extends LinkedHashMap<String, JsonElement> {
}
