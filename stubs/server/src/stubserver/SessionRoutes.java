// Stand-in replacement server for the app's backend (stubs/server): session endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Public settings, dictionaries, sign-in/out, the user and the profile, password recovery,
 * workflow groups, types, activities, priorities, phases, exit phases and push-token
 * (un)subscription (intro-main-api.md §1-§13, lists-api.md §12).
 */
public final class SessionRoutes implements Routes {
  private static final String PWD = "fc_usr_pwd";
  private static final String REPEAT_PWD = "fc_usr_repeat_pwd";

  private Store store;

  @Override
  public void register(Router r, Store store) {
    this.store = store;
    r.get("/sessions/publicSettings", this::publicSettings);
    r.get("/mobile/sessions/dictionary/{language_id}", this::dictionary);
    r.post("/mobile/sessions/signin", this::signIn);
    r.delete("/mobile/sessions/signout", this::signOut);
    r.delete("/mobile/sessions/signoutADFS", this::signOut);
    r.put("/mobile/sessions/recover", this::recover);
    r.get("/mobile/sessions/{user_code}", this::getUser);
    r.put("/mobile/sessions/{user_code}", this::updateUser);
    r.get("/mobile/sessions/wfgroups", q -> wrap(q, "wfgroups", store.wfgroups()));
    r.get("/mobile/sessions/types", q -> wrap(q, "types", store.types()));
    r.get("/mobile/sessions/activities", q -> wrap(q, "activities", store.activities()));
    r.get("/mobile/sessions/priorities", q -> wrap(q, "priorities", store.priorities()));
    r.post("/mobile/sessions/phases", this::phases);
    r.get("/mobile/sessions/exit/{id}", this::exitPhases);
    r.get("/mobile/notifications/subscribe/{token}", this::subscribe);
    r.get("/mobile/notifications/unsubscribe/{token}", this::unsubscribe);
  }

  /** {"result": {key: value}} for a signed-in user. */
  private Reply wrap(Request q, String key, JsonElement value) {
    q.user();
    return Reply.result(Json.obj(key, value.deepCopy()));
  }

  private Reply publicSettings(Request q) {
    JsonObject adfs = Json.obj("enabled", String.valueOf(store.adfsEnabled()), "page", store.adfsPage());
    JsonObject result = Json.obj("NEWUSR_LANGUAGE", Json.str(store.settings(), "NEWUSR_LANGUAGE", "1"),
        "MS4_ADFS", adfs);
    return Reply.result(store.text("ok"), result);
  }

  /** Exactly one object under "result" (the app runs its callback once per object). */
  private Reply dictionary(Request q) {
    JsonObject lang = Json.objOf(store.languages(), q.param("language_id"));
    if (lang == null) {
      lang = Json.objOf(store.languages(), "1"); // unknown ids get the default language
    }
    if (lang == null) {
      throw HttpError.notFound("not_found");
    }
    JsonObject entries = Json.objOf(lang, "entries");
    return Reply.result(Json.obj(Json.str(lang, "code", "default"),
        entries == null ? new JsonObject() : entries.deepCopy()));
  }

  // ---- sign-in / sign-out -------------------------------------------------------------------

  private Reply signIn(Request q) {
    JsonObject body = q.jsonObject();
    String ticket = Json.str(body, "token");
    Store.Account a;
    boolean adfs = ticket != null && !ticket.isEmpty();
    if (adfs) {
      a = store.redeemAdfsTicket(ticket);
      if (a == null) {
        throw HttpError.unauthorized("invalid_adfs_token");
      }
    } else {
      String usr = Json.str(body, "usr", "");
      String pass = Json.str(body, "pass", "");
      if (usr.isBlank() || pass.isEmpty()) {
        throw HttpError.badRequest("missing_credentials");
      }
      a = store.accountByName(usr);
      if (a == null || !a.checkPassword(pass)) {
        throw HttpError.unauthorized("invalid_credentials");
      }
    }
    if (!a.usable()) {
      throw HttpError.forbidden("user_unusable");
    }
    String token = store.openSession(a, adfs);
    return Reply.result("login_ok", signinResult(a, token, adfs));
  }

