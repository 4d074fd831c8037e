/*
 * Starts the app on the server screen and drives each way of choosing a server. It checks the
 * screen the app ends on, the toasts it shows and what the stub server recorded. The QR path reads
 * a JSON payload carrying the server URL and a user name. The error paths check that an empty
 * field, a closed port, a wrong path or a stopped server each leave the user on the screen they
 * were on.
 */
package com.velmenia.mobile.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.views.activities.intro.LoginActivity;
import com.velmenia.mobile.views.activities.intro.ServerActivity;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;

import org.junit.Test;

import java.net.ServerSocket;

/** Choosing the server: the QR code, and the server and login screens' error paths. */
public class ServerChoiceTest extends AppTest {

    @Test
    public void qrCodeChoosesTheServerAndFillsTheUserName() {
        phone.launch();
        phone.waitForActivity(ServerActivity.class, 5000);
        phone.tap("qrBtn");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        // The scanned JSON uses url and usr keys; the URL becomes the session's API endpoint, and
        // the user name is prefilled on the login screen.
        devices.scan("{\"url\":\"" + server.url() + "\",\"usr\":\"bruno\"}");
        phone.waitForActivity(LoginActivity.class, 10000);
        assertEquals(server.url(), Session.getApiEndpoint());
        assertEquals("bruno", ((android.widget.TextView) phone.find("emailTextView")).getText().toString());
    }

    @Test
    public void emptyFieldsKeepTheUserOnTheScreen() {
        phone.launch();
        phone.waitForActivity(ServerActivity.class, 5000);
        phone.type("serverURLTextView", "");
        phone.tap("submitBtn");
        phone.waitMs(500);
        // An empty URL keeps the server screen on top after the half-second wait.
        assertTrue(phone.top() instanceof ServerActivity);

        phone.type("serverURLTextView", server.url());
        phone.tap("submitBtn");
        phone.waitForActivity(LoginActivity.class, 10000);
        phone.type("emailTextView", "alice");
        phone.type("passwordTextView", "");
        phone.tap("submitBtn");
        phone.waitMs(1000);
        assertTrue(phone.top() instanceof LoginActivity);
        // With an empty password, the login screen stays and no session is created on the server.
        assertEquals(0, server.store().sessionCount());
    }

    @Test
    public void unreachableServerShowsTheErrorAndStaysOnTheServerScreen() throws Exception {
        int port;
        // Port 0 asks the system for a free port, and the socket is closed right away, so nothing
        // listens there and the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        phone.launch();
        phone.waitForActivity(ServerActivity.class, 5000);
        phone.type("serverURLTextView", "http://127.0.0.1:" + port + "/api");
        phone.tap("submitBtn");
        assertTrue(phone.waitFor(() -> !phone.toasts().isEmpty(), 10000));
        // The last toast must name the host and port the app failed to reach.
        assertTrue(phone.toasts().toString(), phone.toasts().get(phone.toasts().size() - 1).contains("127.0.0.1:" + port));
        assertTrue(phone.top() instanceof ServerActivity);
    }

    @Test
    public void aServerUrlWithAWrongPathShowsTheServersMessage() {
        phone.launch();
        phone.waitForActivity(ServerActivity.class, 5000);
        // Replacing the /api path keeps the host but reaches a path the stub answers with Not
        // found, which the app shows as its toast.
        phone.type("serverURLTextView", server.url().replace("/api", "/wrong"));
        phone.tap("submitBtn");
        assertTrue(phone.waitFor(() -> phone.toasts().contains("Not found"), 10000));
        assertTrue(phone.top() instanceof ServerActivity);
    }

    @Test
    public void serverGoneAtSignInShowsTheErrorOnceAndStaysOnLogin() {
        chooseServer();
        // The server is stopped only after it has been chosen, so the failure happens at sign-in
        // rather than on the server screen.
        server.stop();
        phone.type("emailTextView", "alice");
        phone.type("passwordTextView", "alice123");
        phone.tap("submitBtn");
        assertTrue(phone.waitFor(() -> !phone.toasts().isEmpty(), 10000));
        assertTrue(phone.toasts().toString(), phone.toasts().get(0).contains("127.0.0.1:" + server.port()));
        // the failed call's sign-out fails too, and then the app stops trying
        phone.waitMs(1500);
        int shown = phone.toasts().size();
        phone.waitMs(1500);
        // The toast count taken after 1.5 s must be unchanged 1.5 s later, so the app does not
        // keep retrying.
        assertEquals(phone.toasts().toString(), shown, phone.toasts().size());
        assertTrue(phone.top() instanceof LoginActivity);
        assertTrue(phone.has("passwordTextView"));
    }
}
