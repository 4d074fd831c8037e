package com.velmenia.mobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.velmenia.mobile.services.MyFirebaseMessagingService;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The devices and services that aren't here, as the start's host feeds them to the app's own code:
 * app links from the browser, files and pictures to pick, and (filled in by the areas that use
 * them) scanned codes, NFC tags, RFID tags, GPS fixes and push messages.
 */
public class Devices {

    private final Phone phone;
    private MyFirebaseMessagingService messaging;

    public Devices(Phone phone) {
        this.phone = phone;
    }

    /** Runs one device command; answers false when the verb is not a device's. */
    public boolean command(String verb, String arg) throws Exception {
        switch (verb) {
            case "link":
                link(arg);
                return true;
            case "pick":
                pick(new File(arg));
                return true;
            case "scan":
                scan(arg);
                return true;
            case "network":
                network(!arg.equals("off"));
                return true;
            case "push":
                push(arg);
                return true;
            case "token":
                token(arg);
                return true;
            case "notification":
                notification();
                return true;
            default:
                return false;
        }
    }

    /** An app link opened in the browser comes back into the app. */
    public void link(String url) {
        phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** The system picker (or camera app) answers the app's latest request with that file. */
    public void pick(File file) {
        if (!file.isFile()) {
            throw new IllegalArgumentException("no file " + file);
        }
        if (!phone.answerExternal(android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)))) {
            throw new IllegalStateException("nothing on the screen waits for a file");
        }
    }

    /**
     * A code in front of the scanner: the scanner screen that is open reads it; with none open,
     * the Alien handheld's built-in reader gets it.
     */
    public void scan(String code) {
        if (phone.top() instanceof BarcodeScanner) {
            ((BarcodeScanner) phone.top()).onCodeRead(code, false);
        } else {
            com.alien.barcode.BarcodeReader.deliverScan(code);
        }
        phone.settle(0);
    }

    /**
     * The phone's network goes away ("network off") or comes back ("network on"); the system
     * tells the app with its connectivity broadcast.
     */
    public void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(manager).setActiveNetworkInfo(info);
        shadowOf(manager).setDefaultNetworkActive(on);
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (!on) {
            broadcast.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        }
        phone.app().sendBroadcast(broadcast);
        phone.settle(0);
    }

    /** The app's messaging service, created once and kept running, as the platform keeps it. */
    private MyFirebaseMessagingService messaging() {
        if (messaging == null) {
            messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        }
        return messaging;
    }

    /**
     * A push message from Firebase Cloud Messaging, as key=value pairs (value in "..." when it has
     * spaces): data keys (fCode, title, body) as they are; a notification payload with the
     * platform's keys gcm.n.title and gcm.n.body. "from" defaults to the app's sender.
     */
    public void push(String pairs) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("from", "velmenia");
        Matcher m = Pattern.compile("([^\\s=]+)=(\"([^\"]*)\"|\\S*)").matcher(pairs);
        Map<String, String> values = new LinkedHashMap<>();
        while (m.find()) {
            values.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        }
        for (Map.Entry<String, String> e : values.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
            if (e.getKey().startsWith("gcm.n.") && !values.containsKey("gcm.n.e")) {
                bundle.putString("gcm.n.e", "1");
            }
        }
        messaging().onMessageReceived(new RemoteMessage(bundle));
        phone.settle(0);
        android.app.NotificationManager manager = (android.app.NotificationManager) phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification shown : shadowOf(manager).getActiveNotifications()) {
            android.os.Bundle extras = shown.getNotification().extras;
            System.out.println("[phone] notification: " + extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " - " + extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
    }

    /** Firebase hands the app a new registration token. */
    public void token(String token) {
        messaging().onNewToken(token);
        phone.settle(0);
    }

    /**
     * A tap on the latest notification: the system drops it (auto-cancel), fires its intent (a
     * one-shot intent only once) and starts the activity it names.
     */
    public void notification() {
        android.app.NotificationManager manager = (android.app.NotificationManager) phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        android.service.notification.StatusBarNotification latest = null;
        for (android.service.notification.StatusBarNotification each : shadowOf(manager).getActiveNotifications()) {
            if (latest == null || each.getNotification().when >= latest.getNotification().when) {
                latest = each;
            }
        }
        if (latest == null || latest.getNotification().contentIntent == null) {
            throw new IllegalStateException("no notification to tap");
        }
        android.app.PendingIntent tap = latest.getNotification().contentIntent;
        if (shadowOf(tap).isCanceled()) {
            throw new IllegalStateException("the notification's intent was already used");
        }
        Intent intent = new Intent(shadowOf(tap).getSavedIntent());
        if ((latest.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(latest.getTag(), latest.getId());
        }
        if ((shadowOf(tap).getFlags() & android.app.PendingIntent.FLAG_ONE_SHOT) != 0) {
            tap.cancel();
        }
        phone.start(intent);
    }
}