  private JsonObject signinResult(Store.Account a, String token, boolean adfs) {
    JsonObject session = Json.objOf(store.settings(), "session");
    session = session == null ? new JsonObject() : session.deepCopy();
    session.addProperty("user_code", a.code);
    session.addProperty("adfs", adfs);
    JsonArray modules = new JsonArray();
    for (JsonObject m : store.modules()) {
      JsonObject copy = m.deepCopy();
      if ("PROFILE".equalsIgnoreCase(Json.str(m, "table", ""))) {
        copy.add("user", userView(a));
        copy.add("user_form", store.userForm().deepCopy());
      }
      modules.add(copy);
    }
    return Json.obj("token", token, "session", session, "othTables", Json.arr(store.othTableNames()),
        "modules", modules);
  }

  /** The user record as the app reads it (with the empty password fields of the profile form). */
  private JsonObject userView(Store.Account a) {
    JsonObject u = a.user.deepCopy();
    u.addProperty(PWD, "");
    u.addProperty(REPEAT_PWD, "");
    return u;
  }

  /**
   * The token travels in the body (SignOutDelete, field name not fixed by the app) and maybe in
   * the header: every string in the body that is a live token is signed out. Always 200, so the
   * app's sign-out after a 401 cannot loop.
   */
  private Reply signOut(Request q) {
    Set<String> candidates = new LinkedHashSet<>();
    if (q.token() != null) {
      candidates.add(q.token());
    }
    JsonElement body;
    try {
      body = q.json();
    } catch (HttpError e) {
      body = null;
    }
    collectStrings(body, candidates);
    int closed = 0;
    for (String t : candidates) {
      if (store.closeSession(t)) {
        closed++;
      }
    }
    return Reply.result("logout_ok", Json.obj("signed_out", closed));
  }

  private static void collectStrings(JsonElement e, Set<String> out) {
    if (Json.isNull(e)) {
      return;
    }
    if (e.isJsonPrimitive()) {
      out.add(e.getAsString());
    } else if (e.isJsonArray()) {
      e.getAsJsonArray().forEach(x -> collectStrings(x, out));
    } else {
      e.getAsJsonObject().entrySet().forEach(x -> collectStrings(x.getValue(), out));
    }
  }

  private Reply recover(Request q) {
    JsonObject body = q.jsonObject();
    String mail = Json.str(body, "fc_usr_mail", "").trim();
    String usn = Json.str(body, "fc_usr_usn", "").trim();
    if (mail.isEmpty()) {
      throw HttpError.badRequest(store.text("mail_required"));
    }
    Store.Account a = store.accountByMail(mail);
    if (a == null || (!usn.isEmpty() && !usn.equalsIgnoreCase(a.username()))) {
      throw HttpError.notFound(store.text("recovery_user_not_found"));
    }
    store.logRecovery(a);
    return Reply.msg(store.text("recovery_sent"));
  }

  // ---- user and profile ----------------------------------------------------------------------

  private Store.Account ownAccount(Request q) {
    Store.Account a = q.user();
    if (q.intParam("user_code") != a.code) {
      throw HttpError.forbidden("forbidden");
    }
    return a;
  }

  private Reply getUser(Request q) {
    Store.Account a = ownAccount(q);
    return Reply.result(Json.obj("user", userView(a), "user_form", store.userForm().deepCopy()));
  }

  /**
   * Saves the editable fields of the profile form (f_r false) and, when given and matching, the
   * new password. Body {"user": {...}} (a bare map is accepted too).
   */
  private Reply updateUser(Request q) {
    Store.Account a = ownAccount(q);
    JsonObject in = q.jsonObjectUnwrapped("user");
    String pwd = Json.str(in, PWD, "");
    String repeat = Json.str(in, REPEAT_PWD, "");
    if (!pwd.isEmpty() || !repeat.isEmpty()) {
      if (!pwd.equals(repeat)) {
        throw HttpError.badRequest("passwords_do_not_match");
      }
    }
    JsonObject changes = new JsonObject();
    for (JsonObject field : formFields(store.userForm())) {
      String bind = Json.str(field, "f_bind");
      if (bind == null || bind.equals(PWD) || bind.equals(REPEAT_PWD) || Json.bool(field, "f_r", false)
          || !in.has(bind)) {
        continue;
      }
      JsonElement v = Json.normalize(in.get(bind));
      if (Json.bool(field, "f_m", false) && (Json.isNull(v) || Json.str(v) == null || Json.str(v).isBlank())) {
        throw HttpError.badRequest("required_field");
      }
      if (bind.equals("fc_usr_language")) {
        String lang = Json.str(v);
        if (lang == null || Json.objOf(store.languages(), lang) == null) {
          throw HttpError.badRequest("invalid_language");
        }
        v = new com.google.gson.JsonPrimitive(lang);
      }
      changes.add(bind, v);
    }
    changes.entrySet().forEach(e -> a.user.add(e.getKey(), e.getValue()));
    if (!pwd.isEmpty()) {
      store.setPassword(a, pwd);
    }
    a.user.addProperty("f_timestamp", store.now());
    return Reply.result("profile_updated", Json.obj("user", userView(a)));
  }

