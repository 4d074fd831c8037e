// Stand-in replacement server for the app's backend (stubs/server): ticket wizard tiles, forms, tickets.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;

/**
 * The ticket wizard (wizard-api.md §1, §6, §7):
 * <pre>
 *   POST mobile/wizard               {"tiles": [ids], "wares": [ids], "workorders": [ids],
 *                                    "f_filter": ..} → {"tiles": {id: Tile}, "wares": {id: Tile},
 *                                    "workorders": {id: Tile}}; with all three lists empty (the
 *                                    root) also "current" = the root tile, sent inside "tiles"
 *                                    with its children
 *   POST mobile/wizard/form/{url}    the ticket form of that URL: {"item", "tabs", "wf_exit"};
 *                                    "item" holds the form's defaults and the body's "fields"
 *   POST mobile/wizard/ticket        {"form", "fields", "wares", "workorders", "path"} creates the
 *                                    ticket as a new workorder (it shows in the workorders list)
 * </pre>
 * Tiles come from "wizard" in the data ("tiles" by id, "root"); "f_field" may be written there
 * as an object and is sent as JSON text, as the app parses it. A ware or workorder id is answered
 * with a tile made from that live record: its children (fc_parent_code) are the tile's
 * wares/workorders, and fc_asset_wizard_end is 1 when it has children (it is then offered as
 * "Select ..." above them) and 0 for a leaf. "f_filter" is carried by the app from tile to tile;
 * its meaning on the server is not known from the app, so it is accepted and not applied.
 * Forms are "wizardForms" in the data: {url: {"f_type_id": workorder type, "item": defaults,
 * "tabs": [FormFieldGroup]}}. The new wizard (DatagridRoutes) uses the same form and ticket
 * endpoints.
 */
public final class WizardRoutes implements Routes {
  private Store store;
  /** Creates the tickets through the workorders' own creation rules. */
  private final WorkorderRoutes tickets = new WorkorderRoutes();

  @Override
  public void register(Router r, Store store) {
    this.store = store;
    tickets.store = store;
    r.post("/mobile/wizard", this::tiles);
    r.post("/mobile/wizard/form/{form_url}", this::form);
    r.post("/mobile/wizard/ticket", this::ticket);
  }

  // ---- tiles --------------------------------------------------------------------------------

  private Reply tiles(Request q) {
    q.user();
    JsonObject body = q.jsonObject();
    List<Integer> tileIds = Json.intList(body.get("tiles"));
    List<Integer> wareIds = Json.intList(body.get("wares"));
    List<Integer> workorderIds = Json.intList(body.get("workorders"));
    JsonObject tiles = new JsonObject();
    JsonObject wareTiles = new JsonObject();
    JsonObject workorderTiles = new JsonObject();
    JsonObject result = new JsonObject();
    if (tileIds.isEmpty() && wareIds.isEmpty() && workorderIds.isEmpty()) {
      int root = Json.intVal(store.wizard(), "root", 0);
      JsonObject rootTile = tile(root);
      if (rootTile == null) {
        throw HttpError.notFound("wizard_not_configured");
      }
      result.addProperty("current", root);
      tiles.add(String.valueOf(root), rootTile);
      tileIds = Json.intList(rootTile.get("tiles"));
    }
    for (int id : tileIds) {
      JsonObject t = tile(id);
      if (t != null) {
        tiles.add(String.valueOf(id), t);
      }
    }
    for (int id : wareIds) {
      JsonObject w = store.wares().get(id);
      if (w != null) {
        wareTiles.add(String.valueOf(id), recordTile(store.wares(), w, "ware_tile"));
      }
    }
    for (int id : workorderIds) {
      JsonObject w = store.workorders().get(id);
      if (w != null) {
        workorderTiles.add(String.valueOf(id), recordTile(store.workorders(), w, "workorder_tile"));
      }
    }
    result.add("tiles", tiles);
    result.add("wares", wareTiles);
    result.add("workorders", workorderTiles);
    return Reply.result(result);
  }

  /** A tile of the data with every key the app reads present, or null when there is none. */
  private JsonObject tile(int id) {
    JsonObject t = Json.objOf(Json.objOf(store.wizard(), "tiles"), String.valueOf(id));
    return t == null ? null : complete(t.deepCopy());
  }

  /** The tile of a ware or workorder: the record's title and description, its children below. */
  private JsonObject recordTile(ItemStore items, JsonObject record, String lookKey) {
    int code = Json.intVal(record, "f_code", 0);
    JsonObject t = Json.objOf(store.wizard(), lookKey);
    t = t == null ? new JsonObject() : t.deepCopy();
    JsonArray children = new JsonArray();
    items.children(code).forEach(c -> children.add(Json.intVal(c, "f_code", 0)));
    t.addProperty("f_title", Json.str(record, "f_title", ""));
    t.addProperty("f_linktitle", Json.str(record, "f_title", ""));
    t.addProperty("f_subtitle", Json.str(record, "f_description", ""));
    t.add(items == store.wares() ? "wares" : "workorders", children);
    t.addProperty("fc_asset_wizard_end", children.size() == 0 ? 0 : 1);
    return complete(t);
  }

