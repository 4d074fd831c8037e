package com.velmenia.mobile.census;

import com.velmenia.mobile.views.activities.form.WareCensusActivity;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

public class WareCensusTest extends ListTest {

    @Test
    public void explore() {
        signIn("alice", "alice123");
        phone.menu("Assets");
        waitForList("rvAll", 9, "Pump P-01");
        phone.swipeAction("Pump P-01", "census");
        phone.waitForActivity(WareCensusActivity.class, 10000);
        phone.waitMs(2000);
        System.out.println(phone.screen());
        System.out.println(phone.toasts());
    }
}
