// Stand-in replacement server for the app's backend (stubs/server): an error reply.
package stubserver;

/**
 * Thrown by a handler to answer with a non-2xx status and the body {"msg": code}. The app looks
 * code up in the server's dictionary and shows the translation.
 */
public class HttpError extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public final int status;
  public final String code;

  public HttpError(int status, String code) {
    super(status + " " + code);
    this.status = status;
    this.code = code;
  }

  public static HttpError badRequest(String code) {
    return new HttpError(400, code);
  }

  public static HttpError unauthorized(String code) {
    return new HttpError(401, code);
  }

  public static HttpError forbidden(String code) {
    return new HttpError(403, code);
  }

  public static HttpError notFound(String code) {
    return new HttpError(404, code);
  }

  public static HttpError conflict(String code) {
    return new HttpError(409, code);
  }
}
