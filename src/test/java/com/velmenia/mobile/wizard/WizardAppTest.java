package com.velmenia.mobile.wizard;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.views.adapters.WizardTile;

/**
 * What the wizard tests share: a tap on a tile as a user makes it (on the tile's button, which
 * covers the tile), after the second that the wizard screens wait between two taps.
 */
abstract class WizardAppTest extends AppTest {

    /** Waits for the tile with that title and taps it. */
    protected void tapTile(String title) {
        if (!phone.waitFor(() -> tile(title) != null, 10000)) {
            throw new AssertionError("no tile '" + title + "'\n" + phone.screen());
        }
        // the tile screens drop taps that come within a second (of the looper's clock) of the last one
        long shown = SystemClock.elapsedRealtime();
        while (SystemClock.elapsedRealtime() - shown < 1100) {
            phone.waitMs(100);
        }
        tile(title).getTileBtn().performClick();
        phone.settle(0);
    }

    /** The shown tile with that title on the top screen, or null. */
    protected WizardTile tile(String title) {
        if (!phone.has("flowLayout")) {
            return null;
        }
        ViewGroup tiles = (ViewGroup) phone.find("flowLayout");
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View each = tiles.getChildAt(i);
            if (each instanceof WizardTile && each.isShown()
                    && title.contentEquals(((WizardTile) each).getTileTitle().getText())) {
                return (WizardTile) each;
            }
        }
        return null;
    }

    /** The text of the breadcrumb line on the screen. */
    protected String breadcrumb() {
        return String.valueOf(((android.widget.TextView) phone.find("breadcrumb")).getText());
    }
}
