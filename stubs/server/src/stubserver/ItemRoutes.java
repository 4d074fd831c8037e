// Stand-in replacement server for the app's backend (stubs/server): list/lock/save/create of records.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The endpoints workorders and wares share (lists-api.md §1-§2, §4, §7-§10, §13):
 * <pre>
 *   POST {base}              list (paging, search, qrcode, filters, types, parent)
 *   GET  {base}/0[/{type}]   blank form of a type ("X-Y" = type Y prefilled from record X)
 *   POST {base}/0            create
 *   GET  {base}/{f_code}     lock for this user (409 when another user holds it) + form
 *   PUT  {base}/{f_code}     save (body {"one": {...}} or the bare map) and release the lock
 *   PUT  {base}/unlock/{f_code}  release
 * </pre>
 * Subclasses add their own endpoints and fill the hooks.
 */
public abstract class ItemRoutes implements Routes {
  /** Keys the server owns: never taken from the app's bodies. */
  private static final Set<String> SERVER_OWNED = Set.of("f_code", "f_type", "f_wf_id", "lock", "nch",
      "working", "locked_readonly", "f_timestamp", "f_creation_date", "f_editability", "popup",
      "children", "script_name", "fc_hierarchy_codes", "fLayoutMaskFields", "fEditable",
      "lockedReadonly", "fEditability");

  protected Store store;
  /** "WORKORDERS" or "WARES". */
  protected final String table;
  /** The singular key of replies: "workorder" or "ware". */
  protected final String one;
  /** The list key of replies: "workorders" or "wares". */
  protected final String many;
  /** The endpoint: "/mobile/workorders" or "/mobile/wares". */
  protected final String base;

  protected ItemRoutes(String table, String one, String many) {
    this.table = table;
    this.one = one;
    this.many = many;
    this.base = "/mobile/" + many;
  }

  @Override
  public void register(Router r, Store store) {
    this.store = store;
    r.post(base, this::list);
    r.get(base + "/0", this::blank);
    r.get(base + "/0/{type_id}", this::blank);
    r.post(base + "/0", this::create);
    r.get(base + "/{f_code}", this::lock);
    r.put(base + "/{f_code}", this::save);
    r.put(base + "/unlock/{f_code}", this::unlock);
    registerMore(r);
  }

  // ---- hooks ---------------------------------------------------------------------------------

  protected abstract void registerMore(Router r);

  /** Extra list filters of the kind (e.g. "ware" for workorders). */
  protected boolean extraFilter(JsonObject item, JsonObject body) {
    return true;
  }

  /** Extra keys of the list reply (e.g. "rec_stop"). */
  protected void addListExtras(JsonObject result, JsonObject body) {
  }

  /** Extra keys of a record as the user sees it (e.g. "working"). */
  protected void addViewExtras(JsonObject view, JsonObject item, Store.Account user) {
  }

  /** Extra keys of the lock/blank reply (e.g. "child_form"). */
  protected void addFormExtras(JsonObject result, JsonObject item, Store.Account user) {
  }

  /** Changes of the body before it is applied to a save (e.g. a popup script). */
  protected void beforeSave(JsonObject item, JsonObject changes) {
  }

  /** Last touches to a new record, its f_code already set. */
  protected void onCreate(JsonObject record, JsonObject body, Store.Account user) {
  }

  // ---- helpers -------------------------------------------------------------------------------

  protected ItemStore items() {
    return store.items(table);
  }

  protected JsonObject module() {
    JsonObject m = store.listModule(table);
    return m == null ? new JsonObject() : m;
  }

  protected int code(JsonObject item) {
    return Json.intVal(item, "f_code", 0);
  }

  /** The record as a user sees it: lock state, children count, every layout-mask key present. */
  protected JsonObject view(JsonObject item, Store.Account user) {
    JsonObject v = new JsonObject();
    for (Map.Entry<String, JsonElement> e : item.entrySet()) {
      if (!e.getKey().startsWith("_")) {
        v.add(e.getKey(), e.getValue().deepCopy());
      }
    }
    int code = code(item);
    v.addProperty("lock", code == 0 ? 0 : items().lockCode(code, user.code));
    v.addProperty("nch", code == 0 ? 0 : items().childCount(code));
    JsonObject mask = Json.objOf(module(), "layout_mask");
    if (mask != null) {
      for (Map.Entry<String, JsonElement> e : mask.entrySet()) {
        String bind = Json.str(e.getValue().getAsJsonObject(), "f_bind");
        if (bind != null && !v.has(bind)) {
          v.add(bind, JsonNull.INSTANCE);
        }
      }
    }
    addViewExtras(v, item, user);
    return v;
  }

