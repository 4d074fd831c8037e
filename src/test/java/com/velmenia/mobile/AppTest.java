package com.velmenia.mobile;

import com.velmenia.mobile.host.Devices;
import com.velmenia.mobile.host.Phone;
import com.velmenia.mobile.views.activities.intro.LoginActivity;
import com.velmenia.mobile.views.activities.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Base of the tests that run the app as a user would: the stub server in-process on a free
 * 127.0.0.1 port, the phone that hosts the app, and the steps every job starts with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTest {

    protected StubServer server;
    protected Phone phone;
    protected Devices devices;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        server.logging(false);
        // a freshly installed app: the local store (in memory for the whole JVM) starts empty
        com.velmenia.mobile.controller.ApplicationController.deleteAllRealmObjects();
        phone = new Phone();
        devices = new Devices(phone);
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots in a static map: each test's app has a new cache folder. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        phone.closeAll();
        server.stop();
    }

    /** Launches the app and types the server's URL on the server screen. */
    protected LoginActivity chooseServer() {
        phone.launch();
        // the splash screen's delay runs on the looper's clock, which a loaded machine advances slowly
        phone.waitFor(() -> phone.has("serverURLTextView"), 10000);
        phone.type("serverURLTextView", server.url());
        phone.tap("submitBtn");
        return phone.waitForActivity(LoginActivity.class, 10000);
    }

    /** From the launcher to the main screen, signed in as that user. */
    protected MainActivity signIn(String user, String password) {
        chooseServer();
        phone.type("emailTextView", user);
        phone.type("passwordTextView", password);
        phone.tap("submitBtn");
        return phone.waitForActivity(MainActivity.class, 30000);
    }
}
