// Stand-in replacement server for the app's backend (stubs/server): file upload and download.
package stubserver;

import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploaded files (forms-api.md §1, §6):
 * <pre>
 *   POST mobile/storage/upload   multipart/form-data: the file (part "file") and the text parts
 *                                f_type, f_bind, f_item, f_mirror (each optional) →
 *                                {"result": {"fileValue": ID, ...}} with a new numeric id
 *   GET  mobile/storage/get/{id} the file's bytes with its content type; {id} is
 *                                ID, ID_small or ID_high (the same file), or USER_small /
 *                                USER_high (the user's avatar: the file named by its
 *                                fc_usr_avatar) or USER_signature (the file named by its
 *                                fc_usr_signature, else the user's latest signature upload)
 * </pre>
 * Files are kept in memory ({@link FileStore}); a file sent with f_item = a record's f_code (the
 * PDF export) is found again with {@code store.files().forItem(code)}.
 */
public final class StorageRoutes implements Routes {
  private static final Pattern ID = Pattern.compile("(\\d+)(?:_([A-Za-z]+))?");

  private Store store;

  @Override
  public void register(Router r, Store store) {
    this.store = store;
    r.post("/mobile/storage/upload", this::upload);
    r.get("/mobile/storage/get/{id}", this::get);
  }

  private Reply upload(Request q) {
    Store.Account user = q.user();
    Multipart body = Multipart.parse(q.header("Content-Type"), q.body);
    Multipart.Part file = body.file();
    if (file == null) {
      throw HttpError.badRequest("file_required");
    }
    String name = file.filename.isBlank() ? "file" : file.filename;
    String type = file.contentType;
    if (type == null || type.isBlank() || type.equals("application/octet-stream")) {
      type = guessType(name);
    }
    FileStore.StoredFile f = store.files().add(name, type, file.bytes, body.field("f_type"),
        body.field("f_bind"), body.field("f_item"), body.field("f_mirror"), user.code, store.now());
    return Reply.result("file_uploaded", Json.obj("fileValue", f.id, "f_code", f.id, "f_name", f.name,
        "f_mime", f.contentType, "f_size", f.bytes.length));
  }

  private Reply get(Request q) {
    q.user();
    FileStore.StoredFile f = resolve(q.param("id"));
    if (f == null) {
      throw HttpError.notFound("file_not_found");
    }
    return Reply.bytes(f.contentType, f.bytes)
        .header("Content-Disposition", "inline; filename=\"" + f.name.replace("\"", "") + "\"");
  }

  /** The file an id of the app names (see the class comment), or null. */
  FileStore.StoredFile resolve(String id) {
    Matcher m = ID.matcher(id == null ? "" : id);
    if (!m.matches()) {
      return null;
    }
    int n = Integer.parseInt(m.group(1));
    String variant = m.group(2) == null ? "" : m.group(2).toLowerCase();
    FileStore.StoredFile f = store.files().get(n);
    if (f != null && !variant.equals("signature")) {
      return f;
    }
    Store.Account a = store.account(n);
    if (a == null) {
      return null;
    }
    if (variant.equals("small") || variant.equals("high")) {
      return fileOfValue(Json.str(a.user, "fc_usr_avatar"));
    }
    if (variant.equals("signature")) {
      FileStore.StoredFile s = fileOfValue(Json.str(a.user, "fc_usr_signature"));
      return s != null ? s : store.files().latestOfUser(a.code, "signature");
    }
    return null;
  }

  private FileStore.StoredFile fileOfValue(String value) {
    Integer id = value == null ? null : Json.asInt(new com.google.gson.JsonPrimitive(value.trim()));
    return id == null ? null : store.files().get(id);
  }

  static String guessType(String name) {
    String t = URLConnection.guessContentTypeFromName(name);
    if (t == null && name.toLowerCase().endsWith(".pdf")) {
      t = "application/pdf";
    }
    return t == null ? "application/octet-stream" : t;
  }
}
