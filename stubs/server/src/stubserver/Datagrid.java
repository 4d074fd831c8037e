// Stand-in replacement server for the app's backend (stubs/server): the new wizard's tiles and hooks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The data of the new (datagrid) wizard, "wizardNew" in the data file, read as rows:
 * <ul>
 * <li>"tiles": wizard tiles (f_code, fc_parent_code: 0 for the root, f_type_id of a
 * mdl_wiztile_tg type, the f_wizard_* display fields). Object values are sent as JSON text,
 * except the relation column ({@link #RELATION}), whose object makes a tile hooked:
 * {"wiz_tile": hook id, "wiz_level": levels, "father": "1"}. "assets": [ware codes] lists the
 * wares shown as asset tiles below the tile (result.relations.ASSET).</li>
 * <li>"hooks": {id: {"tile": the hooked tile's f_code, "wares": [top ware codes], "levels": n}}.
 * Below the hooked tile the user walks down n levels of wares (the top wares, then their
 * children...); each ware row carries the relation {"wiz_tile": id, "wiz_level": levels left,
 * "father": "1" when it has children within the levels}. When the app asks for the end of the
 * hook (endHook / endComponent) the tiles whose fc_parent_code is the hooked tile follow.</li>
 * <li>"ware_tile": the display fields of ware (asset / component) rows.</li>
 * </ul>
 * Wares are the live records; their type decides asset (mdl_asset_tg) or component (mdl_com_tg).
 */
final class Datagrid {
  /** The column of the relation object; the last column, since the app drops object cells. */
  static final String RELATION = "wiz_relation";

  private final Store store;

  Datagrid(Store store) {
    this.store = store;
  }

  private JsonObject config() {
    return store.wizardNew();
  }

  /** The column names (the data's "columns", the relation column last). */
  List<String> columns() {
    List<String> out = new ArrayList<>();
    JsonArray c = Json.arrOf(config(), "columns");
    if (c != null) {
      c.forEach(x -> out.add(x.getAsString()));
    }
    out.remove(RELATION);
    out.add(RELATION);
    return out;
  }

  JsonObject opt() {
    JsonObject o = Json.objOf(config(), "opt");
    return o == null ? new JsonObject() : o.deepCopy();
  }

  // ---- wizard tiles -------------------------------------------------------------------------

  List<JsonObject> tiles() {
    List<JsonObject> out = new ArrayList<>();
    JsonArray t = Json.arrOf(config(), "tiles");
    if (t != null) {
      t.forEach(x -> out.add(x.getAsJsonObject()));
    }
    return out;
  }

  JsonObject tile(int code) {
    for (JsonObject t : tiles()) {
      if (Json.intVal(t, "f_code", -1) == code) {
        return t;
      }
    }
    return null;
  }

  /** The tiles below a parent (0 = the roots, of the given type when it has any), in f_order. */
  List<JsonObject> childTiles(int parent, Integer type) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject t : tiles()) {
      if (Json.intVal(t, "fc_parent_code", 0) == parent) {
        out.add(t);
      }
    }
    if (parent == 0 && type != null && out.stream().anyMatch(t -> Json.intVal(t, "f_type_id", -1) == type)) {
      out.removeIf(t -> Json.intVal(t, "f_type_id", -1) != type);
    }
    out.sort(Comparator.comparingInt((JsonObject t) -> Json.intVal(t, "f_order", 0))
        .thenComparingInt(t -> Json.intVal(t, "f_code", 0)));
    return out;
  }

  // ---- wares --------------------------------------------------------------------------------

  /** The row of a ware: its fields, the ware_tile display fields and the optional relation. */
  JsonObject wareRow(JsonObject ware, JsonObject relation) {
    int code = Json.intVal(ware, "f_code", 0);
    JsonObject row = new JsonObject();
    for (String k : List.of("f_code", "f_title", "f_description", "f_type_id", "f_timestamp",
        "f_phase_id", "fc_parent_code")) {
      row.add(k, ware.has(k) ? ware.get(k).deepCopy() : JsonNull.INSTANCE);
    }
    row.addProperty("f_name", Json.str(ware, "f_title", ""));
    row.addProperty("f_subtitle_wiz", Json.str(ware, "fc_asset_class", Json.str(ware, "f_description", "")));
    row.addProperty("fc_hierarchy_codes", store.wares().hierarchy(code));
    row.addProperty("f_order", 0);
    row.addProperty("f_wizard_tile_workorder_properties", "{}");
    row.addProperty("f_wizard_attach", "0");
    row.addProperty("fc_asset_wizard_end", "0");
    JsonObject look = Json.objOf(config(), "ware_tile");
    if (look != null) {
      look.entrySet().forEach(e -> row.add(e.getKey(), e.getValue().deepCopy()));
    }
    if (relation != null) {
      row.add(RELATION, relation);
    }
    return row;
  }

  /** The rows of the children of a ware, without relation. */
  List<JsonObject> childWareRows(int parent) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject w : store.wares().children(parent)) {
      out.add(wareRow(w, null));
    }
    return out;
  }

  // ---- hooks --------------------------------------------------------------------------------

  JsonObject hook(String id) {
    return Json.objOf(Json.objOf(config(), "hooks"), id);
  }

  List<String> hookIds() {
    JsonObject h = Json.objOf(config(), "hooks");
    return h == null ? List.of() : new ArrayList<>(h.keySet());
  }

  /** The level of a ware below a hook: 1 for its top wares, 2 for their children..., 0 = not in it. */
  int depth(JsonObject hook, int ware) {
    List<Integer> top = Json.intList(hook.get("wares"));
    JsonObject w = store.wares().get(ware);
    int levels = 1;
    int guard = 0;
    while (w != null && guard++ < 50) {
      if (top.contains(Json.intVal(w, "f_code", 0))) {
        return levels;
      }
      int parent = Json.intVal(w, "fc_parent_code", 0);
      w = parent == 0 ? null : store.wares().get(parent);
      levels++;
    }
    return 0;
  }

  /** The relation of a ware at a depth of a hook. */
  JsonObject relation(String hookId, JsonObject hook, int ware, int depth) {
    int levels = Json.intVal(hook, "levels", 1);
    boolean father = depth < levels && store.wares().childCount(ware) > 0;
    return Json.obj("wiz_tile", hookId, "wiz_level", String.valueOf(Math.max(1, levels - depth + 1)),
        "father", father ? "1" : "0");
  }

  /** The ware rows of a hook's next level below parent (the hooked tile, or a ware of the hook). */
  List<JsonObject> hookRows(String hookId, JsonObject hook, int parent) {
    List<JsonObject> out = new ArrayList<>();
    int depth;
    List<JsonObject> wares = new ArrayList<>();
    if (parent == Json.intVal(hook, "tile", -1)) {
      depth = 1;
      for (int code : Json.intList(hook.get("wares"))) {
        JsonObject w = store.wares().get(code);
        if (w != null) {
          wares.add(w);
        }
      }
    } else {
      int parentDepth = depth(hook, parent);
      if (parentDepth == 0) {
        return out;
      }
      depth = parentDepth + 1;
      wares.addAll(store.wares().children(parent));
    }
    for (JsonObject w : wares) {
      int code = Json.intVal(w, "f_code", 0);
      out.add(wareRow(w, relation(hookId, hook, code, depth)));
    }
    return out;
  }

  // ---- cells ----------------------------------------------------------------------------------

  /** A row as the app reads it: one cell per column; objects as JSON text but the relation. */
  static JsonArray cells(JsonObject row, List<String> columns) {
    JsonArray cells = new JsonArray();
    for (String c : columns) {
      JsonElement v = row.get(c);
      if (v == null || v.isJsonNull()) {
        cells.add(JsonNull.INSTANCE);
      } else if (c.equals(RELATION)) {
        cells.add(v.isJsonObject() ? v.deepCopy() : JsonNull.INSTANCE);
      } else if (v.isJsonPrimitive()) {
        cells.add(v.deepCopy());
      } else {
        cells.add(Json.write(v));
      }
    }
    return cells;
  }

  /** The wizard-tile fields of a row as texts, for the scan answer. */
  static JsonObject texts(JsonObject row) {
    JsonObject out = new JsonObject();
    for (Map.Entry<String, JsonElement> e : row.entrySet()) {
      JsonElement v = e.getValue();
      if (e.getKey().equals(RELATION) || v.isJsonNull()) {
        continue;
      }
      out.addProperty(e.getKey(), v.isJsonPrimitive() ? Json.str(v) : Json.write(v));
    }
    return out;
  }
}
