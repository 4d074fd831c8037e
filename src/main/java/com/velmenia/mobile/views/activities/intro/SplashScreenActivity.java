/*
 * Shows a fullscreen splash and, after a short delay, moves on to the server screen. A launch
 * intent with an fCode extra stores that value in Utils and posts a DESTROY event, so a running
 * ServerActivity closes before the flow opens it again.
 */
package com.velmenia.mobile.views.activities.intro;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velmenia.mobile.R;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds, the unit postDelayed expects.
     */
    private final int SPLASH_DELAY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("fCode") ){
                Utils.fCodeFromNotification = extras.getString("fCode");
                EventBus.getDefault().post(new MessageEvent(MessageEventType.DESTROY));
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The Handler uses the looper of the thread running onCreate, so the navigation runs on
        // the UI thread.
        new Handler().postDelayed(() -> {
            FlowUtils.fromSplashScreenToServer(this);
        }, SPLASH_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
