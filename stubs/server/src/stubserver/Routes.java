// Stand-in replacement server for the app's backend (stubs/server): a group of endpoints.
package stubserver;

/**
 * A group of endpoints. Each group registers its routes on the router and keeps its state in the
 * shared {@link Store}. To add endpoints (for example storage, OCR, census, wizard, datagrid),
 * write a class implementing this and add it to {@link StubServer#ROUTES}.
 */
public interface Routes {
  void register(Router router, Store store);
}
