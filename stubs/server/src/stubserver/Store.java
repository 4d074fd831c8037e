// Stand-in replacement server for the app's backend (stubs/server): all state, in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state, seeded from the data file: accounts, sessions (tokens), the configuration
 * read from the data (modules, types, workflows, forms, ...), the workorders and wares with their
 * locks, the uploaded files, and the logs of what the server did (recoveries, push tokens, work
 * time, censuses).
 * Handlers run one at a time under this object's monitor (see {@link Router}); tests may read it
 * through the accessors, preferably while the app is idle.
 */
public final class Store {

  /** A user account: its password and whether it may sign in, plus the user record the app sees. */
  public static final class Account {
    public final int code;
    String password;
    boolean usable;
    public final JsonObject user;

    Account(int code, String password, boolean usable, JsonObject user) {
      this.code = code;
      this.password = password;
      this.usable = usable;
      this.user = user;
    }

    public String username() {
      return Json.str(user, "fc_usr_usn");
    }

    public String mail() {
      return Json.str(user, "fc_usr_mail");
    }

    public String language() {
      return Json.str(user, "fc_usr_language", "1");
    }

    /** The current password (seeded from the data; changed by a profile save). */
    public String password() {
      return password;
    }

    public boolean usable() {
      return usable;
    }

    public boolean checkPassword(String pass) {
      return password != null && password.equals(pass);
    }
  }

  private static final class Session {
    final int user;
    final boolean adfs;
    final long created;

    Session(int user, boolean adfs, long created) {
      this.user = user;
      this.adfs = adfs;
      this.created = created;
    }
  }

  private static final class Ticket {
    final int user;
    final long expires;

    Ticket(int user, long expires) {
      this.user = user;
      this.expires = expires;
    }
  }

  public static final String WORKORDERS = "WORKORDERS";
  public static final String WARES = "WARES";

  /** The seed data as loaded (configuration parts are read from here; records are copied). */
  public final JsonObject data;
  private final Map<Integer, Account> accounts = new LinkedHashMap<>();
  private final Map<String, Session> sessions = new LinkedHashMap<>();
  private final Map<String, Ticket> adfsTickets = new HashMap<>();
  private final Map<String, ItemStore> tables = new LinkedHashMap<>();
  private final List<JsonObject> recoveries = new ArrayList<>();
  private final List<JsonObject> timeLog = new ArrayList<>();
  private final List<JsonObject> censusLog = new ArrayList<>();
  private final Map<String, Integer> pushTokens = new LinkedHashMap<>();
  private final FileStore files;
  private final SecureRandom random = new SecureRandom();
  private boolean adfsEnabled;
  private int nextCode;

  public Store(JsonObject data) {
    this.data = data;
    for (JsonElement e : arr("users")) {
      JsonObject u = e.getAsJsonObject();
      JsonObject user = Json.objOf(u, "user").deepCopy();
      int code = Json.intVal(user, "f_code");
      accounts.put(code, new Account(code, Json.str(u, "password"), Json.bool(u, "usable", true), user));
    }
    tables.put(WORKORDERS, new ItemStore(WORKORDERS));
    tables.put(WARES, new ItemStore(WARES));
    int max = 0;
    for (String t : List.of(WORKORDERS, WARES)) {
      for (JsonElement e : arr(t.toLowerCase())) {
        JsonObject record = Json.normalize(e).getAsJsonObject();
        record.addProperty("f_type", t);
        items(t).put(record);
        max = Math.max(max, Json.intVal(record, "f_code"));
      }
    }
    nextCode = max + 1;
    files = new FileStore(intSetting("firstFileId", 5001));
    adfsEnabled = Json.bool(Json.objOf(settings(), "adfs"), "enabled", false);
  }

  // ---- loading -------------------------------------------------------------------------------

  /**
   * The default data: the classpath resource /data.json if present, else the file
   * stubs/server/data.json below the working directory, else the file named by the system
   * property stubserver.data.
   */
  public static JsonObject loadDefaultData() {
    try (InputStream in = Store.class.getResourceAsStream("/data.json")) {
      if (in != null) {
        return parseData(new String(in.readAllBytes(), StandardCharsets.UTF_8), "classpath:/data.json");
      }
    } catch (IOException e) {
      throw new IllegalStateException("cannot read classpath /data.json", e);
    }
    Path local = Paths.get("stubs", "server", "data.json");
    if (Files.isRegularFile(local)) {
      return loadData(local);
    }
    String prop = System.getProperty("stubserver.data");
    if (prop != null && !prop.isBlank()) {
      return loadData(Paths.get(prop));
    }
    throw new IllegalStateException("no data: put data.json on the classpath, run from the project"
        + " root (stubs/server/data.json) or set -Dstubserver.data=PATH");
  }

