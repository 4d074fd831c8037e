// Stand-in replacement server for the app's backend (stubs/server): table downloads.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Relation tables (POST mobile/sessions/table/{key}/{page}) and selector ("oth") tables
 * (GET mobile/sessions/table/othtable/{name}/{page}), intro-main-api.md §14.
 * WORKORDERS and WARES are served from the live records; other keys from "tables" in the data.
 */
public final class TableRoutes implements Routes {
  /** Columns of the live WORKORDERS/WARES tables (the first five fill the app's fixed fields). */
  private static final List<String> ITEM_COLS = List.of("f_code", "f_type_id", "f_qr_code",
      "f_rfid_code", "f_nfc_code", "f_title", "f_description", "fc_parent_code", "f_phase_id",
      "f_timestamp");

  private Store store;

  @Override
  public void register(Router r, Store store) {
    this.store = store;
    r.post("/mobile/sessions/table/{table_key}/{page}", this::table);
    r.get("/mobile/sessions/table/othtable/{name}/{page}", this::othTable);
  }

  /**
   * Body {"f_type_ids": ["20"], "f_timestamp": 0, "per_page": optional}. Rows of those types
   * changed after f_timestamp (0 = all), a page of them, with "drop" = codes removed since then.
   * "total" counts every row of those types (the app compares it with what it holds).
   * The app asks for the next page while a page is full (rows == per_page).
   */
  private Reply table(Request q) {
    q.user();
    String key = q.param("table_key");
    int page = Math.max(1, q.intParam("page"));
    JsonObject body = q.jsonObject();
    Set<Integer> typeIds = new HashSet<>(Json.intList(body.get("f_type_ids")));
    long since = Json.longVal(body, "f_timestamp", 0);
    int perPage = Math.max(1, Json.intVal(body, "per_page", store.intSetting("tablePerPage", 100)));

    List<String> cols;
    List<JsonObject> source = new ArrayList<>();
    List<Integer> drop = new ArrayList<>();
    ItemStore items = store.items(key);
    if (items != null) {
      cols = ITEM_COLS;
      source.addAll(items.all());
      drop.addAll(items.droppedSince(since));
    } else {
      JsonObject t = store.dataTable(key);
      if (t == null) {
        throw HttpError.notFound("unknown_table");
      }
      cols = new ArrayList<>();
      JsonArray c = Json.arrOf(t, "cols");
      if (c != null) {
        c.forEach(x -> cols.add(x.getAsString()));
      }
      JsonArray rows = Json.arrOf(t, "rows");
      if (rows != null) {
        rows.forEach(x -> source.add(x.getAsJsonObject()));
      }
    }
    List<JsonObject> ofTypes = new ArrayList<>();
    for (JsonObject row : source) {
      if (typeIds.isEmpty() || typeIds.contains(Json.intVal(row, "f_type_id", -1))) {
        ofTypes.add(row);
      }
    }
    ofTypes.sort(Comparator.comparingInt(o -> Json.intVal(o, "f_code", 0)));
    List<JsonObject> changed = new ArrayList<>();
    for (JsonObject row : ofTypes) {
      if (since <= 0 || Json.longVal(row, "f_timestamp", 0) > since) {
        changed.add(row);
      }
    }
    JsonArray rows = new JsonArray();
    int from = (page - 1) * perPage;
    for (int i = from; i < Math.min(changed.size(), from + perPage); i++) {
      JsonArray row = new JsonArray();
      for (String col : cols) {
        JsonElement v = changed.get(i).get(col);
        row.add(v == null ? JsonNull.INSTANCE : v.deepCopy());
      }
      rows.add(row);
    }
    JsonObject tableObj = Json.obj("cols", Json.arr(cols), "rows", rows, "drop", Json.arr(drop));
    JsonObject result = Json.obj(key.toLowerCase(), tableObj, "per_page", perPage, "total", ofTypes.size(),
        "page", page);
    return Reply.result(result);
  }

  /** Pages of the selector rows; "done" is true on the last page. */
  private Reply othTable(Request q) {
    q.user();
    String name = q.param("name");
    JsonArray all = store.othTable(name);
    if (all == null) {
      throw HttpError.notFound("unknown_table");
    }
    int page = Math.max(1, q.intParam("page"));
    int perPage = Math.max(1, store.intSetting("othTablePerPage", 100));
    JsonArray data = new JsonArray();
    int from = (page - 1) * perPage;
    for (int i = from; i < Math.min(all.size(), from + perPage); i++) {
      data.add(all.get(i).deepCopy());
    }
    boolean done = from + perPage >= all.size();
    return Reply.result(Json.obj("done", done, "err", false, "data", data, "page", page,
        "total", all.size()));
  }
}
