// Stand-in replacement server for the app's backend (stubs/server): records of one table with locks.
package stubserver;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The records of one table ("WORKORDERS" or "WARES"), keyed by f_code, with the locks users
 * hold on them, the running work (start/stop) per user, and the codes dropped from the table.
 * Children point to their parent with "fc_parent_code".
 */
public final class ItemStore {
  /** Lock kinds: a normal edit lock, or a census lock (wares). */
  public static final String EDIT = "edit";
  public static final String CENSUS = "census";

  /** A lock held by a user. */
  public static final class Lock {
    public final int user;
    public final String kind;
    public final long since;

    Lock(int user, String kind, long since) {
      this.user = user;
      this.kind = kind;
      this.since = since;
    }
  }

  public final String table;
  private final Map<Integer, JsonObject> items = new TreeMap<>();
  private final Map<Integer, Lock> locks = new HashMap<>();
  private final Map<Integer, Map<Integer, Long>> working = new HashMap<>();
  private final Map<Integer, Long> dropped = new LinkedHashMap<>();

  ItemStore(String table) {
    this.table = table;
  }

  public JsonObject get(int code) {
    return items.get(code);
  }

  /** The record, or 404 not_found. */
  public JsonObject require(int code) {
    JsonObject o = items.get(code);
    if (o == null) {
      throw HttpError.notFound("not_found");
    }
    return o;
  }

  public Collection<JsonObject> all() {
    return Collections.unmodifiableCollection(items.values());
  }

  public void put(JsonObject record) {
    items.put(Json.intVal(record, "f_code"), record);
    dropped.remove(Json.intVal(record, "f_code"));
  }

  /** Removes a record (remembered so table downloads can send it in "drop"). */
  public void remove(int code, long when) {
    if (items.remove(code) != null) {
      locks.remove(code);
      working.remove(code);
      dropped.put(code, when);
    }
  }

  /** Codes removed after the given time (seconds). */
  public List<Integer> droppedSince(long since) {
    List<Integer> out = new ArrayList<>();
    dropped.forEach((code, when) -> {
      if (when > since) {
        out.add(code);
      }
    });
    return out;
  }

  public List<JsonObject> children(int parent) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject o : items.values()) {
      if (Json.intVal(o, "fc_parent_code", 0) == parent) {
        out.add(o);
      }
    }
    return out;
  }

  public int childCount(int parent) {
    return children(parent).size();
  }

  /** The chain of parent codes above a record, top first, e.g. "201,205". */
  public String hierarchy(int code) {
    List<String> chain = new ArrayList<>();
    JsonObject o = items.get(code);
    int guard = 0;
    while (o != null && guard++ < 50) {
      chain.add(0, String.valueOf(Json.intVal(o, "f_code")));
      int parent = Json.intVal(o, "fc_parent_code", 0);
      o = parent == 0 ? null : items.get(parent);
    }
    return String.join(",", chain);
  }

  // ---- locks -------------------------------------------------------------------------------

  public Lock lockOf(int code) {
    return locks.get(code);
  }

  /**
   * The lock state as the app reads it in "lock": 0 free, 1 locked by another user, 2 locked by
   * this user, 3 census lock of another user, 4 census lock of this user.
   */
  public int lockCode(int code, int user) {
    Lock l = locks.get(code);
    if (l == null) {
      return 0;
    }
    boolean mine = l.user == user;
    if (CENSUS.equals(l.kind)) {
      return mine ? 4 : 3;
    }
    return mine ? 2 : 1;
  }

  /** Takes (or re-takes) a lock for the user; 409 locked_by_other when another user holds it. */
  public Lock lock(int code, int user, String kind, long now) {
    require(code);
    Lock l = locks.get(code);
    if (l != null && l.user != user) {
      throw HttpError.conflict("locked_by_other");
    }
    Lock nl = new Lock(user, kind, l != null && l.kind.equals(kind) ? l.since : now);
    locks.put(code, nl);
    return nl;
  }

  /** 409 locked_by_other when another user holds a lock on the record. */
  public void checkNotLockedByOther(int code, int user) {
    Lock l = locks.get(code);
    if (l != null && l.user != user) {
      throw HttpError.conflict("locked_by_other");
    }
  }

  /** Releases the user's lock (nothing to do when free); 409 when another user holds it. */
  public void unlock(int code, int user) {
    checkNotLockedByOther(code, user);
    locks.remove(code);
  }

  public Map<Integer, Lock> locks() {
    return Collections.unmodifiableMap(locks);
  }

  // ---- running work (start/stop) -------------------------------------------------------------

  /** When the user started work on the record (seconds), or null when not working. */
  public Long workingSince(int code, int user) {
    Map<Integer, Long> m = working.get(code);
    return m == null ? null : m.get(user);
  }

  public void startWork(int code, int user, long since) {
    working.computeIfAbsent(code, k -> new HashMap<>()).put(user, since);
  }

  /** Stops the user's work; returns when it started, or null when it was not running. */
  public Long stopWork(int code, int user) {
    Map<Integer, Long> m = working.get(code);
    return m == null ? null : m.remove(user);
  }
}
