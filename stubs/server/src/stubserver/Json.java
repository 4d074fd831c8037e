// Stand-in replacement server for the app's backend (stubs/server): JSON helpers on Gson trees.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Small helpers for reading and building Gson trees. All state is kept as Gson trees. */
public final class Json {
  /** Writes nulls (the app needs layout-mask keys present even when null). */
  public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

  private Json() {
  }

  /** Parses text; an empty text gives null; text that is not JSON gives 400 invalid_json. */
  public static JsonElement parse(String text) {
    if (text == null || text.isBlank()) {
      return null;
    }
    try {
      return JsonParser.parseString(text);
    } catch (RuntimeException e) {
      throw HttpError.badRequest("invalid_json");
    }
  }

  public static String write(JsonElement e) {
    return GSON.toJson(e);
  }

  /** Builds an object from key/value pairs: obj("a", 1, "b", "x"). Values go through toJson. */
  public static JsonObject obj(Object... keyValues) {
    JsonObject o = new JsonObject();
    for (int i = 0; i + 1 < keyValues.length; i += 2) {
      o.add((String) keyValues[i], toJson(keyValues[i + 1]));
    }
    return o;
  }

  public static JsonArray arr(Collection<?> values) {
    JsonArray a = new JsonArray();
    for (Object v : values) {
      a.add(toJson(v));
    }
    return a;
  }

  /** Converts plain Java values (String, Number, Boolean, Map, Collection, JsonElement). */
  public static JsonElement toJson(Object v) {
    if (v == null) {
      return JsonNull.INSTANCE;
    }
    if (v instanceof JsonElement) {
      return (JsonElement) v;
    }
    if (v instanceof String) {
      return new JsonPrimitive((String) v);
    }
    if (v instanceof Number) {
      return new JsonPrimitive((Number) v);
    }
    if (v instanceof Boolean) {
      return new JsonPrimitive((Boolean) v);
    }
    if (v instanceof Map) {
      JsonObject o = new JsonObject();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
        o.add(String.valueOf(e.getKey()), toJson(e.getValue()));
      }
      return o;
    }
    if (v instanceof Collection) {
      return arr((Collection<?>) v);
    }
    return GSON.toJsonTree(v);
  }

  public static boolean isNull(JsonElement e) {
    return e == null || e.isJsonNull();
  }

  /** A primitive as text (numbers without a trailing ".0"); null for null, objects and arrays. */
  public static String str(JsonElement e) {
    if (isNull(e) || !e.isJsonPrimitive()) {
      return null;
    }
    JsonPrimitive p = e.getAsJsonPrimitive();
    if (p.isNumber()) {
      Long l = asLong(p);
      return l != null ? String.valueOf(l) : p.getAsString();
    }
    return p.getAsString();
  }

  public static String str(JsonObject o, String key) {
    return o == null ? null : str(o.get(key));
  }

  public static String str(JsonObject o, String key, String fallback) {
    String s = str(o, key);
    return s == null ? fallback : s;
  }

  /** A whole number from a number, a numeric string ("12", "12.0") or a boolean; else null. */
  public static Long asLong(JsonElement e) {
    if (isNull(e) || !e.isJsonPrimitive()) {
      return null;
    }
    JsonPrimitive p = e.getAsJsonPrimitive();
    try {
      if (p.isBoolean()) {
        return p.getAsBoolean() ? 1L : 0L;
      }
      BigDecimal d = new BigDecimal(p.getAsString().trim());
      return d.stripTrailingZeros().scale() <= 0 ? d.longValueExact() : null;
    } catch (RuntimeException ex) {
      return null;
    }
  }

  public static Integer asInt(JsonElement e) {
    Long l = asLong(e);
    return l == null ? null : (int) (long) l;
  }

  public static Integer intVal(JsonObject o, String key) {
    return o == null ? null : asInt(o.get(key));
  }

  public static int intVal(JsonObject o, String key, int fallback) {
    Integer i = intVal(o, key);
    return i == null ? fallback : i;
  }

  public static long longVal(JsonObject o, String key, long fallback) {
    Long l = o == null ? null : asLong(o.get(key));
    return l == null ? fallback : l;
  }

  public static boolean bool(JsonObject o, String key, boolean fallback) {
    JsonElement e = o == null ? null : o.get(key);
    if (isNull(e) || !e.isJsonPrimitive()) {
      return fallback;
    }
    JsonPrimitive p = e.getAsJsonPrimitive();
    if (p.isBoolean()) {
      return p.getAsBoolean();
    }
    String s = p.getAsString().trim();
    return s.equalsIgnoreCase("true") || s.equals("1");
  }

  public static JsonObject objOf(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
  }

  public static JsonArray arrOf(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
  }

  /**
   * Cleans a value sent by the app: whole numbers (Gson on the app sends 3 as 3.0) become longs
   * and the text "null" becomes null, recursively.
   */
  public static JsonElement normalize(JsonElement e) {
    if (isNull(e)) {
      return JsonNull.INSTANCE;
    }
    if (e.isJsonPrimitive()) {
      JsonPrimitive p = e.getAsJsonPrimitive();
      if (p.isNumber()) {
        Long l = asLong(p);
        return l != null ? new JsonPrimitive(l) : p;
      }
      if (p.isString() && p.getAsString().equals("null")) {
        return JsonNull.INSTANCE;
      }
      return p;
    }
    if (e.isJsonArray()) {
      JsonArray out = new JsonArray();
      for (JsonElement x : e.getAsJsonArray()) {
        out.add(normalize(x));
      }
      return out;
    }
    JsonObject out = new JsonObject();
    for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
      out.add(x.getKey(), normalize(x.getValue()));
    }
    return out;
  }

  /** Comma list or JSON array of whole numbers ("16,17", [16, 17], 16) as a list. */
  public static List<Integer> intList(JsonElement e) {
    List<Integer> out = new ArrayList<>();
    if (isNull(e)) {
      return out;
    }
    if (e.isJsonArray()) {
      for (JsonElement x : e.getAsJsonArray()) {
        Integer i = asInt(x);
        if (i != null) {
          out.add(i);
        } else {
          out.addAll(intList(x));
        }
      }
      return out;
    }
    String s = str(e);
    if (s == null) {
      return out;
    }
    for (String part : s.split(",")) {
      Integer i = asInt(new JsonPrimitive(part.trim()));
      if (i != null) {
        out.add(i);
      }
    }
    return out;
  }

  /** Equality of two stored values, numbers compared by value ("3", 3 and 3.0 are equal). */
  public static boolean same(JsonElement a, JsonElement b) {
    if (isNull(a) || isNull(b)) {
      return isNull(a) && isNull(b);
    }
    if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
      Long la = asLong(a);
      Long lb = asLong(b);
      if (la != null && lb != null) {
        return la.equals(lb);
      }
      return a.getAsString().equals(b.getAsString());
    }
    return a.equals(b);
  }
}
