// Stand-in replacement server for the app's backend (stubs/server): one incoming request.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as handlers see it: method, path below the base path, decoded path parameters, query,
 * headers (names lower-cased), body, and the signed-in account once {@link #user()} was asked.
 */
public final class Request {
  /** Session token header; the app spells it VELMENIA-TOKEN or Velmenia-Token. */
  public static final String TOKEN_HEADER = "velmenia-token";

  public final String method;
  /** The raw (still percent-encoded) path below the base path, e.g. /mobile/workorders/12. */
  public final String path;
  public final Map<String, String> query;
  public final Map<String, List<String>> headers;
  public final byte[] body;
  public final Store store;
  /** The server's base URL, e.g. http://127.0.0.1:8080/api (for links in pages). */
  public final String baseUrl;
  Map<String, String> params = Collections.emptyMap();
  private Store.Account account;

  public Request(String method, String path, String rawQuery, Map<String, List<String>> headers,
      byte[] body, Store store, String baseUrl) {
    this.method = method;
    this.path = path;
    this.query = parseForm(rawQuery);
    Map<String, List<String>> h = new LinkedHashMap<>();
    if (headers != null) {
      headers.forEach((k, v) -> h.put(k.toLowerCase(), v));
    }
    this.headers = h;
    this.body = body == null ? new byte[0] : body;
    this.store = store;
    this.baseUrl = baseUrl;
  }

  /** A path parameter, e.g. "f_code" of "/mobile/workorders/{f_code}". */
  public String param(String name) {
    return params.get(name);
  }

  /** A whole-number path parameter; anything else answers 404 not_found. */
  public int intParam(String name) {
    Integer i = Json.asInt(new com.google.gson.JsonPrimitive(String.valueOf(param(name))));
    if (i == null) {
      throw HttpError.notFound("not_found");
    }
    return i;
  }

  public String header(String name) {
    List<String> v = headers.get(name.toLowerCase());
    return v == null || v.isEmpty() ? null : v.get(0);
  }

  public String token() {
    String t = header(TOKEN_HEADER);
    return t == null || t.isBlank() ? null : t.trim();
  }

  public String text() {
    return new String(body, StandardCharsets.UTF_8);
  }

  /** The body as JSON, or null when empty; 400 invalid_json when it is not JSON. */
  public JsonElement json() {
    return Json.parse(text());
  }

  /** The body as a JSON object; an empty body gives an empty object. */
  public JsonObject jsonObject() {
    JsonElement e = json();
    if (e == null || e.isJsonNull()) {
      return new JsonObject();
    }
    if (!e.isJsonObject()) {
      throw HttpError.badRequest("invalid_json");
    }
    return e.getAsJsonObject();
  }

  /**
   * The body object, unwrapped from {"key": {...}} when it has that shape. The app sends both
   * {"workorder": {...}} and the bare map to the same endpoints (a doubly wrapped body is
   * unwrapped too).
   */
  public JsonObject jsonObjectUnwrapped(String key) {
    JsonObject o = jsonObject();
    if (Json.objOf(o, key) != null) {
      o = Json.objOf(o, key);
    }
    for (int depth = 0; depth < 3 && o.size() == 1 && Json.objOf(o, key) != null; depth++) {
      o = Json.objOf(o, key); // {"ware": {"ware": {...}}}, which the app can send (S4)
    }
    return o;
  }

  /** The body as a urlencoded form (HTML pages post this). */
  public Map<String, String> form() {
    return parseForm(text());
  }

  /** The account of the session token; 401 invalid_token without a valid one. */
  public Store.Account user() {
    if (account == null) {
      account = store.accountForToken(token());
      if (account == null) {
        throw HttpError.unauthorized("invalid_token");
      }
    }
    return account;
  }

  static Map<String, String> parseForm(String raw) {
    Map<String, String> out = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) {
      return out;
    }
    for (String pair : raw.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return out;
  }
}