  /** The reply of lock and blank-form requests (WorkorderFormResult / WaresFormResult). */
  protected JsonObject formResult(JsonObject item, Store.Account user, int locked, int editability,
      List<Integer> exits) {
    int type = Json.intVal(item, "f_type_id", 0);
    JsonObject r = new JsonObject();
    r.add(one, view(item, user));
    for (String bind : crudBinds(store.form(table, type))) {
      if (Json.arrOf(r.getAsJsonObject(one), bind) == null) {
        r.getAsJsonObject(one).add(bind, new JsonArray()); // no sub-rows yet
      }
    }
    r.add(one + "_status", Json.obj("locked", locked, "f_editability", editability));
    r.add(one + "_form", store.form(table, type).deepCopy());
    r.add(one + "_pdf", store.pdf(table).deepCopy());
    r.add("wf_exit", Json.arr(exits));
    addFormExtras(r, item, user);
    return r;
  }

  protected List<Integer> exitsOf(JsonObject item) {
    return store.exits(Json.intVal(item, "f_wf_id", 0), Json.intVal(item, "f_phase_id", 0));
  }

  // ---- list ----------------------------------------------------------------------------------

  protected Reply list(Request q) {
    Store.Account user = q.user();
    JsonObject body = q.jsonObject();
    List<Integer> types = Json.intList(body.get("types"));
    Integer parent = Json.intVal(body, "parent");
    String search = Json.str(body, "search", "").trim();
    if (search.equals("null")) {
      search = "";
    }
    String qrcode = Json.str(body, "qrcode", "").trim();
    JsonObject filters = Json.objOf(body, "filters");
    int defaultSize = Json.intVal(module(), "sizePagination", 0);
    if (defaultSize <= 0) {
      defaultSize = store.intSetting("defaultPerPage", 40);
    }
    int perPage = Math.min(5000, Math.max(1, Json.intVal(body, "per_page", defaultSize)));
    int page = Math.max(1, Json.intVal(body, "page", 1));

    List<JsonObject> hits = new ArrayList<>();
    for (JsonObject item : items().all()) {
      int itemParent = Json.intVal(item, "fc_parent_code", 0);
      if (!types.isEmpty() && !types.contains(Json.intVal(item, "f_type_id", -1))) {
        continue;
      }
      // parent > 0: that record's children; parent 0: the top level, except when searching by
      // text or code, which looks at every level (a scanned child must be found).
      if (parent != null && (parent != 0 || (search.isEmpty() && qrcode.isEmpty())) && itemParent != parent) {
        continue;
      }
      if (!search.isEmpty() && !matchesText(item, search)) {
        continue;
      }
      if (!qrcode.isEmpty() && !matchesCode(item, qrcode)) {
        continue;
      }
      if (filters != null && !matchesFilters(item, filters)) {
        continue;
      }
      if (!extraFilter(item, body)) {
        continue;
      }
      hits.add(item);
    }
    hits.sort(order());
    JsonArray rows = new JsonArray();
    int from = (page - 1) * perPage;
    for (int i = from; i < Math.min(hits.size(), from + perPage); i++) {
      rows.add(view(hits.get(i), user));
    }
    JsonObject result = new JsonObject();
    result.add(many, rows);
    result.add("page_context", pageContext(hits.size(), page, perPage));
    addListExtras(result, body);
    return Reply.result(result);
  }

  /**
   * The app's PageContext class is missing, so its key for the total is not known: the total is
   * sent under the likely names ("total_records" is the one agreed for the replacement class).
   */
  static JsonObject pageContext(int total, int page, int perPage) {
    int pages = Math.max(1, (total + perPage - 1) / perPage);
    return Json.obj("total_records", total, "totalRecords", total, "total", total, "page", page,
        "per_page", perPage, "total_pages", pages);
  }