  public static JsonObject loadData(Path file) {
    try {
      return parseData(Files.readString(file, StandardCharsets.UTF_8), file.toString());
    } catch (IOException e) {
      throw new IllegalStateException("cannot read " + file, e);
    }
  }

  private static JsonObject parseData(String text, String where) {
    JsonElement e = Json.parse(text);
    if (e == null || !e.isJsonObject()) {
      throw new IllegalStateException(where + " is not a JSON object");
    }
    return e.getAsJsonObject();
  }

  // ---- time and codes --------------------------------------------------------------------------

  /** Now, in Unix seconds (the app's unit everywhere). */
  public long now() {
    return System.currentTimeMillis() / 1000L;
  }

  /** A new f_code; workorders and wares share one code space (exit phases look up either). */
  public synchronized int nextCode() {
    return nextCode++;
  }

  public String randomHex(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }

  // ---- configuration from the data -------------------------------------------------------------

  private JsonArray arr(String key) {
    JsonArray a = Json.arrOf(data, key);
    return a == null ? new JsonArray() : a;
  }

  private JsonObject objOrEmpty(JsonObject parent, String key) {
    JsonObject o = Json.objOf(parent, key);
    return o == null ? new JsonObject() : o;
  }

  public JsonObject settings() {
    return objOrEmpty(data, "settings");
  }

  public int intSetting(String key, int fallback) {
    return Json.intVal(settings(), key, fallback);
  }

  public JsonObject languages() {
    return objOrEmpty(data, "languages");
  }

  /**
   * The text of a message code in the default language (1), for replies to calls that the app
   * makes before it has a dictionary; the code itself when the dictionary lacks it.
   */
  public synchronized String text(String code) {
    JsonObject entries = Json.objOf(Json.objOf(languages(), "1"), "entries");
    return entries != null && entries.has(code) ? entries.get(code).getAsString() : code;
  }