  /** The fields of a list of form groups. */
  static List<JsonObject> formFields(JsonArray groups) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement g : groups) {
      JsonArray form = Json.arrOf(g.getAsJsonObject(), "form");
      if (form != null) {
        form.forEach(f -> out.add(f.getAsJsonObject()));
      }
    }
    return out;
  }

  // ---- workflow data -------------------------------------------------------------------------

  /**
   * Body {"relations": {"WORKORDERS": [16, 17], "WARES": [20]}} (the mbList modules' types).
   * Numbers used as keys by the app (wfMap values, f_number) are strings, since the app
   * round-trips this reply through Gson, which would turn 1 into "1.0".
   */
  private Reply phases(Request q) {
    q.user();
    JsonObject relations = Json.objOf(q.jsonObject(), "relations");
    if (relations == null) {
      relations = new JsonObject();
      for (JsonObject m : store.modules()) {
        if ("mbList".equals(Json.str(m, "type"))) {
          relations.add(Json.str(m, "table"), Json.arr(Json.intList(m.get("types"))));
        }
      }
    }
    JsonObject typeMap = new JsonObject();
    JsonObject wfMap = new JsonObject();
    JsonObject wfList = new JsonObject();
    JsonObject wfExits = new JsonObject();
    for (Map.Entry<String, JsonElement> rel : relations.entrySet()) {
      String table = rel.getKey();
      String kind = Store.WARES.equalsIgnoreCase(table) ? Store.WARES : Store.WORKORDERS;
      JsonArray labels = new JsonArray();
      JsonObject map = new JsonObject();
      JsonObject list = new JsonObject();
      JsonObject exits = new JsonObject();
      for (Integer id : Json.intList(rel.getValue())) {
        JsonObject type = store.type(kind, id);
        if (type == null) {
          continue;
        }
        labels.add(Json.obj(String.valueOf(id), Json.str(type, "f_short_name", String.valueOf(id))));
        String wf = Json.str(type, "f_wf_id");
        map.addProperty(String.valueOf(id), wf);
        JsonObject workflow = store.workflow(Json.intVal(type, "f_wf_id", 0));
        if (workflow != null && !list.has(wf)) {
          list.add(wf, Json.arrOf(workflow, "phases") == null ? new JsonArray()
              : Json.arrOf(workflow, "phases").deepCopy());
          JsonObject ex = Json.objOf(workflow, "exits");
          exits.add(wf, ex == null ? new JsonObject() : ex.deepCopy());
        }
      }
      typeMap.add(table, labels);
      wfMap.add(table, map);
      wfList.add(table, list);
      wfExits.add(table, exits);
    }
    return Reply.result(Json.obj("typeMap", typeMap, "wfMap", wfMap, "wfList", wfList, "wfExits", wfExits));
  }

  /** {id} is the item's f_code (workorder or ware: they share one code space). */
  private Reply exitPhases(Request q) {
    q.user();
    int code = q.intParam("id");
    JsonObject item = store.workorders().get(code);
    if (item == null) {
      item = store.wares().get(code);
    }
    if (item == null) {
      throw HttpError.notFound("not_found");
    }
    List<Integer> exits = store.exits(Json.intVal(item, "f_wf_id", 0), Json.intVal(item, "f_phase_id", 0));
    return Reply.result(Json.obj("wf_exit", exits));
  }

  // ---- push tokens ---------------------------------------------------------------------------

  private Reply subscribe(Request q) {
    store.subscribePush(q.param("token"), q.user().code);
    return Reply.msg("subscribed");
  }

  private Reply unsubscribe(Request q) {
    q.user();
    store.unsubscribePush(q.param("token"));
    return Reply.msg("unsubscribed");
  }
}
