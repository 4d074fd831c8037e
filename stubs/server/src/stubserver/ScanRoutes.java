// Stand-in replacement server for the app's backend (stubs/server): find a record by a scanned code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * POST mobile/scan {"scan": {"qr"|"nfc"|"rfid": code}} (lists-api.md §3): looks the code up in
 * the workorders, then the wares (QR, NFC, RFID code or f_code); 404 code_not_found otherwise.
 * From the new wizard (wizard-api.md §8) the body adds "wizard": true and "hooks": [hook id]:
 * then only wares are looked up (within the hook's wares when a hook is given) and the answer
 * carries the ware's tile fields and, with a hook, "related_object" {"wiz_tile", "wiz_level",
 * "father"} (see {@link Datagrid}).
 */
public final class ScanRoutes implements Routes {
  private Store store;
  private Datagrid grid;

  @Override
  public void register(Router r, Store store) {
    this.store = store;
    this.grid = new Datagrid(store);
    r.post("/mobile/scan", this::scan);
  }

  private Reply scan(Request q) {
    q.user();
    JsonObject body = q.jsonObject();
    JsonObject scan = Json.objOf(body, "scan");
    if (scan == null) {
      scan = body;
    }
    String code = null;
    for (String k : List.of("qr", "nfc", "rfid", "code")) {
      String v = Json.str(scan, k);
      if (v != null && !v.isBlank()) {
        code = v.trim();
        break;
      }
    }
    if (code == null) {
      throw HttpError.badRequest("code_required");
    }
    if (Json.bool(body, "wizard", false)) {
      return wizardScan(code, Json.arrOf(body, "hooks"));
    }
    for (ItemStore items : List.of(store.workorders(), store.wares())) {
      for (JsonObject item : items.all()) {
        if (ItemRoutes.matchesCode(item, code)) {
          return Reply.result(describe(items, item));
        }
      }
    }
    throw HttpError.notFound("code_not_found");
  }

  /** A ware of the code (within a hook when one is given) with its wizard tile fields. */
  private Reply wizardScan(String code, JsonArray hooks) {
    List<String> hookIds = new ArrayList<>();
    if (hooks != null) {
      hooks.forEach(h -> hookIds.add(Json.str(h)));
    }
    hookIds.removeIf(h -> h == null || grid.hook(h) == null);
    for (JsonObject ware : store.wares().all()) {
      if (!ItemRoutes.matchesCode(ware, code)) {
        continue;
      }
      int wareCode = Json.intVal(ware, "f_code", 0);
      JsonObject relation = null;
      for (String id : hookIds) {
        int depth = grid.depth(grid.hook(id), wareCode);
        if (depth > 0) {
          relation = grid.relation(id, grid.hook(id), wareCode, depth);
          break;
        }
      }
      if (!hookIds.isEmpty() && relation == null) {
        continue;
      }
      JsonObject result = Datagrid.texts(grid.wareRow(ware, null));
      result.addProperty("f_code", wareCode);
      result.addProperty("f_type", store.wares().table);
      if (relation != null) {
        result.add("related_object", relation);
      }
      return Reply.result(result);
    }
    throw HttpError.notFound("code_not_found");
  }

  /** The fields of ScanResultContent the app reads (ids as text where the app declares String). */
  private JsonObject describe(ItemStore items, JsonObject item) {
    int code = Json.intVal(item, "f_code", 0);
    return Json.obj("f_code", code, "f_type", items.table,
        "f_type_id", Json.str(item, "f_type_id"), "f_title", Json.str(item, "f_title"),
        "f_description", Json.str(item, "f_description"),
        "f_timestamp", Json.str(item, "f_timestamp"), "f_phase_id", Json.str(item, "f_phase_id"),
        "fc_parent_code", Json.str(item, "fc_parent_code"),
        "fc_hierarchy_codes", items.hierarchy(code));
  }
}
