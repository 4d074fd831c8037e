// Stand-in replacement server for the app's backend (stubs/server): routes requests to handlers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps "METHOD /path/{param}" patterns to handlers. Paths are matched below the base path (for
 * example "/api"). When several patterns match, the one with more literal segments wins, so
 * "/mobile/workorders/0" is preferred to "/mobile/workorders/{f_code}" whatever the order of
 * registration. Handlers run one at a time (under the store's lock), so they need no locking of
 * their own.
 */
public final class Router implements HttpHandler {

  /** A request handler. Throw {@link HttpError} to answer an error. */
  @FunctionalInterface
  public interface Handler {
    Reply handle(Request request) throws Exception;
  }

  private static final class Route {
    final String method;
    final String[] segments;
    final Handler handler;
    final int literals;

    Route(String method, String pattern, Handler handler) {
      this.method = method;
      this.segments = split(pattern);
      this.handler = handler;
      int n = 0;
      for (String s : segments) {
        if (!isParam(s)) {
          n++;
        }
      }
      this.literals = n;
    }

    Map<String, String> match(String[] path) {
      if (path.length != segments.length) {
        return null;
      }
      Map<String, String> params = new HashMap<>();
      for (int i = 0; i < path.length; i++) {
        if (isParam(segments[i])) {
          params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
        } else if (!segments[i].equals(path[i])) {
          return null;
        }
      }
      return params;
    }
  }

  private final List<Route> routes = new ArrayList<>();
  private final Store store;
  private final String basePath;
  private volatile String baseUrl = "";
  private volatile boolean logging;

  public Router(Store store, String basePath) {
    this.store = store;
    this.basePath = basePath;
  }

  public Router route(String method, String pattern, Handler handler) {
    routes.add(new Route(method.toUpperCase(), pattern, handler));
    return this;
  }

  public Router get(String pattern, Handler handler) {
    return route("GET", pattern, handler);
  }

  public Router post(String pattern, Handler handler) {
    return route("POST", pattern, handler);
  }

  public Router put(String pattern, Handler handler) {
    return route("PUT", pattern, handler);
  }

  public Router delete(String pattern, Handler handler) {
    return route("DELETE", pattern, handler);
  }

  void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void setLogging(boolean logging) {
    this.logging = logging;
  }

  /** Finds and runs the handler; also usable without HTTP (tests). */
  public Reply dispatch(Request request) {
    String[] path = split(request.path);
    for (int i = 0; i < path.length; i++) {
      path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
    }
    Route best = null;
    Map<String, String> bestParams = null;
    boolean pathKnown = false;
    for (Route r : routes) {
      Map<String, String> params = r.match(path);
      if (params == null) {
        continue;
      }
      pathKnown = true;
      if (r.method.equals(request.method) && (best == null || r.literals > best.literals)) {
        best = r;
        bestParams = params;
      }
    }
    if (best == null) {
      return Reply.error(pathKnown ? 405 : 404, store.text(pathKnown ? "method_not_allowed" : "not_found"));
    }
    request.params = bestParams;
    try {
      synchronized (store) {
        return best.handler.handle(request);
      }
    } catch (HttpError e) {
      return Reply.error(e.status, e.code);
    } catch (Exception e) {
      System.err.println("[stub-server] " + request.method + " " + request.path + " failed:");
      e.printStackTrace();
      return Reply.error(500, "server_error");
    }
  }

  @Override
  public void handle(HttpExchange ex) throws IOException {
    try (ex) {
      String raw = ex.getRequestURI().getRawPath();
      Reply reply;
      if (!raw.equals(basePath) && !raw.startsWith(basePath + "/")) {
        reply = Reply.error(404, store.text("not_found"));
      } else {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
          body = in.readAllBytes();
        }
        Request request = new Request(ex.getRequestMethod().toUpperCase(),
            raw.substring(basePath.length()), ex.getRequestURI().getRawQuery(),
            ex.getRequestHeaders(), body, store, baseUrl);
        reply = dispatch(request);
      }
      if (logging) {
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + raw + " -> " + reply.status);
      }
      ex.getResponseHeaders().set("Content-Type", reply.contentType);
      reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
      boolean noBody = reply.body.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
      ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
      if (!noBody) {
        try (OutputStream out = ex.getResponseBody()) {
          out.write(reply.body);
        }
      }
    }
  }

  private static boolean isParam(String segment) {
    return segment.startsWith("{") && segment.endsWith("}");
  }

  private static String[] split(String path) {
    String p = path.startsWith("/") ? path.substring(1) : path;
    if (p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    return p.isEmpty() ? new String[0] : p.split("/", -1);
  }
}
