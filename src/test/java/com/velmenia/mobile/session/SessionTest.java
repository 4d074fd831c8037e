/*
 * Runs each session path against the stub server and checks three places: Session's static state,
 * the server store's sessions, tokens and accounts, and the top screen. appProcessEnds clears
 * Session's in-memory user and modules, so the next launch must rebuild them from storage or from
 * the server, as after a process restart. statusWith asks the server directly whether a token is
 * still accepted, without going through the app.
 */
package com.velmenia.mobile.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.views.activities.intro.LoginActivity;
import com.velmenia.mobile.views.activities.intro.ResetPasswordActivity;
import com.velmenia.mobile.views.activities.intro.ServerActivity;
import com.velmenia.mobile.views.activities.main.MainActivity;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

/** The session jobs: reset password, sign out, resume, 401, single sign-on, profile. */
public class SessionTest extends AppTest {

    /** What the server answers a call made with that token (200, or 401 once it is signed out). */
    private int statusWith(String token) throws Exception {
        // Calls a token-guarded endpoint directly with the token header; getResponseCode returns a
        // 401 as a code instead of throwing.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/mobile/sessions/wfgroups").openConnection();
        c.setRequestProperty("VELMENIA-TOKEN", token);
        c.setRequestProperty("VELMENIA-VERSION", "2.0.0");
        try {
            return c.getResponseCode();
        } finally {
            // Disconnects in finally so the connection is released even when reading the status
            // throws.
            c.disconnect();
        }
    }

    /** The phone drops the app's process: only what it stored (preferences, local database) stays. */
    private void appProcessEnds() {
        phone.closeAll();
        Session.setCurrentUser(null);
        // Only in-memory state is cleared; stored preferences and the database stay, so the stored
        // token survives to the next launch.
        Session.setActiveModules(new java.util.ArrayList<>());
    }

    @Test
    public void resetPasswordRecordsTheRecoveryAndGoesBackToLogin() {
        chooseServer();
        phone.tap("lostYourPasswordBtn");
        phone.waitForActivity(ResetPasswordActivity.class, 5000);
        phone.type("emailTextView", "alice@example.com");
        phone.type("usernameTextView", "alice");
        phone.tap("submitBtn");
        phone.waitForActivity(LoginActivity.class, 10000);
        assertTrue(phone.toasts().toString(), phone.toasts().contains("We sent you an e-mail to reset your password"));
        assertEquals(1, server.store().recoveries().size());
        // Exactly one recovery is recorded, carrying the user name typed on the form.
        assertEquals("alice", server.store().recoveries().get(0).get("fc_usr_usn").getAsString());
    }

    @Test
    public void resetPasswordWithAnUnknownMailIsRefused() {
        chooseServer();
        phone.tap("lostYourPasswordBtn");
        phone.waitForActivity(ResetPasswordActivity.class, 5000);
        phone.type("emailTextView", "nobody@example.com");
        phone.tap("submitBtn");
        assertTrue(phone.waitFor(() -> phone.toasts().contains("No user matches this e-mail and user name"), 10000));
        assertTrue(phone.top() instanceof ResetPasswordActivity);
        // Only an e-mail is typed and it matches no account, so the screen stays and no recovery
        // is recorded.
        assertTrue(server.store().recoveries().isEmpty());
    }

    @Test
    public void signOutFromTheDrawerEndsTheSessionOnTheServer() throws Exception {
        signIn("alice", "alice123");
        String token = Session.getAccessToken();
        assertEquals(200, statusWith(token));
        devices.token("fcm-alice");
        assertTrue(phone.waitFor(() -> server.store().pushTokens().containsKey("fcm-alice"), 5000));
        phone.menu("nav_logout");
        phone.waitForActivity(LoginActivity.class, 10000);
        // After sign-out the stored token is an empty string, and the server answers the old token
        // with 401.
        assertEquals("", Session.getAccessToken());
        assertTrue(phone.has("passwordTextView"));
        assertEquals(0, server.store().sessionCount());
        assertEquals(401, statusWith(token));
        assertTrue(server.store().pushTokens().isEmpty());
    }

    @Test
    public void storedTokenResumesTheSessionOnline() {
        signIn("alice", "alice123");
        String token = Session.getAccessToken();
        // Changes the account on the server so the next launch can show whether the user was
        // fetched again rather than read from storage.
        server.store().account(1).user.addProperty("fc_usr_firstname", "Alicia");
        appProcessEnds();
        phone.launch();
        phone.waitForActivity(MainActivity.class, 30000);
        // the stored token was used again (no new sign-in) and the user was read back from the server
        assertEquals(token, Session.getAccessToken());
        // One session on the server means the launch reused the stored token instead of signing in
        // again.
        assertEquals(1, server.store().sessionCount());
        assertEquals("Alicia", Session.getCurrentUser().get("fc_usr_firstname"));
    }

