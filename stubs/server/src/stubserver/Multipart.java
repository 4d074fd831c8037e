// Stand-in replacement server for the app's backend (stubs/server): multipart/form-data bodies.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A small parser of multipart/form-data request bodies (RFC 7578) as OkHttp writes them: each
 * part has a Content-Disposition header with its name (and a filename for files), optionally a
 * Content-Type and a Content-Length, then its bytes.
 */
public final class Multipart {

  /** One part of the body. */
  public static final class Part {
    public final String name;
    /** The file name, or null for a plain field. */
    public final String filename;
    /** The part's Content-Type, or null when it gave none. */
    public final String contentType;
    public final byte[] bytes;

    Part(String name, String filename, String contentType, byte[] bytes) {
      this.name = name;
      this.filename = filename;
      this.contentType = contentType;
      this.bytes = bytes;
    }

    public String text() {
      return new String(bytes, StandardCharsets.UTF_8);
    }
  }

  public final List<Part> parts;

  private Multipart(List<Part> parts) {
    this.parts = parts;
  }

  /** The first part with that name, or null. */
  public Part part(String name) {
    for (Part p : parts) {
      if (name.equals(p.name)) {
        return p;
      }
    }
    return null;
  }

  /** The text of a plain field, or null when absent. */
  public String field(String name) {
    Part p = part(name);
    return p == null || p.filename != null ? null : p.text();
  }

  /** The first part that carries a file (a filename): "file" as the app names it, else any. */
  public Part file() {
    Part p = part("file");
    if (p != null && p.filename != null) {
      return p;
    }
    for (Part x : parts) {
      if (x.filename != null) {
        return x;
      }
    }
    return null;
  }

  /**
   * Parses the body of a request whose Content-Type is multipart/form-data; 400 multipart_required
   * for any other type, 400 invalid_multipart for a body that does not follow the boundary.
   */
  public static Multipart parse(String contentType, byte[] body) {
    String boundary = boundaryOf(contentType);
    if (boundary == null) {
      throw HttpError.badRequest("multipart_required");
    }
    byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    List<Part> parts = new ArrayList<>();
    int pos = indexOf(body, delimiter, 0);
    if (pos < 0) {
      throw HttpError.badRequest("invalid_multipart");
    }
    while (true) {
      int after = pos + delimiter.length;
      if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') {
        break; // closing delimiter
      }
      int headersStart = skipLineEnd(body, after);
      int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
      if (headersEnd < 0) {
        throw HttpError.badRequest("invalid_multipart");
      }
      Map<String, String> headers = parseHeaders(
          new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8));
      int dataStart = headersEnd + 4;
      int dataEnd = indexOf(body, nextDelimiter, dataStart - 2);
      if (dataEnd < 0) {
        throw HttpError.badRequest("invalid_multipart");
      }
      dataEnd = Math.max(dataEnd, dataStart); // an empty part: its CRLF is the delimiter's
      byte[] data = new byte[dataEnd - dataStart];
      System.arraycopy(body, dataStart, data, 0, data.length);
      String disposition = headers.getOrDefault("content-disposition", "");
      parts.add(new Part(param(disposition, "name"), param(disposition, "filename"),
          headers.get("content-type"), data));
      pos = indexOf(body, delimiter, dataEnd);
    }
    return new Multipart(parts);
  }

  private static String boundaryOf(String contentType) {
    if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
      return null;
    }
    String b = param(contentType, "boundary");
    return b == null || b.isEmpty() ? null : b;
  }

  private static Map<String, String> parseHeaders(String block) {
    Map<String, String> out = new LinkedHashMap<>();
    for (String line : block.split("\r\n")) {
      int colon = line.indexOf(':');
      if (colon > 0) {
        out.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
      }
    }
    return out;
  }

  /**
   * A parameter of a header value (name="x"; filename="y.jpg"; boundary=z), unquoted; OkHttp
   * writes a quote or line break inside a name as %22, %0D, %0A. Null when absent.
   */
  static String param(String header, String key) {
    for (String piece : header.split(";")) {
      String p = piece.trim();
      int eq = p.indexOf('=');
      if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
        String v = p.substring(eq + 1).trim();
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
          v = v.substring(1, v.length() - 1);
        }
        return v.replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
      }
    }
    return null;
  }

  private static int skipLineEnd(byte[] b, int i) {
    if (i < b.length && b[i] == '\r') {
      i++;
    }
    if (i < b.length && b[i] == '\n') {
      i++;
    }
    return i;
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) {
        if (hay[i + j] != needle[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }
}
