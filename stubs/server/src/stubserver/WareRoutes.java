// Stand-in replacement server for the app's backend (stubs/server): ware (asset) endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Wares (lists-api.md §2, §13; forms-api.md §3-§5): the shared list/lock/save/create endpoints
 * plus the census:
 * <pre>
 *   GET /mobile/wares/census/{f_code}  census lock (lock 4 for me, 3 for others) with
 *                                      ware.children and child_form.mdl_census
 *   PUT /mobile/wares/census/{f_code}  {"children": [...]} saves the counted children, releases
 * </pre>
 * Children are wares whose fc_parent_code is the ware. The census set-up of a ware type is
 * "census" in the data.
 */
public final class WareRoutes extends ItemRoutes {

  public WareRoutes() {
    super(Store.WARES, "ware", "wares");
  }

  @Override
  protected void registerMore(Router r) {
    r.get(base + "/census/{f_code}", this::censusLock);
    r.put(base + "/census/{f_code}", this::censusSave);
  }

  @Override
  protected void addFormExtras(JsonObject result, JsonObject item, Store.Account user) {
    JsonObject census = store.census(Json.intVal(item, "f_type_id", 0));
    if (census != null) {
      result.add("child_form", census.deepCopy());
    }
  }

  @Override
  protected void onCreate(JsonObject record, JsonObject body, Store.Account user) {
    if (Json.str(record, "fc_creation_user_name") == null) {
      record.addProperty("fc_creation_user_name", Json.str(user.user, "fc_usr_firstname", "") + " "
          + Json.str(user.user, "fc_usr_lastname", ""));
      record.addProperty("fc_creation_user_phone", Json.str(user.user, "fc_usr_phone", ""));
      record.addProperty("fc_creation_user_mail", user.mail());
    }
    if (Json.intVal(record, "fc_inventory_active") == null) {
      record.addProperty("fc_inventory_active", 0);
    }
    record.addProperty("f_qr_code", Json.str(record, "f_qr_code", "QR-" + code(record)));
  }

  private Reply censusLock(Request q) {
    Store.Account user = q.user();
    int code = q.intParam("f_code");
    JsonObject item = items().require(code);
    if (store.census(Json.intVal(item, "f_type_id", 0)) == null) {
      throw HttpError.badRequest("census_not_available");
    }
    items().lock(code, user.code, ItemStore.CENSUS, store.now());
    JsonObject result = formResult(item, user, items().lockCode(code, user.code), 1, exitsOf(item));
    JsonArray children = new JsonArray();
    for (JsonObject child : items().children(code)) {
      JsonObject v = view(child, user);
      if (Json.intVal(v, "fc_inventory_status") == null) {
        v.addProperty("fc_inventory_status", 1);
      }
      if (Json.intVal(v, "fc_inventory_timestamp") == null) {
        v.addProperty("fc_inventory_timestamp", 0);
      }
      children.add(v);
    }
    result.getAsJsonObject(one).add("children", children);
    return Reply.result(result);
  }

  /**
   * Each child: a known f_code gets its status (2 found, 3 missing, 4 found elsewhere → moved
   * here, 6 edited → fields saved and moved here); an unknown one (5 unknown code, 6 added) is
   * created as a new child of the census type.
   */
  private Reply censusSave(Request q) {
    Store.Account user = q.user();
    int code = q.intParam("f_code");
    JsonObject ware = items().require(code);
    items().checkNotLockedByOther(code, user.code);
    JsonArray children = Json.arrOf(q.jsonObject(), "children");
    if (children == null) {
      throw HttpError.badRequest("children_required");
    }
    JsonObject census = Json.objOf(store.census(Json.intVal(ware, "f_type_id", 0)), "mdl_census");
    int childType = Json.intVal(census, "f_type_id", Json.intVal(ware, "f_type_id", 0));
    int updated = 0;
    int created = 0;
    long now = store.now();
    for (JsonElement e : children) {
      if (!e.isJsonObject()) {
        continue;
      }
      JsonObject child = e.getAsJsonObject().deepCopy();
      int status = Json.intVal(child, "fc_inventory_status", 2);
      if (status == -1) {
        continue;
      }
      long when = Json.longVal(child, "fc_inventory_timestamp", now);
      Integer childCode = Json.intVal(child, "f_code");
      JsonObject existing = childCode == null || childCode == 0 ? null : items().get(childCode);
      JsonObject rec;
      if (existing != null) {
        rec = existing.deepCopy();
        if (status == 6) {
          applyChanges(rec, child, false);
        }
        if (status == 4 || status == 6) {
          rec.addProperty("fc_parent_code", code);
        }
        updated++;
      } else {
        int[] spec = parseTypeSpec(Json.str(child, "f_type_id", String.valueOf(childType)));
        rec = newRecord(0, store.type(table, spec[1]) != null ? spec[1] : childType);
        child.remove("f_type_id");
        applyChanges(rec, child, true);
        rec.addProperty("f_code", store.nextCode());
        rec.addProperty("fc_parent_code", code);
        onCreate(rec, child, user);
        created++;
      }
      rec.addProperty("fc_inventory_status", status);
      rec.addProperty("fc_inventory_timestamp", when);
      rec.addProperty("f_timestamp", now);
      items().put(rec);
    }
    items().unlock(code, user.code);
    store.logCensus(Json.obj("f_code", code, "user", user.code, "time", now, "updated", updated,
        "created", created));
    return Reply.result("census_saved", Json.obj("f_code", code, "updated", updated, "created", created));
  }
}
