// Stand-in replacement server for the app's backend (stubs/server): uploaded files, in memory.
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The files uploaded through POST mobile/storage/upload, keyed by a new id each (from
 * settings.firstFileId, default 5001, so ids never look like user codes). Each keeps the parts
 * the app sent with it: f_type, f_bind, f_item (the record it belongs to) and f_mirror.
 */
public final class FileStore {

  /** One stored file. */
  public static final class StoredFile {
    public final int id;
    public final String name;
    public final String contentType;
    public final byte[] bytes;
    public final String fType;
    public final String fBind;
    public final String fItem;
    public final String fMirror;
    public final int user;
    public final long time;

    StoredFile(int id, String name, String contentType, byte[] bytes, String fType, String fBind,
        String fItem, String fMirror, int user, long time) {
      this.id = id;
      this.name = name;
      this.contentType = contentType;
      this.bytes = bytes;
      this.fType = fType;
      this.fBind = fBind;
      this.fItem = fItem;
      this.fMirror = fMirror;
      this.user = user;
      this.time = time;
    }
  }

  private final Map<Integer, StoredFile> files = new TreeMap<>();
  private int nextId;

  FileStore(int firstId) {
    this.nextId = firstId;
  }

  /** Stores a file under a new id and returns it. */
  public StoredFile add(String name, String contentType, byte[] bytes, String fType, String fBind,
      String fItem, String fMirror, int user, long time) {
    StoredFile f = new StoredFile(nextId++, name, contentType, bytes, fType, fBind, fItem, fMirror,
        user, time);
    files.put(f.id, f);
    return f;
  }

  public StoredFile get(int id) {
    return files.get(id);
  }

  public Collection<StoredFile> all() {
    return Collections.unmodifiableCollection(files.values());
  }

  /** The files uploaded for a record (f_item = its f_code), oldest first. */
  public List<StoredFile> forItem(int code) {
    List<StoredFile> out = new ArrayList<>();
    for (StoredFile f : files.values()) {
      if (String.valueOf(code).equals(f.fItem)) {
        out.add(f);
      }
    }
    return out;
  }

  /** The latest file a user uploaded whose f_type or f_bind mentions the word, or null. */
  public StoredFile latestOfUser(int user, String word) {
    StoredFile found = null;
    for (StoredFile f : files.values()) {
      if (f.user == user && (contains(f.fType, word) || contains(f.fBind, word))) {
        found = f;
      }
    }
    return found;
  }

  private static boolean contains(String s, String word) {
    return s != null && s.toLowerCase().contains(word);
  }
}
