/*
 * Checks that once the user chooses a server, the Crashlytics custom key "server" holds that
 * server's URL.
 */
package com.velmenia.mobile.crash;

import static org.junit.Assert.assertEquals;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velmenia.mobile.AppTest;

import org.junit.Test;

/** Crash reports name the server the user chose. */
public class CrashReportKeyTest extends AppTest {

    @Test
    public void choosingTheServerTagsCrashReportsWithIt() {
        chooseServer();
        assertEquals(server.url(), FirebaseCrashlytics.getInstance().getCustomKeys().get("server"));
    }
}
