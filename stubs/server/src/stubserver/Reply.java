// Stand-in replacement server for the app's backend (stubs/server): an HTTP answer.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a handler answers: status, content type, body bytes and extra headers. */
public final class Reply {
  public final int status;
  public final String contentType;
  public final byte[] body;
  public final Map<String, String> headers = new LinkedHashMap<>();

  public Reply(int status, String contentType, byte[] body) {
    this.status = status;
    this.contentType = contentType;
    this.body = body == null ? new byte[0] : body;
  }

  public static Reply json(JsonElement body) {
    return json(200, body);
  }

  public static Reply json(int status, JsonElement body) {
    return new Reply(status, "application/json; charset=utf-8",
        Json.write(body).getBytes(StandardCharsets.UTF_8));
  }

  /** {"msg": msg, "result": result} (result left out when null). */
  public static Reply result(String msg, JsonElement result) {
    JsonObject o = new JsonObject();
    if (msg != null) {
      o.addProperty("msg", msg);
    }
    if (result != null) {
      o.add("result", result);
    }
    return json(o);
  }

  public static Reply result(JsonElement result) {
    return result(null, result);
  }

  /** {"msg": msg}. */
  public static Reply msg(String msg) {
    return result(msg, null);
  }

  /** Error body the app reads with Api.getErrorMessage: {"msg": code}. */
  public static Reply error(int status, String code) {
    return json(status, Json.obj("msg", code));
  }

  public static Reply html(int status, String html) {
    return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
  }

  public static Reply html(String html) {
    return html(200, html);
  }

  public static Reply bytes(String contentType, byte[] body) {
    return new Reply(200, contentType, body);
  }

  public Reply header(String name, String value) {
    headers.put(name, value);
    return this;
  }

  public String text() {
    return new String(body, StandardCharsets.UTF_8);
  }
}