    @Test
    public void storedTokenRefusedAtStartShowsTheSignInForm() {
        signIn("alice", "alice123");
        server.store().closeSession(Session.getAccessToken()); // the session ended while the app was away
        appProcessEnds();
        phone.launch();
        phone.waitForActivity(LoginActivity.class, 10000);
        assertTrue(phone.waitFor(() -> phone.toasts().contains("Your session has expired, please sign in again"), 10000));
        // The splash overlay must be gone as well, so the sign-in form is usable and not just
        // present underneath it.
        assertTrue(phone.waitFor(() -> !phone.has("splashLayoutHover"), 5000));
        assertEquals("", Session.getAccessToken());
        assertTrue(phone.has("passwordTextView"));
    }

    @Test
    public void storedTokenOpensTheMainScreenOffline() {
        signIn("alice", "alice123");
        String token = Session.getAccessToken();
        appProcessEnds();
        // With the network off, the launch must reach the main screen from the stored token and
        // user alone.
        devices.network(false);
        phone.launch();
        phone.waitForActivity(MainActivity.class, 10000);
        assertEquals(token, Session.getAccessToken());
        assertNotNull(Session.getCurrentUser());
        assertEquals("alice", Session.getCurrentUser().get("fc_usr_usn"));
        assertTrue(phone.has("drawer_layout"));
    }

    @Test
    public void refusedTokenShowsTheMessageAndGoesBackToLogin() {
        signIn("alice", "alice123");
        server.store().closeSession(Session.getAccessToken()); // the server ends the session
        // Pull to refresh makes a server call, which is refused with the closed token and sends
        // the app back to login.
        phone.pull("swipeRefreshLayout");
        phone.waitForActivity(LoginActivity.class, 10000);
        assertTrue(phone.toasts().toString(), phone.toasts().contains("Your session has expired, please sign in again"));
        assertEquals("", Session.getAccessToken());
        assertTrue(phone.has("passwordTextView"));
    }

    @Test
    public void singleSignOnSignsInFromTheAppLinkAndSignsOutToTheServerScreen() {
        // With ADFS on, submitting the server opens a browser on the server's /sso page with
        // device=android instead of showing the login form.
        server.store().setAdfsEnabled(true);
        phone.launch();
        phone.waitForActivity(ServerActivity.class, 5000);
        phone.type("serverURLTextView", server.url());
        phone.tap("submitBtn");
        // phone.external collects the intents the app sends outside itself; the last one is the
        // browser request.
        assertTrue(phone.waitFor(() -> !phone.external.isEmpty(), 10000));
        Intent browser = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "/sso?device=android", String.valueOf(browser.getData()));

        // the user signs in on the server's page, which hands back the app link
        String link = server.store().adfsAppLink(server.store().issueAdfsTicket(server.store().accountByName("bruno")));
        devices.link(link);
        phone.waitForActivity(MainActivity.class, 30000);
        assertTrue(Session.getADFSLogin());
        // The app's token must be the one the server issued for the ADFS ticket, and the session
        // is flagged as an ADFS login.
        assertTrue(server.store().isAdfsSession(Session.getAccessToken()));
        assertEquals("bruno", Session.getCurrentUser().get("fc_usr_usn"));

        phone.menu("nav_logout");
        // Signing out of an ADFS session returns to the server screen instead of login, closes the
        // server session and clears the flag.
        phone.waitForActivity(ServerActivity.class, 10000);
        assertEquals(0, server.store().sessionCount());
        assertFalse(Session.getADFSLogin());
    }

    @Test
    public void savedProfileComesBackChanged() {
        signIn("alice", "alice123");
        phone.menu("Profile");
        phone.waitFor(() -> phone.has("rvProfile"), 5000);
        // The last-name field is found by its current text and overwritten.
        phone.type("Martin", "Martini");
        phone.menu("icSaveProfile");
        assertTrue(phone.waitFor(() -> phone.toasts().contains("Profile saved"), 10000));
        // Account 1 is the signed-in account; the server must hold the new last name after the
        // save.
        assertEquals("Martini", server.store().account(1).user.get("fc_usr_lastname").getAsString());
        // the profile shows the user read back from the server
        assertTrue(phone.waitFor(() -> "Martini".equals(String.valueOf(Session.getCurrentUser().get("fc_usr_lastname"))), 10000));
        assertTrue(phone.waitFor(() -> phone.has("Martini"), 5000));
    }

    @Test
    public void profilePasswordsThatDoNotMatchAreRefused() {
        signIn("alice", "alice123");
        phone.menu("Profile");
        phone.waitFor(() -> phone.has("rvProfile"), 5000);
        phone.scroll("rvProfile");
        phone.type("New password", "secret1");
        phone.type("Repeat password", "secret2");
        phone.menu("icSaveProfile");
        // Mismatched passwords are refused with a toast, and the check runs before anything is
        // sent.
        assertTrue(phone.waitFor(() -> phone.toasts().contains("Passwords dot not match"), 5000));
        phone.waitMs(500);
        // After a short wait the server still holds the old password and the main screen stays on
        // top.
        assertEquals("alice123", server.store().account(1).password());
        assertTrue(phone.top() instanceof MainActivity);
    }
}
