// Stand-in replacement server for the app's backend (stubs/server): workorder endpoints.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;

/**
 * Workorders (lists-api.md §1, §4-§11): the shared list/lock/save/create endpoints plus
 * <pre>
 *   GET /mobile/workorders/{f_code}/{f_timestamp}  read without locking ("workorder": {} when the
 *                                                  app already holds that version)
 *   PUT /mobile/workorders/start/{f_code}          {"timestamp", "fc_rsc_activity"} → result.f_timestamp
 *   PUT /mobile/workorders/stop/{f_code}           {"timestamp"}
 * </pre>
 * A workorder is linked to wares by the internal list "_wares" (set at creation from "_wares").
 */
public final class WorkorderRoutes extends ItemRoutes {

  public WorkorderRoutes() {
    super(Store.WORKORDERS, "workorder", "workorders");
  }

  @Override
  protected void registerMore(Router r) {
    r.get(base + "/{f_code}/{f_timestamp}", this::readOnly);
    r.put(base + "/start/{f_code}", this::start);
    r.put(base + "/stop/{f_code}", this::stop);
  }

  /** "ware": only the workorders linked to that ware (WorkordersByWareActivity). */
  @Override
  protected boolean extraFilter(JsonObject item, JsonObject body) {
    Integer ware = Json.intVal(body, "ware");
    return ware == null || ware == 0 || Json.intList(item.get("_wares")).contains(ware);
  }

  @Override
  protected void addListExtras(JsonObject result, JsonObject body) {
    result.add("rec_stop", Json.obj("hide", Json.bool(module(), "hideRecstopBtn", false)));
  }

  /** "working": since when this user works on it (seconds), or null. */
  @Override
  protected void addViewExtras(JsonObject view, JsonObject item, Store.Account user) {
    Long since = code(item) == 0 ? null : items().workingSince(code(item), user.code);
    view.add("working", since == null ? JsonNull.INSTANCE : Json.toJson(since));
  }

  /** A popup script (row tap → "script_name") sets the values the data's script names. */
  @Override
  protected void beforeSave(JsonObject item, JsonObject changes) {
    String name = Json.str(changes, "script_name");
    if (name == null || name.isBlank()) {
      return;
    }
    JsonObject script = store.script(name);
    if (script == null) {
      throw HttpError.badRequest("unknown_script");
    }
    JsonObject set = Json.objOf(script, "set");
    if (set != null) {
      for (Map.Entry<String, JsonElement> e : set.entrySet()) {
        changes.add(e.getKey(), e.getValue().deepCopy());
      }
    }
  }

  /** Links the new workorder to the ware(s) of "_wares" and names the first as its asset. */
  @Override
  protected void onCreate(JsonObject record, JsonObject body, Store.Account user) {
    List<Integer> wares = Json.intList(body.get("_wares"));
    wares.removeIf(w -> store.wares().get(w) == null);
    record.add("_wares", Json.arr(wares));
    if (!wares.isEmpty() && Json.str(record, "fc_wo_asset", "").isEmpty()) {
      record.addProperty("fc_wo_asset", Json.str(store.wares().get(wares.get(0)), "f_title", ""));
    }
    record.addProperty("f_qr_code", Json.str(record, "f_qr_code", "WO-" + code(record)));
  }

  /**
   * Read without locking. The app sends the f_timestamp it holds (or now): an empty
   * "workorder" means it already holds this version.
   */
  private Reply readOnly(Request q) {
    Store.Account user = q.user();
    int code = q.intParam("f_code");
    long held = Json.asLong(new com.google.gson.JsonPrimitive(q.param("f_timestamp"))) == null ? -1
        : Json.asLong(new com.google.gson.JsonPrimitive(q.param("f_timestamp")));
    JsonObject item = items().require(code);
    JsonObject result = formResult(item, user, items().lockCode(code, user.code),
        Json.intVal(item, "f_editability", 1), exitsOf(item));
    if (held == Json.longVal(item, "f_timestamp", 0)) {
      result.add(one, new JsonObject());
    }
    return Reply.result(result);
  }

  /** Starts the user's work at body.timestamp (default now); answers result.f_timestamp. */
  private Reply start(Request q) {
    Store.Account user = q.user();
    int code = q.intParam("f_code");
    JsonObject item = items().require(code);
    JsonObject body = q.jsonObject();
    long ts = Json.longVal(body, "timestamp", store.now());
    String activity = Json.str(body, "fc_rsc_activity");
    JsonObject open = store.openWork(code, user.code);
    if (open != null) {
      open.addProperty("stop", ts); // a start without stop: the earlier run ends here
    }
    items().startWork(code, user.code, ts);
    store.logWork(Json.obj("f_code", code, "user", user.code, "start", ts, "stop", null,
        "activity", activity));
    if (Json.isNull(item.get("fc_wo_starting_date"))) {
      item.addProperty("fc_wo_starting_date", ts);
    }
    item.addProperty("f_timestamp", store.now());
    return Reply.result("work_started", Json.obj("f_code", code, "f_timestamp", ts));
  }

  /** Stops the user's work at body.timestamp; 200 also when it was not running (replays). */
  private Reply stop(Request q) {
    Store.Account user = q.user();
    int code = q.intParam("f_code");
    JsonObject item = items().require(code);
    long ts = Json.longVal(q.jsonObject(), "timestamp", store.now());
    Long since = items().stopWork(code, user.code);
    JsonObject open = store.openWork(code, user.code);
    if (open != null) {
      open.addProperty("stop", ts);
    }
    if (since != null) {
      item.addProperty("fc_wo_ending_date", ts);
      item.addProperty("f_timestamp", store.now());
    }
    return Reply.result(since == null ? "not_working" : "work_stopped",
        Json.obj("f_code", code, "f_timestamp", ts, "started", since));
  }
}
