package com.velmenia.mobile.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.views.activities.intro.SplashScreenActivity;

import java.io.File;
import java.util.UUID;

public class DeviceUtils {

    public static String ALIEN_H_450_MODEL = "ALR-H450";

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isApi16() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /**
     * @param ctx          Context
     * @param name         Resource Name
     * @return Resource text as String, or an empty string if not found
     */

    public static String getStringResourceByName(Context ctx, String name) {

        // An empty or null name gives "". An unknown name makes getIdentifier return 0, getString
        // then throws, and the catch also returns "".
        String result = null;
        if (name != null && !name.equals("")) {
            try {
                String package_name = ctx.getPackageName();

                int resId = ctx.getResources().getIdentifier(name, "string", package_name);

                result = ctx.getResources().getString(resId);

            } catch (Exception e) {
                Log.d("VELMENIA", e.getMessage() + "\n" + "string with name -" + name + "- not found");

                result = "";
            }
        } else {
            result = "";
        }
        return result;
    }


    /**
     * this method forces application to restart from 0
     *
     * @param context
     */
    public static void restartApp(Context context) {
        // Schedules the splash screen 100 ms ahead and then kills the process, so the launch
        // happens in a new process. FLAG_CANCEL_CURRENT replaces any earlier pending intent with
        // request code 123456.
        PendingIntent mStartActivity = PendingIntent.getActivity(context, 123456, new Intent(context, SplashScreenActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mStartActivity);
        System.exit(0);
    }

    /**
     * this method forces application to restart from 0
     *
     */
    public static void restartAppNotPendingIntent(Activity activity) {
        // Unlike restartApp, this keeps the process. It relaunches the package's launch activity
        // with CLEAR_TOP and finishes the caller.
        Intent mStartActivity = ApplicationController.getInstance().getApplicationContext().getPackageManager().getLaunchIntentForPackage(ApplicationController.getInstance().getApplicationContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(mStartActivity);
        activity.finish();
    }

    /**
     * this method hide keyboards from every screen on application
     *
     */
    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without a focused view holding a window token there is no keyboard to hide.
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
    }

    /**
     * returns if version of android is at least Kitkat
     *
     */
    public static boolean isKitkat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /**
     * returns if device is size xlarge or equivalent
     *
     */
    public static boolean isXLargeScreen(Context context) {
        // Size constants are ordered, so >= also covers any size above XLARGE.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    /**
     * Returns <cache>/temps/<current user's f_code>/<fileName>.png, creating both folders if
     * needed, so each field bind has its own file.
     */
    public static String getImageSignatureFilePath(String fileName) {
        String r = "";
        // Creating temps folder in cache directory
        String tempsDir = ApplicationController.getInstance().getApplicationContext().getCacheDir() + "/temps/";
        File tempsFilesDir = new File(tempsDir);

        // create directory if it's necessary
        if (!tempsFilesDir.exists()) {
            tempsFilesDir.mkdirs();
        }

        // create username folder if it's necessary
        String usernameDirectory = tempsDir + Session.getCurrentUser().get("f_code");
        File usernameDir = new File(usernameDirectory);
        if (!usernameDir.exists()) {
            usernameDir.mkdirs();
        }

        File imageFile = new File(usernameDir.getAbsolutePath() + "/" + fileName + ".png");

        r = imageFile.getAbsolutePath();

        return r;
    }

    /**
     * Creates fileName as a directory under temps and returns that directory's path, not a file
     * path.
     */
    public static String getFileUploadTempFilePath(String fileName) {
        String r = "";
        // Creating temps folder in cache directory
        String tempsDir = ApplicationController.getInstance().getApplicationContext().getCacheDir() + "/temps/";
        File tempsFilesDir = new File(tempsDir);

        // create directory if it's necessary
        if (!tempsFilesDir.exists()) {
            tempsFilesDir.mkdirs();
        }

        String usernameDirectory = tempsDir  + "/" + fileName;
        File usernameDir = new File(usernameDirectory);
        if (!usernameDir.exists()) {
            usernameDir.mkdirs();
        }


        r = usernameDir.getAbsolutePath();

        return r;
    }



    public static String getWizardNewFileTempPath() {
        String defaultPath = "";
        // Creating temps folder in cache directory
        String DIR_SD = ApplicationController.getInstance().getApplicationContext().getCacheDir() + "/temps/";
        File fileRoot = new File(DIR_SD);
        // create temps directory if it's necessary
        if (!fileRoot.exists()) {
            fileRoot.mkdirs();
        }
        defaultPath = fileRoot.getAbsolutePath();
        // getAbsolutePath drops the trailing slash. Adding it back lets callers append a file name
        // directly.
        if(!defaultPath.endsWith("/")){
            defaultPath+="/";
        }
        return defaultPath;
    }

    public static String getUniqueDeviceId(Context context) {
        // A device without an ANDROID_ID (null) hashes the text "null".
        final String androidId = String.valueOf(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        // Only the 32-bit hash of ANDROID_ID feeds both halves. The same id always yields the same
        // UUID, and ids with equal hashes collide.
        UUID uuid = new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32) | androidId.hashCode());
        return uuid.toString();
    }

    /**
     * Plays the notification sound, vibrates for 500 ms and toasts. context must be an Activity
     * when qrCode or rfid is true, because of the casts. Sound errors are only logged, and
     * vibration still happens.
     */
    public static void playDiscoveredItemAndVibrate(Context context, boolean qrCode, boolean rfid) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        // when playing sound and is for another use we need to stop the previous sound
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            AssetFileDescriptor afd = context.getAssets().openFd("sound/notification.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        } catch (Exception e) {
            mediaPlayer.release();
            e.printStackTrace();
        }

        // get instance to vibrator
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // vibrate for 500 millis
        v.vibrate(500);

        if (qrCode) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, Language.getInstance().translate("census.FOUND_QRCODE_ITEM"), Toast.LENGTH_SHORT).show());
        }

        if (rfid) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, Language.getInstance().translate("census.FOUND_RFID_ITEM"), Toast.LENGTH_SHORT).show());
        }
    }



    public static boolean isAlienH450Device() {
        // Exact, case-sensitive match on Build.MODEL.
        return Build.MODEL.equals(ALIEN_H_450_MODEL);
    }
}