  /** Fills the keys the app iterates or parses without checks (lists, f_field, end flag). */
  private static JsonObject complete(JsonObject t) {
    for (String k : List.of("tiles", "wares", "workorders")) {
      if (Json.arrOf(t, k) == null) {
        t.add(k, new JsonArray());
      }
    }
    JsonElement field = t.get("f_field");
    t.addProperty("f_field", field != null && field.isJsonObject() ? Json.write(field)
        : Json.str(t, "f_field", "{}"));
    for (String k : List.of("f_title", "f_subtitle", "f_linktitle", "f_imgtile", "f_color", "f_srcbox")) {
      if (Json.str(t, k) == null) {
        t.addProperty(k, "");
      }
    }
    if (!t.has("f_filter")) {
      t.add("f_filter", JsonNull.INSTANCE);
    }
    for (String k : List.of("f_order", "f_tilewidth", "fc_asset_wizard_end")) {
      if (Json.intVal(t, k) == null) {
        t.addProperty(k, 0);
      }
    }
    return t;
  }

  // ---- form and ticket ----------------------------------------------------------------------

  /**
   * The form of the URL (404 form_not_found). The item: the form's defaults, the type, then the
   * primitive values of the body's "fields" (the presets gathered along the wizard path).
   */
  private Reply form(Request q) {
    q.user();
    JsonObject form = requireForm(q.param("form_url"));
    JsonObject body = q.jsonObject();
    int type = ticketType(form, Json.objOf(body, "fields"));
    JsonObject item = Json.objOf(form, "item") == null ? new JsonObject() : Json.objOf(form, "item").deepCopy();
    item.addProperty("f_type_id", type);
    JsonObject fields = Json.objOf(body, "fields");
    if (fields != null) {
      for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
        JsonElement v = Json.normalize(e.getValue());
        if (v.isJsonPrimitive() || v.isJsonNull()) {
          item.add(e.getKey(), v);
        }
      }
    }
    JsonObject typeObj = store.requireType(Store.WORKORDERS, type);
    List<Integer> exits = store.exits(Json.intVal(typeObj, "f_wf_id", 0), 0);
    JsonArray tabs = Json.arrOf(form, "tabs");
    return Reply.result(Json.obj("item", item, "tabs", tabs == null ? new JsonArray() : tabs.deepCopy(),
        "wf_exit", Json.arr(exits)));
  }

  /**
   * Creates the ticket: a workorder of the form's type (or fields.f_type_id) with the values of
   * "fields", linked to the wares of "wares" (ids, or objects with f_code); its title is the
   * path when the form gave none. Answers {"msg": "ticket_created", "result": {"f_code", "workorder"}}.
   */
  private Reply ticket(Request q) {
    Store.Account user = q.user();
    JsonObject body = q.jsonObject();
    String formUrl = Json.str(body, "form");
    JsonObject form = formUrl == null ? null : store.wizardForm(formUrl);
    JsonObject fields = Json.objOf(body, "fields");
    JsonObject in = fields == null ? new JsonObject() : fields.deepCopy();
    in.addProperty("f_type_id", String.valueOf(ticketType(form, fields)));
    in.add("_wares", Json.arr(codes(body.get("wares"))));
    String path = Json.str(body, "path", "");
    if (Json.str(in, "f_title", "").isBlank()) {
      in.addProperty("f_title", path.isBlank() ? "Ticket" : path);
    }
    in.addProperty("fc_wizard_path", path);
    in.addProperty("fc_wizard_form", formUrl == null ? "" : formUrl);
    in.remove("f_code");
    JsonObject rec = tickets.createRecord(in, user);
    rec.add("_workorders", Json.arr(codes(body.get("workorders"))));
    return Reply.result("ticket_created", Json.obj("f_code", Json.intVal(rec, "f_code"),
        "workorder", tickets.view(rec, user)));
  }

  private JsonObject requireForm(String url) {
    JsonObject form = url == null ? null : store.wizardForm(url);
    if (form == null) {
      throw HttpError.notFound("form_not_found");
    }
    return form;
  }

  /** fields.f_type_id when it is a workorder type, else the form's, else the wizard module's. */
  private int ticketType(JsonObject form, JsonObject fields) {
    Integer t = Json.intVal(fields, "f_type_id");
    if (t != null && store.type(Store.WORKORDERS, t) != null) {
      return t;
    }
    t = Json.intVal(form, "f_type_id");
    if (t != null && store.type(Store.WORKORDERS, t) != null) {
      return t;
    }
    for (JsonObject m : store.modules()) {
      String kind = Json.str(m, "type", "");
      if (kind.startsWith("mbWizard")) {
        for (int c : Json.intList(m.get("creableTypes"))) {
          if (store.type(Store.WORKORDERS, c) != null) {
            return c;
          }
        }
      }
    }
    throw HttpError.badRequest("invalid_type");
  }

  /** Ids from a list of numbers, numeric texts or objects with f_code. */
  private static List<Integer> codes(JsonElement list) {
    JsonArray plain = new JsonArray();
    if (list != null && list.isJsonArray()) {
      for (JsonElement e : list.getAsJsonArray()) {
        plain.add(e.isJsonObject() ? e.getAsJsonObject().get("f_code") : e);
      }
    }
    return Json.intList(plain);
  }
}
