// Stand-in replacement server for the app's backend (stubs/server): the single sign-on (ADFS) page.
package stubserver;

import java.util.Map;

/**
 * Stands in for the ADFS identity provider. The app opens {endpoint}/{page}?device=android in
 * the browser (page = "sso" in the data). GET shows a sign-on form; POST checks the user and
 * password and shows a link APPLINK?token=base64(ticket) (APPLINK = settings.adfs.appLink,
 * "velmenia://adfs"). The app decodes the token and signs in with {"usr":"","pass":"","token":
 * ticket}; a ticket works once and expires after settings.adfsTicketSeconds.
 */
public final class AdfsRoutes implements Routes {
  private Store store;

  @Override
  public void register(Router r, Store store) {
    this.store = store;
    String page = "/" + store.adfsPage();
    r.get(page, this::form);
    r.post(page, this::submit);
  }

  private Reply form(Request q) {
    return Reply.html(page("Sign in", "<form method=\"post\">"
        + "<input type=\"hidden\" name=\"device\" value=\"" + esc(q.query.getOrDefault("device", "")) + "\">"
        + "<p><label>User name <input id=\"usr\" name=\"usr\" autocomplete=\"username\"></label></p>"
        + "<p><label>Password <input id=\"pass\" name=\"pass\" type=\"password\"></label></p>"
        + "<p><button id=\"signin\" type=\"submit\">Sign in</button></p></form>"));
  }

  private Reply submit(Request q) {
    Map<String, String> f = q.form();
    Store.Account a = store.accountByName(f.getOrDefault("usr", ""));
    if (a == null || !a.checkPassword(f.getOrDefault("pass", "")) || !a.usable()) {
      return Reply.html(401, page("Sign in", "<p id=\"error\">Wrong user name or password.</p>"
          + "<p><a href=\"?device=" + esc(f.getOrDefault("device", "")) + "\">Try again</a></p>"));
    }
    String link = store.adfsAppLink(store.issueAdfsTicket(a));
    return Reply.html(page("Signed in", "<p>Signed in as " + esc(a.username()) + ".</p>"
        + "<p><a id=\"applink\" href=\"" + esc(link) + "\">Return to the app</a></p>"
        + "<p><code id=\"link\">" + esc(link) + "</code></p>"));
  }

  private static String page(String title, String body) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
        + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
  }

  private static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;");
  }
}
