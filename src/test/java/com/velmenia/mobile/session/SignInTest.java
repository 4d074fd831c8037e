/*
 * Checks sign-in against the stub server's accounts. A valid account reaches the main screen with
 * its list and drawer and opens exactly one server session. A wrong password or a disabled account
 * keeps the login screen, shows the server's own message as a toast and opens no session.
 */
package com.velmenia.mobile.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.views.activities.intro.LoginActivity;
import com.velmenia.mobile.views.activities.main.MainActivity;

import org.junit.Test;

/** Choosing the server and signing in. */
public class SignInTest extends AppTest {

    @Test
    public void signInLandsOnTheMainScreenWithTheWorkorders() {
        MainActivity main = signIn("alice", "alice123");
        // Polls up to 10 s for the main list view, because the main screen fills it only after the
        // sign-in reply is handled.
        assertTrue(phone.waitFor(() -> phone.has("rvAll"), 10000));
        assertTrue(phone.has("drawer_layout"));
        // The session count is read from the server's store, so this proves the server accepted
        // the sign-in, not only that the screen changed.
        assertEquals(1, server.store().sessionCount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() {
        chooseServer();
        phone.type("emailTextView", "alice");
        phone.type("passwordTextView", "wrong");
        phone.tap("submitBtn");
        // Staying on the login screen cannot be polled for, so the test waits a fixed 3 s for the
        // reply before checking.
        phone.waitMs(3000);
        assertTrue(phone.top() instanceof LoginActivity);
        // The toast list is the failure message, so a missing or different text shows what was
        // actually toasted.
        assertTrue(phone.toasts().toString(), phone.toasts().contains("Wrong user name or password"));
        assertEquals(0, server.store().sessionCount());
    }

    @Test
    public void aDisabledUserIsRefusedWithTheServersMessage() {
        chooseServer();
        phone.type("emailTextView", "carla");
        phone.type("passwordTextView", "carla123");
        phone.tap("submitBtn");
        // Polling for the toast also confirms the reply has arrived before the screen and session
        // checks run.
        assertTrue(phone.waitFor(() -> phone.toasts().contains("This account is disabled"), 10000));
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals(0, server.store().sessionCount());
    }
}
