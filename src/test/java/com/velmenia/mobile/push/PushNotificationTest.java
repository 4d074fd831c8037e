/*
 * Sends push messages and tokens through the devices helper and reads what the app posts through
 * Robolectric's shadow of the notification manager. Tapping a notification must open the workorder
 * form, and the server must record a lock on that workorder for the account that opened it. The
 * token test goes through two sign-in and sign-out rounds and checks the server's token table
 * after each step. A token is expected to be held only while a session is open.
 */
package com.velmenia.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.intro.LoginActivity;

import org.junit.Test;

import java.util.List;

/** A push message opens its workorder; the push token follows the session. */
public class PushNotificationTest extends AppTest {

    @Test
    public void tappingThePushedWorkorderOpensItsForm() {
        signIn("alice", "alice123");
        // The message is key=value pairs; fCode WO-110 names the workorder that the server later
        // looks up as lock 110.
        devices.push("fCode=WO-110 title=\"Workorder assigned\" body=\"Pump P-01 leaking\"");

        Notification shown = latest();
        assertEquals("Workorder assigned", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pump P-01 leaking", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Opening the notification must bring up the form showing the pushed body text, allowing
        // up to 40 s for the form to appear.
        devices.notification();
        phone.waitForActivity(WorkorderForm.class, 40000);
        assertTrue(phone.waitFor(() -> phone.screen().contains("Pump P-01 leaking"), 10000));
        // The lock owner is compared with the account code the server gave the signed-in user.
        assertEquals(server.store().accountByName("alice").code, server.store().workorders().lockOf(110).user);
    }

    @Test
    public void aLaterMessageOpensItsOwnWorkorder() {
        signIn("alice", "alice123");
        devices.push("fCode=WO-110 title=\"Workorder assigned\" body=\"Pump P-01 leaking\"");
        devices.push("fCode=WO-112 title=\"Workorder assigned\" body=\"Chiller alarm\"");

        // With two messages posted, opening the notification must lead to the later one, WO-112.
        devices.notification();
        phone.waitForActivity(WorkorderForm.class, 40000);
        assertTrue(phone.waitFor(() -> phone.screen().contains("Chiller alarm"), 10000));
        // No lock exists on 110, so the earlier message's workorder was never opened.
        assertNull(server.store().workorders().lockOf(110));
    }

    @Test
    public void aMessageWithoutCodeCarriesNoneFromTheMessageBefore() {
        devices.push("fCode=WO-110 title=\"Workorder assigned\" body=\"Pump P-01 leaking\"");
        devices.push("gcm.n.title=\"Shift change\" gcm.n.body=\"Briefing at 14:00\"");

        Notification shown = latest();
        assertEquals("Shift change", shown.extras.getString(Notification.EXTRA_TITLE));
        // Reads the intent wrapped in the notification's PendingIntent, so its extras can be
        // checked without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The second message has no fCode, so its tap intent must not carry one over from the
        // message before.
        assertFalse(tap.hasExtra("fCode"));
    }

    @Test
    public void theTokenIsSubscribedWhileSignedInAndDroppedAtSignOut() {
        chooseServer();
        devices.token("token-before-sign-in");
        phone.waitMs(500);
        // Only a server is chosen, with no session yet, so after 500 ms the token must still be
        // unknown to the server.
        assertTrue(server.store().pushTokens().isEmpty());

        // each sign-in subscribes the token Firebase gave before it, with that user's session
        for (String user : new String[]{"alice", "bruno"}) {
            int code = server.store().accountByName(user).code;
            phone.type("emailTextView", user);
            phone.type("passwordTextView", user + "123");
            phone.tap("submitBtn");
            phone.waitForActivity(com.velmenia.mobile.views.activities.main.MainActivity.class, 30000);
            // Each sign-in must map the earlier token to that user's account code.
            assertTrue(phone.waitFor(() -> Integer.valueOf(code).equals(server.store().pushTokens().get("token-before-sign-in")), 10000));
            devices.push("fCode=WO-110 title=\"Workorder assigned\" body=\"Pump P-01 leaking\"");
            // A push arriving while signed in is still shown.
            assertEquals("Workorder assigned", latest().extras.getString(Notification.EXTRA_TITLE));

            phone.menu("nav_logout");
            phone.waitForActivity(LoginActivity.class, 20000);
            assertTrue(phone.waitFor(() -> server.store().pushTokens().isEmpty(), 10000));
            // Signing out removes both the token and the session on the server before the next
            // round.
            assertEquals(0, server.store().sessionCount());
        }

        // a token handed over while signed in is subscribed at once
        phone.type("emailTextView", "alice");
        phone.type("passwordTextView", "alice123");
        phone.tap("submitBtn");
        phone.waitForActivity(com.velmenia.mobile.views.activities.main.MainActivity.class, 30000);
        devices.token("token-1");
        int alice = server.store().accountByName("alice").code;
        // A token given after sign-in is mapped to the current account without a new sign-in.
        assertTrue(phone.waitFor(() -> Integer.valueOf(alice).equals(server.store().pushTokens().get("token-1")), 10000));
    }

    /**
     * Returns the most recently posted notification and fails when none is showing. It also
     * requires a contentIntent, which the tests open or inspect.
     */
    private Notification latest() {
        NotificationManager manager = (NotificationManager) phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertFalse("no notification is showing", all.isEmpty());
        Notification last = all.get(all.size() - 1);
        assertNotNull(last.contentIntent);
        return last;
    }
}