  /** Module's orderby/order (default f_code ascending), then f_code. */
  private Comparator<JsonObject> order() {
    String by = Json.str(module(), "orderby", "f_code");
    boolean desc = "DESC".equalsIgnoreCase(Json.str(module(), "order", "ASC"));
    Comparator<JsonObject> c = (a, b) -> {
      JsonElement x = a.get(by);
      JsonElement y = b.get(by);
      Long lx = Json.asLong(x);
      Long ly = Json.asLong(y);
      if (lx != null && ly != null) {
        return Long.compare(lx, ly);
      }
      String sx = Json.str(x) == null ? "" : Json.str(x);
      String sy = Json.str(y) == null ? "" : Json.str(y);
      return sx.compareToIgnoreCase(sy);
    };
    c = c.thenComparingInt(this::code);
    return desc ? c.reversed() : c;
  }

  /** Case-insensitive text search in the code, title, description, QR code and searchable binds. */
  private boolean matchesText(JsonObject item, String text) {
    Set<String> binds = new LinkedHashSet<>(List.of("f_code", "f_title", "f_description", "f_qr_code"));
    JsonObject mask = Json.objOf(module(), "layout_mask");
    if (mask != null) {
      for (Map.Entry<String, JsonElement> e : mask.entrySet()) {
        JsonObject m = e.getValue().getAsJsonObject();
        if (Json.bool(m, "f_searchable", false) && Json.str(m, "f_bind") != null) {
          binds.add(Json.str(m, "f_bind"));
        }
      }
    }
    String needle = text.toLowerCase(Locale.ROOT);
    for (String b : binds) {
      String v = Json.str(item, b);
      if (v != null && v.toLowerCase(Locale.ROOT).contains(needle)) {
        return true;
      }
    }
    return false;
  }

  /** A scanned code: the QR, NFC or RFID code of the record, or its f_code. */
  protected static boolean matchesCode(JsonObject item, String code) {
    for (String k : List.of("f_qr_code", "f_nfc_code", "f_rfid_code")) {
      String v = Json.str(item, k);
      if (v != null && v.equalsIgnoreCase(code.trim())) {
        return true;
      }
    }
    return code.trim().equals(Json.str(item, "f_code"));
  }

  /**
   * Filters {bind: value}: empty values are ignored; a list matches any of its values; text
   * matches as a case-insensitive part; numbers by value.
   */
  private static boolean matchesFilters(JsonObject item, JsonObject filters) {
    for (Map.Entry<String, JsonElement> f : filters.entrySet()) {
      JsonElement want = Json.normalize(f.getValue());
      JsonElement have = item.get(f.getKey());
      if (Json.isNull(want) || (want.isJsonArray() && want.getAsJsonArray().size() == 0)
          || (want.isJsonPrimitive() && want.getAsString().isEmpty()) || want.isJsonObject()) {
        continue;
      }
      if (want.isJsonArray()) {
        boolean any = false;
        for (JsonElement w : want.getAsJsonArray()) {
          any |= Json.same(have, w);
        }
        if (!any) {
          return false;
        }
      } else if (Json.asLong(want) == null && have != null && have.isJsonPrimitive()
          && Json.asLong(have) == null) {
        if (!have.getAsString().toLowerCase(Locale.ROOT).contains(want.getAsString().toLowerCase(Locale.ROOT))) {
          return false;
        }
      } else if (!Json.same(have, want)) {
        return false;
      }
    }
    return true;
  }

  // ---- blank form, create --------------------------------------------------------------------

  /** A type id of the path or body: "16", or "101-16" = type 16 prefilled from record 101. */
  protected int[] parseTypeSpec(String spec) {
    if (spec == null || spec.isBlank() || spec.equals("null")) {
      int t = Json.intVal(module(), "f_type_id", 0);
      if (t == 0) {
        List<Integer> c = Json.intList(module().get("creableTypes"));
        t = c.isEmpty() ? 0 : c.get(0);
      }
      return new int[] {0, t};
    }
    String[] parts = spec.trim().split("-");
    Integer type = Json.asInt(new JsonPrimitive(parts[parts.length - 1]));
    Integer source = parts.length > 1 ? Json.asInt(new JsonPrimitive(parts[0])) : Integer.valueOf(0);
    if (type == null || source == null) {
      throw HttpError.badRequest("invalid_type");
    }
    return new int[] {source, type};
  }

