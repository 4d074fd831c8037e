// Stand-in replacement server for the app's backend (stubs/server): the new wizard's datagrid endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The new (datagrid) wizard (wizard-api.md §2-§5), its data in {@link Datagrid}:
 * <pre>
 *   POST mobile/datagrid/table/mdl_wiztile_tg  {"types", "model"} → {"columns": [{"bind"}], "opt"}
 *   POST mobile/datagrid/rows/mdl_wiztile_tg   {"parent", "types", "columns", "opt", "limit",
 *                                              optional "wizHook" with "endHook"/"endComponent"}
 *                                              → {"tot", "opt", "rows": [[cell per column]],
 *                                              "relations": {"ASSET": [[..]]}}
 *   POST mobile/datagrid/rows/mdl_asset_tg     {"parent": a ware} → rows of its child wares
 *   GET  mobile/datagrid/storage/get/{id}_high an attachment as {"name", "doc": base64}
 * </pre>
 * Rows of mdl_wiztile_tg: parent 0 gives the root tile(s) of the "types" wizard (the app uses the
 * first as the root); a tile's code gives the tiles below it, plus its "assets" as
 * relations.ASSET; a ware's code gives its child wares. With wizHook (a hooked tile) the rows
 * are the hook's wares of the next level, or, with endHook / endComponent, the tiles that follow
 * the hook. Attachments are "wizardNew.attachments" in the data ({"name", "kind": "pdf"|"png",
 * ...} made by {@link Documents}, or {"name", "doc": base64}); any other id is looked up among
 * the uploaded files. The answer is sent as application/json; charset=utf-8 (the app takes the
 * file kind from the name's extension because of the charset parameter).
 */
public final class DatagridRoutes implements Routes {
  private static final List<String> TABLES = List.of("mdl_wiztile_tg", "mdl_asset_tg");

  private Store store;
  private Datagrid grid;

  @Override
  public void register(Router r, Store store) {
    this.store = store;
    this.grid = new Datagrid(store);
    r.post("/mobile/datagrid/table/{table}", this::table);
    r.post("/mobile/datagrid/rows/mdl_wiztile_tg", this::tileRows);
    r.post("/mobile/datagrid/rows/mdl_asset_tg", this::assetRows);
    r.get("/mobile/datagrid/storage/get/{id}", this::attachment);
  }

  private Reply table(Request q) {
    q.user();
    if (!TABLES.contains(q.param("table"))) {
      throw HttpError.notFound("unknown_table");
    }
    JsonArray columns = new JsonArray();
    for (String c : grid.columns()) {
      columns.add(Json.obj("bind", c, "label", c));
    }
    return Reply.result(Json.obj("columns", columns, "opt", grid.opt()));
  }

  private Reply tileRows(Request q) {
    q.user();
    JsonObject body = q.jsonObject();
    int parent = parent(body);
    List<JsonObject> rows = new ArrayList<>();
    List<JsonObject> assets = new ArrayList<>();
    String hookId = Json.str(body, "wizHook");
    if (hookId != null) {
      JsonObject hook = grid.hook(hookId);
      if (hook == null) {
        throw HttpError.notFound("unknown_hook");
      }
      if (Json.bool(body, "endHook", false) || Json.bool(body, "endComponent", false)) {
        rows.addAll(grid.childTiles(Json.intVal(hook, "tile", -1), null));
      } else {
        rows.addAll(grid.hookRows(hookId, hook, parent));
      }
    } else if (parent == 0 || grid.tile(parent) != null) {
      rows.addAll(grid.childTiles(parent, Json.intVal(body, "types")));
      JsonObject tile = grid.tile(parent);
      for (int code : Json.intList(tile == null ? null : tile.get("assets"))) {
        JsonObject ware = store.wares().get(code);
        if (ware != null) {
          assets.add(grid.wareRow(ware, null));
        }
      }
    } else {
      rows.addAll(grid.childWareRows(parent));
    }
    return rowsReply(body, rows, assets);
  }

  private Reply assetRows(Request q) {
    q.user();
    JsonObject body = q.jsonObject();
    return rowsReply(body, grid.childWareRows(parent(body)), List.of());
  }

  private static int parent(JsonObject body) {
    Integer parent = Json.intVal(body, "parent");
    if (parent == null) {
      throw HttpError.badRequest("parent_required");
    }
    return parent;
  }

  /** Rows in the request's columns (the data's when it sends none), paged by "limit" [from, count]. */
  private Reply rowsReply(JsonObject body, List<JsonObject> rows, List<JsonObject> assets) {
    List<String> columns = new ArrayList<>();
    JsonArray asked = Json.arrOf(body, "columns");
    if (asked != null) {
      asked.forEach(c -> columns.add(Json.str(c)));
    }
    columns.removeIf(c -> c == null || c.isEmpty());
    if (columns.isEmpty()) {
      columns.addAll(grid.columns());
    }
    JsonArray limit = Json.arrOf(body, "limit");
    long from = limit != null && limit.size() > 0 && Json.asLong(limit.get(0)) != null ? Json.asLong(limit.get(0)) : 0;
    long count = limit != null && limit.size() > 1 && Json.asLong(limit.get(1)) != null ? Json.asLong(limit.get(1))
        : Long.MAX_VALUE;
    JsonArray out = new JsonArray();
    for (int i = (int) Math.min(Math.max(0, from), rows.size()); i < rows.size() && i - from < count; i++) {
      out.add(Datagrid.cells(rows.get(i), columns));
    }
    JsonObject opt = Json.objOf(body, "opt");
    JsonObject result = Json.obj("tot", rows.size(), "opt", opt == null ? grid.opt() : opt.deepCopy(),
        "rows", out);
    if (!assets.isEmpty()) {
      JsonArray assetRows = new JsonArray();
      assets.forEach(a -> assetRows.add(Datagrid.cells(a, columns)));
      result.add("relations", Json.obj("ASSET", assetRows));
    }
    return Reply.result(result);
  }

  /** {"name", "doc"} of an attachment; {id} ends in "_high" (or "_small"). */
  private Reply attachment(Request q) {
    q.user();
    String id = q.param("id").replaceFirst("_(high|small)$", "");
    JsonObject a = Json.objOf(Json.objOf(store.wizardNew(), "attachments"), id);
    String name;
    byte[] bytes;
    if (a != null) {
      name = Json.str(a, "name", id);
      bytes = attachmentBytes(a);
    } else {
      Integer n = Json.asInt(new com.google.gson.JsonPrimitive(id));
      FileStore.StoredFile f = n == null ? null : store.files().get(n);
      if (f == null) {
        throw HttpError.notFound("file_not_found");
      }
      name = f.name;
      bytes = f.bytes;
    }
    return Reply.json(Json.obj("name", name, "doc", Base64.getEncoder().encodeToString(bytes)));
  }

  private static byte[] attachmentBytes(JsonObject a) {
    String doc = Json.str(a, "doc");
    if (doc != null) {
      return Base64.getMimeDecoder().decode(doc);
    }
    String kind = Json.str(a, "kind", "");
    if (kind.equals("pdf")) {
      List<String> lines = new ArrayList<>();
      JsonArray l = Json.arrOf(a, "lines");
      if (l != null) {
        for (JsonElement e : l) {
          lines.add(Json.str(e));
        }
      }
      return Documents.pdf(Json.str(a, "title", ""), lines);
    }
    if (kind.equals("png")) {
      return Documents.png(Json.intVal(a, "width", 64), Json.intVal(a, "height", 64),
          Json.str(a, "color", "#888888"));
    }
    return Json.str(a, "text", "").getBytes(StandardCharsets.UTF_8);
  }
}