  /** The modules as stored in the data (copy before changing). */
  public List<JsonObject> modules() {
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement e : arr("modules")) {
      out.add(e.getAsJsonObject());
    }
    return out;
  }

  /** The mbList module listing the table, or null. */
  public JsonObject listModule(String table) {
    for (JsonObject m : modules()) {
      if ("mbList".equals(Json.str(m, "type")) && table.equalsIgnoreCase(Json.str(m, "table", ""))) {
        return m;
      }
    }
    return null;
  }

  public JsonArray userForm() {
    return arr("user_form");
  }

  /** {"t_wares": [...], "t_workorders": [...], ...}. */
  public JsonObject types() {
    return objOrEmpty(data, "types");
  }

  private static String typeListKey(String table) {
    return WARES.equals(table) ? "t_wares" : "t_workorders";
  }

  /** The type of the table (t_workorders / t_wares) with that id, or null. */
  public JsonObject type(String table, int id) {
    JsonArray list = Json.arrOf(types(), typeListKey(table));
    if (list != null) {
      for (JsonElement e : list) {
        if (Json.intVal(e.getAsJsonObject(), "f_id", -1) == id) {
          return e.getAsJsonObject();
        }
      }
    }
    return null;
  }

  /** The type, or 400 invalid_type. */
  public JsonObject requireType(String table, int id) {
    JsonObject t = type(table, id);
    if (t == null) {
      throw HttpError.badRequest("invalid_type");
    }
    return t;
  }

  /** "WORKORDERS" or "WARES" for a type id of either list, else null. */
  public String tableOfType(int id) {
    for (String t : List.of(WORKORDERS, WARES)) {
      if (type(t, id) != null) {
        return t;
      }
    }
    return null;
  }

  public JsonObject workflow(int wfId) {
    return Json.objOf(Json.objOf(data, "workflows"), String.valueOf(wfId));
  }

  public JsonObject workflows() {
    return objOrEmpty(data, "workflows");
  }

  /** The phases a record in this phase may move to ("0" = a new record). */
  public List<Integer> exits(int wfId, int phase) {
    List<Integer> out = new ArrayList<>();
    JsonObject wf = workflow(wfId);
    JsonArray list = Json.arrOf(Json.objOf(wf, "exits"), String.valueOf(phase));
    if (list != null) {
      for (JsonElement e : list) {
        Integer n = Json.intVal(e.getAsJsonObject(), "f_exit");
        if (n != null) {
          out.add(n);
        }
      }
    }
    return out;
  }

  /** The edit form of a type: forms.TABLE.typeId, else forms.TABLE.default. */
  public JsonArray form(String table, int typeId) {
    JsonObject byType = Json.objOf(Json.objOf(data, "forms"), table);
    JsonArray f = Json.arrOf(byType, String.valueOf(typeId));
    if (f == null) {
      f = Json.arrOf(byType, "default");
    }
    return f == null ? new JsonArray() : f;
  }

  /** The census set-up ({"mdl_census": ...}) of a ware type, or null. */
  public JsonObject census(int wareTypeId) {
    return Json.objOf(Json.objOf(data, "census"), String.valueOf(wareTypeId));
  }

  public JsonObject pdf(String table) {
    return objOrEmpty(Json.objOf(data, "pdf"), table);
  }

  /** The print template of a type: templates.TABLE.typeId, else templates.TABLE.default. */
  public String template(String table, int typeId) {
    JsonObject byType = Json.objOf(Json.objOf(data, "templates"), table);
    String t = Json.str(byType, String.valueOf(typeId));
    return t != null ? t : Json.str(byType, "default");
  }

  public boolean hasTemplates(String table) {
    return Json.objOf(Json.objOf(data, "templates"), table) != null;
  }

  /** The old (Tile) wizard: {"root": id, "tiles": {"id": Tile}, "ware_tile": {...}, ...}. */
  public JsonObject wizard() {
    return objOrEmpty(data, "wizard");
  }

  /** The new (datagrid) wizard: columns, opt, tiles, hooks, attachments. */
  public JsonObject wizardNew() {
    return objOrEmpty(data, "wizardNew");
  }

  /** The ticket form of a wizard form URL ({"f_type_id": .., "tabs": [...]}), or null. */
  public JsonObject wizardForm(String url) {
    return Json.objOf(Json.objOf(data, "wizardForms"), url);
  }

  public JsonObject script(String name) {
    return Json.objOf(Json.objOf(data, "scripts"), name);
  }

  /** A relation table of the data ("tables"), looked up without regard to case, or null. */
  public JsonObject dataTable(String name) {
    JsonObject all = objOrEmpty(data, "tables");
    for (Map.Entry<String, JsonElement> e : all.entrySet()) {
      if (e.getKey().equalsIgnoreCase(name) && e.getValue().isJsonObject()) {
        return e.getValue().getAsJsonObject();
      }
    }
    return null;
  }

  /** The rows of an "oth" (selector) table, or null when there is no such table. */
  public JsonArray othTable(String name) {
    return Json.arrOf(Json.objOf(data, "othTables"), name);
  }

  public List<String> othTableNames() {
    return new ArrayList<>(objOrEmpty(data, "othTables").keySet());
  }

  public JsonObject priorities() {
    return objOrEmpty(data, "priorities");
  }

  public JsonObject activities() {
    return objOrEmpty(data, "activities");
  }

  public JsonObject wfgroups() {
    return objOrEmpty(data, "wfgroups");
  }

  // ---- records ----------------------------------------------------------------------------------

  /** "WORKORDERS" or "WARES" (case-insensitive); null for other names. */
  public ItemStore items(String table) {
    return table == null ? null : tables.get(table.toUpperCase());
  }

  public ItemStore workorders() {
    return tables.get(WORKORDERS);
  }

  public ItemStore wares() {
    return tables.get(WARES);
  }

  /** The uploaded files. */
  public FileStore files() {
    return files;
  }

  // ---- accounts and sessions ------------------------------------------------------------------

  public Account account(int code) {
    return accounts.get(code);
  }

  public Account accountByName(String username) {
    for (Account a : accounts.values()) {
      if (a.username() != null && a.username().equalsIgnoreCase(username == null ? "" : username.trim())) {
        return a;
      }
    }
    return null;
  }

  public Account accountByMail(String mail) {
    for (Account a : accounts.values()) {
      if (a.mail() != null && a.mail().equalsIgnoreCase(mail == null ? "" : mail.trim())) {
        return a;
      }
    }
    return null;
  }

  public List<Account> accounts() {
    return new ArrayList<>(accounts.values());
  }

  /** Starts a session and returns its new token. */
  public synchronized String openSession(Account a, boolean adfs) {
    String token = randomHex(24);
    sessions.put(token, new Session(a.code, adfs, now()));
    return token;
  }

  /** The account of a live token, or null. */
  public synchronized Account accountForToken(String token) {
    Session s = token == null ? null : sessions.get(token);
    return s == null ? null : accounts.get(s.user);
  }

  public synchronized boolean isTokenValid(String token) {
    return token != null && sessions.containsKey(token);
  }

  public synchronized boolean isAdfsSession(String token) {
    Session s = token == null ? null : sessions.get(token);
    return s != null && s.adfs;
  }

  /** Ends a session; false when the token was not live. */
  public synchronized boolean closeSession(String token) {
    return token != null && sessions.remove(token) != null;
  }

  public synchronized int sessionCount() {
    return sessions.size();
  }

  /** Signs in as the app would (for tests): the token, or null for a wrong password. */
  public synchronized String signIn(String username, String password) {
    Account a = accountByName(username);
    return a != null && a.usable && a.checkPassword(password) ? openSession(a, false) : null;
  }

  void setPassword(Account a, String password) {
    a.password = password;
  }

  // ---- ADFS tickets ---------------------------------------------------------------------------

  /** A one-time ticket the sign-on page hands out; the app signs in with {"token": ticket}. */
  public synchronized String issueAdfsTicket(Account a) {
    String ticket = randomHex(24);
    long ttl = intSetting("adfsTicketSeconds", 600);
    adfsTickets.put(ticket, new Ticket(a.code, now() + ttl));
    return ticket;
  }

  /** Uses up a ticket: its account, or null when unknown or expired. */
  public synchronized Account redeemAdfsTicket(String ticket) {
    Ticket t = ticket == null ? null : adfsTickets.remove(ticket);
    return t == null || t.expires < now() ? null : accounts.get(t.user);
  }

  /** The app link the sign-on page shows: APPLINK?token=base64(ticket). */
  public String adfsAppLink(String ticket) {
    String base = Json.str(Json.objOf(settings(), "adfs"), "appLink", "velmenia://adfs");
    String b64 = Base64.getEncoder().encodeToString(ticket.getBytes(StandardCharsets.UTF_8));
    return base + (base.contains("?") ? "&" : "?") + "token="
        + java.net.URLEncoder.encode(b64, StandardCharsets.UTF_8);
  }

  public synchronized boolean adfsEnabled() {
    return adfsEnabled;
  }

  /** Turns single sign-on on or off in the public settings (off in the default data). */
  public synchronized void setAdfsEnabled(boolean enabled) {
    adfsEnabled = enabled;
  }

  public String adfsPage() {
    return Json.str(Json.objOf(settings(), "adfs"), "page", "sso");
  }

  // ---- logs -----------------------------------------------------------------------------------

  /** Records (and prints) the password-recovery mail the server would send. */
  public synchronized JsonObject logRecovery(Account a) {
    JsonObject r = Json.obj("f_code", a.code, "fc_usr_usn", a.username(), "fc_usr_mail", a.mail(),
        "reset_code", randomHex(4), "time", now());
    recoveries.add(r);
    System.out.println("[stub-server] password recovery: would send a reset mail to " + a.mail()
        + " for user " + a.username() + " with reset code " + Json.str(r, "reset_code"));
    return r;
  }

  public synchronized List<JsonObject> recoveries() {
    return Collections.unmodifiableList(new ArrayList<>(recoveries));
  }

  public synchronized void subscribePush(String fcmToken, int user) {
    pushTokens.put(fcmToken, user);
  }

  public synchronized boolean unsubscribePush(String fcmToken) {
    return pushTokens.remove(fcmToken) != null;
  }

  /** FCM token → user code of the devices subscribed to push messages. */
  public synchronized Map<String, Integer> pushTokens() {
    return Collections.unmodifiableMap(new LinkedHashMap<>(pushTokens));
  }

  synchronized void logWork(JsonObject entry) {
    timeLog.add(entry);
  }

  /** Work-time entries written by start/stop: f_code, user, start, stop, activity. */
  public synchronized List<JsonObject> timeLog() {
    return Collections.unmodifiableList(new ArrayList<>(timeLog));
  }

  /** The open work-time entry of a user on a workorder, or null. */
  synchronized JsonObject openWork(int code, int user) {
    for (int i = timeLog.size() - 1; i >= 0; i--) {
      JsonObject e = timeLog.get(i);
      if (Json.intVal(e, "f_code", -1) == code && Json.intVal(e, "user", -1) == user
          && Json.isNull(e.get("stop"))) {
        return e;
      }
    }
    return null;
  }

  synchronized void logCensus(JsonObject entry) {
    censusLog.add(entry);
  }

  public synchronized List<JsonObject> censusLog() {
    return Collections.unmodifiableList(new ArrayList<>(censusLog));
  }
}