  /** A new (unsaved) record of the type, copying the fields of record `source` when not 0. */
  protected JsonObject newRecord(int source, int typeId) {
    JsonObject type = store.requireType(table, typeId);
    JsonObject rec = new JsonObject();
    JsonObject from = source == 0 ? null : items().get(source);
    if (from != null) {
      from.entrySet().forEach(e -> rec.add(e.getKey(), e.getValue().deepCopy()));
      rec.remove("fc_parent_code");
      rec.remove("popup");
    }
    long now = store.now();
    rec.addProperty("f_code", 0);
    rec.addProperty("f_type_id", typeId);
    rec.addProperty("f_type", table);
    rec.addProperty("f_wf_id", Json.intVal(type, "f_wf_id", 0));
    rec.addProperty("f_phase_id", Json.intVal(type, "f_wf_phase", 1));
    rec.addProperty("f_creation_date", now);
    rec.addProperty("f_timestamp", now);
    rec.addProperty("f_editability", 1);
    if (from == null) {
      rec.addProperty("f_title", "");
      rec.addProperty("f_description", "");
      rec.addProperty("f_priority", 2);
      rec.addProperty("f_category", Json.str(type, "f_short_name", ""));
      rec.addProperty("fc_parent_code", 0);
    }
    return rec;
  }

  protected Reply blank(Request q) {
    Store.Account user = q.user();
    int[] spec = parseTypeSpec(q.param("type_id"));
    JsonObject rec = newRecord(spec[0], spec[1]);
    List<Integer> exits = store.exits(Json.intVal(rec, "f_wf_id", 0), 0);
    return Reply.result(formResult(rec, user, 0, 1, exits));
  }

  protected Reply create(Request q) {
    Store.Account user = q.user();
    JsonObject rec = createRecord(q.jsonObjectUnwrapped(one), user);
    return Reply.result(one + "_created", view(rec, user));
  }

  /** Creates and stores a record from the app's values (a type "X-Y" copies record X). */
  JsonObject createRecord(JsonObject in, Store.Account user) {
    int[] spec = parseTypeSpec(Json.str(in, "f_type_id"));
    JsonObject rec = newRecord(spec[0], spec[1]);
    in.remove("f_type_id");
    applyChanges(rec, in, true);
    int parent = Json.intVal(rec, "fc_parent_code", 0);
    if (parent != 0 && items().get(parent) == null) {
      rec.addProperty("fc_parent_code", 0);
    }
    int code = store.nextCode();
    rec.addProperty("f_code", code);
    onCreate(rec, in, user);
    items().put(rec);
    return rec;
  }

