package com.velmenia.mobile.views.activities.intro;

import static org.junit.Assert.assertTrue;

import com.velmenia.mobile.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app starts at the splash screen and, for a new user, reaches the server screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest {

    @Test
    public void splashLeadsToTheServerScreen() {
        Phone phone = new Phone();
        assertTrue(phone.launch() instanceof SplashScreenActivity);
        phone.waitForActivity(ServerActivity.class, 5000);
        assertTrue(phone.has("serverURLTextView"));
        assertTrue(phone.has("submitBtn"));
        assertTrue(phone.has("qrBtn"));
    }
}
