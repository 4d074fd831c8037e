// Stand-in replacement server for the app's backend (stubs/server): start, stop, command line.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * The stand-in replacement for the app's backend server: plain HTTP on 127.0.0.1, state in
 * memory ({@link Store}), seeded from data.json. The app is pointed at {@link #url()}, e.g.
 * http://127.0.0.1:PORT/api, and calls below it (mobile/..., sessions/publicSettings).
 *
 * <pre>
 *   StubServer s = StubServer.start(0);   // 0 = a free port, default data
 *   s.url();                              // what the user types on the server screen
 *   s.store();                            // state, for tests
 *   s.stop();
 * </pre>
 * Command line: {@code java -cp gson.jar:classes stubserver.StubServer [PORT] [--data FILE]
 * [--adfs] [--quiet]}.
 */
public final class StubServer {
  /** Base path of the API below the host; the app appends "/mobile/..." to the URL. */
  public static final String BASE_PATH = "/api";

  /** The endpoint groups every server gets (one new instance per server). Add new groups here. */
  public static final List<Supplier<Routes>> ROUTES = List.of(
      SessionRoutes::new,
      TableRoutes::new,
      WorkorderRoutes::new,
      WareRoutes::new,
      ScanRoutes::new,
      TemplateRoutes::new,
      AdfsRoutes::new,
      StorageRoutes::new,
      OcrRoutes::new,
      WizardRoutes::new,
      DatagridRoutes::new);

  private final HttpServer server;
  private final ExecutorService pool;
  private final Store store;
  private final Router router;
  private final String url;

  private StubServer(int port, Store store, Routes... extra) throws IOException {
    this.store = store;
    this.router = new Router(store, BASE_PATH);
    for (Supplier<Routes> group : ROUTES) {
      group.get().register(router, store);
    }
    for (Routes group : extra) {
      group.register(router, store);
    }
    InetAddress loopback = InetAddress.getByName("127.0.0.1");
    this.server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
    this.pool = Executors.newFixedThreadPool(8, r -> {
      Thread t = new Thread(r, "stub-server");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(pool);
    server.createContext("/", router);
    server.start();
    this.url = "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    router.setBaseUrl(url);
  }

  /** Starts on the port (0 = a free one) with the default data (see {@link Store#loadDefaultData}). */
  public static StubServer start(int port) {
    return start(port, Store.loadDefaultData());
  }

  /** Starts with the given data, plus optional extra endpoint groups. */
  public static StubServer start(int port, JsonObject data, Routes... extra) {
    try {
      return new StubServer(port, new Store(data), extra);
    } catch (IOException e) {
      throw new UncheckedIOException("cannot start the stub server on port " + port, e);
    }
  }

  /** The URL to type on the server screen, e.g. http://127.0.0.1:PORT/api (no trailing slash). */
  public String url() {
    return url;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** The server's state (accounts, sessions, workorders, wares, locks, files, logs). */
  public Store store() {
    return store;
  }

  public Router router() {
    return router;
  }

  /** Prints one line per request to standard output. */
  public StubServer logging(boolean on) {
    router.setLogging(on);
    return this;
  }

  public void stop() {
    server.stop(0);
    pool.shutdownNow();
  }

  public static void main(String[] args) {
    int port = 0;
    String dataFile = null;
    boolean adfs = false;
    boolean quiet = false;
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
        case "--data" -> dataFile = args[++i];
        case "--adfs" -> adfs = true;
        case "--quiet" -> quiet = true;
        case "-h", "--help" -> {
          System.out.println("usage: StubServer [PORT (0 = free)] [--data FILE] [--adfs] [--quiet]");
          return;
        }
        default -> port = Integer.parseInt(args[i]);
      }
    }
    JsonObject data = dataFile != null ? Store.loadData(Paths.get(dataFile)) : Store.loadDefaultData();
    StubServer s = start(port, data).logging(!quiet);
    s.store().setAdfsEnabled(adfs || s.store().adfsEnabled());
    System.out.println(s.url());
    System.out.println("[stub-server] type this URL on the app's server screen; users:");
    for (Store.Account a : s.store().accounts()) {
      System.out.println("[stub-server]   " + a.username() + " / " + a.password()
          + (a.usable() ? "" : "   (disabled: user_unusable)"));
    }
    if (s.store().adfsEnabled()) {
      System.out.println("[stub-server] single sign-on page: " + s.url() + "/" + s.store().adfsPage());
    }
  }
}