  /**
   * Copies the app's values into the record: only fields (keys the record has, binds of its form,
   * or f_* / fc_* names), only primitives, nulls and lists of primitives; never the keys the
   * server owns; the type only when creating; a phase change only to an exit of the workflow
   * (400 phase_not_allowed otherwise). The rows of a CRUD group of the form (f_type "crud" or
   * "relations", stored under the group's f_bind) are kept as a list of objects; a new row gets
   * an f_code.
   */
  protected void applyChanges(JsonObject rec, JsonObject in, boolean creating) {
    JsonArray form = store.form(table, Json.intVal(rec, "f_type_id", 0));
    Set<String> binds = new LinkedHashSet<>();
    for (JsonObject f : SessionRoutes.formFields(form)) {
      binds.add(Json.str(f, "f_bind"));
    }
    Set<String> crudBinds = crudBinds(form);
    for (Map.Entry<String, JsonElement> e : in.entrySet()) {
      String key = e.getKey();
      boolean field = rec.has(key) || binds.contains(key) || key.startsWith("f_") || key.startsWith("fc_")
          || key.equals("_wares") || crudBinds.contains(key);
      if (!field || SERVER_OWNED.contains(key) || (!creating && key.equals("f_type_id"))) {
        continue;
      }
      JsonElement v = Json.normalize(e.getValue());
      if (crudBinds.contains(key)) {
        if (v.isJsonArray() || v.isJsonNull()) {
          rec.add(key, crudRows(v));
        }
        continue;
      }
      if (v.isJsonObject() || (v.isJsonArray() && containsObjects(v.getAsJsonArray()))) {
        continue;
      }
      JsonElement old = rec.get(key);
      if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && old != null && old.isJsonPrimitive()
          && old.getAsJsonPrimitive().isNumber() && Json.asLong(v) != null) {
        v = new JsonPrimitive(Json.asLong(v)); // keep numbers numbers ("2" from a form field)
      }
      if (key.equals("f_phase_id")) {
        Integer to = Json.asInt(v);
        if (to == null) {
          continue;
        }
        int wf = Json.intVal(rec, "f_wf_id", 0);
        int current = creating ? 0 : Json.intVal(rec, "f_phase_id", 0);
        int initial = Json.intVal(rec, "f_phase_id", 0);
        boolean allowed = to == current || store.exits(wf, current).contains(to) || (creating && to == initial);
        if (!allowed) {
          throw HttpError.badRequest("phase_not_allowed");
        }
        v = new JsonPrimitive(to);
      }
      rec.add(key, v);
    }
  }

  /** The binds of the CRUD groups of a form (groups with f_type "crud" or "relations"). */
  static Set<String> crudBinds(JsonArray form) {
    Set<String> out = new LinkedHashSet<>();
    for (JsonElement g : form) {
      JsonObject group = g.isJsonObject() ? g.getAsJsonObject() : null;
      String type = Json.str(group, "f_type", "");
      if ((type.equals("crud") || type.equals("relations")) && Json.str(group, "f_bind") != null) {
        out.add(Json.str(group, "f_bind"));
      }
    }
    return out;
  }

  /**
   * The sub-rows of a CRUD group as sent (a row may also come as JSON text): objects only, each
   * without an f_code given one (a new sub-record); a row left out was deleted.
   */
  private JsonArray crudRows(JsonElement sent) {
    JsonArray rows = new JsonArray();
    if (sent.isJsonNull()) {
      return rows;
    }
    for (JsonElement x : sent.getAsJsonArray()) {
      JsonElement row = x;
      if (x.isJsonPrimitive() && x.getAsJsonPrimitive().isString()) {
        try {
          row = Json.normalize(Json.parse(x.getAsString()));
        } catch (HttpError notJson) {
          continue;
        }
      }
      if (row == null || !row.isJsonObject()) {
        continue;
      }
      JsonObject r = row.getAsJsonObject().deepCopy();
      if (Json.intVal(r, "f_code", 0) <= 0) {
        r.addProperty("f_code", store.nextCode());
      }
      rows.add(r);
    }
    return rows;
  }

  private static boolean containsObjects(JsonArray a) {
    for (JsonElement x : a) {
      if (x.isJsonObject() || x.isJsonArray()) {
        return true;
      }
    }
    return false;
  }

  // ---- lock, save, unlock ------------------------------------------------------------------

  /** Locks the record for this user (409 locked_by_other) and answers it with its form. */
  protected Reply lock(Request q) {
    Store.Account user = q.user();
    int code = q.intParam("f_code");
    JsonObject item = items().require(code);
    boolean editable = Json.intVal(item, "f_editability", 1) != 0;
    if (editable) {
      items().lock(code, user.code, ItemStore.EDIT, store.now());
    } else {
      items().checkNotLockedByOther(code, user.code); // a read-only copy takes no lock
    }
    return Reply.result(formResult(item, user, items().lockCode(code, user.code), editable ? 1 : 0,
        exitsOf(item)));
  }

  protected Reply save(Request q) {
    Store.Account user = q.user();
    int code = q.intParam("f_code");
    JsonObject item = items().require(code);
    items().checkNotLockedByOther(code, user.code);
    if (Json.intVal(item, "f_editability", 1) == 0) {
      throw HttpError.forbidden("read_only");
    }
    JsonObject in = q.jsonObjectUnwrapped(one).deepCopy();
    JsonObject updated = item.deepCopy();
    beforeSave(updated, in);
    applyChanges(updated, in, false);
    updated.addProperty("f_timestamp", store.now());
    items().put(updated);
    items().unlock(code, user.code);
    JsonObject result = new JsonObject();
    result.add(one, view(updated, user));
    result.add(one + "_status", Json.obj("locked", 0, "f_editability", 1));
    return Reply.result(one + "_saved", result);
  }

  protected Reply unlock(Request q) {
    Store.Account user = q.user();
    int code = q.intParam("f_code");
    items().require(code);
    items().unlock(code, user.code);
    return Reply.result("unlocked", Json.obj("f_code", code));
  }
}
