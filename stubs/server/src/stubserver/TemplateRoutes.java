// Stand-in replacement server for the app's backend (stubs/server): print templates.
package stubserver;

/**
 * GET mobile/storage/template/{module}/{type_id} (lists-api.md §6): the HTML print template of
 * a type, from "templates" in the data (per type, else the module's default). {module} is the
 * item's f_type ("WORKORDERS"/"WARES"); when the app sends something else ("null") the table is
 * found from the type id.
 */
public final class TemplateRoutes implements Routes {
  private Store store;

  @Override
  public void register(Router r, Store store) {
    this.store = store;
    r.get("/mobile/storage/template/{module}/{type_id}", this::template);
  }

  private Reply template(Request q) {
    q.user();
    int type = q.intParam("type_id");
    String table = q.param("module").toUpperCase();
    if (!store.hasTemplates(table)) {
      table = store.tableOfType(type);
    }
    String html = table == null ? null : store.template(table, type);
    if (html == null) {
      throw HttpError.notFound("not_found");
    }
    return Reply.html(html);
  }
}
