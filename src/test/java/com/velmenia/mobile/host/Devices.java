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
        // the phone has an NFC reader (android.nfc.NfcAdapter answers; tags come through nfc())
        shadowOf(phone.app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        // the speaker plays any sound the app gives it (a short one, ready at once)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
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
            case "nfc": {
                String[] tag = arg.split("\\s+", 2);
                nfc(tag[0], tag.length > 1 ? tag[1] : null);
                return true;
            }
            case "rfid":
                rfid(arg.split("\\s+"));
                return true;
            case "model":
                model(arg);
                return true;
            case "camera":
                camera(new File(arg));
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
            case "permissions":
                permissions(!arg.equals("deny"));
                return true;
            case "gps": {
                String[] fix = arg.split("\\s+");
                gps(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
                return true;
            }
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
     * A code in front of the scanner: the scanner screen that is open reads it; else a camera
     * scanner view decoding on the screen (zxing's BarcodeView) reads it; else the Alien
     * handheld's built-in reader gets it.
     */
    public void scan(String code) {
        com.journeyapps.barcodescanner.BarcodeView camera = phone.top() == null || phone.top() instanceof BarcodeScanner
                ? null : decodingBarcodeView(phone.top().getWindow().getDecorView());
        if (phone.top() instanceof BarcodeScanner) {
            ((BarcodeScanner) phone.top()).onCodeRead(code, false);
        } else if (camera != null) {
            // the view's decoder found the code in a camera frame: its result goes to the view
            android.os.Handler results = org.robolectric.util.ReflectionHelpers.getField(camera, "resultHandler");
            com.google.zxing.Result read = new com.google.zxing.Result(code, null, null, com.google.zxing.BarcodeFormat.QR_CODE);
            android.os.Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                    new com.journeyapps.barcodescanner.BarcodeResult(read, null)).sendToTarget();
        } else {
            com.alien.barcode.BarcodeReader.deliverScan(code);
        }
        phone.settle(0);
    }

    /** A zxing camera view shown under that view whose decoder runs, or null. */
    private static com.journeyapps.barcodescanner.BarcodeView decodingBarcodeView(android.view.View view) {
        if (view instanceof com.journeyapps.barcodescanner.BarcodeView && view.isShown()
                && !"NONE".equals(String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(view, "decodeMode")))) {
            return (com.journeyapps.barcodescanner.BarcodeView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.journeyapps.barcodescanner.BarcodeView found = decodingBarcodeView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An NFC tag held to the phone: its id in hex and, for a tag that holds an NDEF message, the
     * text of its one record (MIME text/plain). As the system's foreground dispatch does, the
     * screen on top that asked for tags (NfcAdapter.enableForegroundDispatch) gets it as a new
     * intent: ACTION_NDEF_DISCOVERED for a message when the screen gave intent filters, else
     * ACTION_TAG_DISCOVERED (the message, if any, in EXTRA_NDEF_MESSAGES); EXTRA_ID carries the id.
     */
    public void nfc(String hexId, String text) {
        android.nfc.NfcAdapter adapter = android.nfc.NfcAdapter.getDefaultAdapter(phone.app());
        Phone.Entry top = phone.stack().isEmpty() ? null : phone.stack().get(phone.stack().size() - 1);
        if (adapter == null || top == null || shadowOf(adapter).getEnabledActivity() != top.activity()
                || !((androidx.lifecycle.LifecycleOwner) top.activity()).getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
            throw new IllegalStateException("no screen on top reads NFC tags");
        }
        byte[] id = new java.math.BigInteger("10" + hexId, 16).toByteArray();
        id = java.util.Arrays.copyOfRange(id, 1, id.length);
        Intent intent = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent());
        intent.putExtra(android.nfc.NfcAdapter.EXTRA_ID, id);
        if (text != null) {
            android.nfc.NdefMessage message = new android.nfc.NdefMessage(android.nfc.NdefRecord.createMime("text/plain",
                    text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            intent.setAction(shadowOf(adapter).getFilters() != null ? android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED
                    : android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED);
            intent.putExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES, new android.os.Parcelable[]{message});
        } else {
            intent.setAction(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED);
        }
        top.controller.newIntent(intent);
        phone.settle(0);
    }

    /**
     * RFID tags brought into the Alien handheld's reader field, each EPC:RSSI (RSSI in dBm, -30
     * when left out): the running inventory reads them, or else the next one.
     */
    public void rfid(String... tags) {
        for (String tag : tags) {
            int colon = tag.lastIndexOf(':');
            String epc = colon < 0 ? tag : tag.substring(0, colon);
            double rssi = colon < 0 ? -30 : Double.parseDouble(tag.substring(colon + 1));
            com.alien.rfid.RFID.deliverTag(epc, rssi);
        }
        phone.settle(0);
    }

    /** The phone's model name (Build.MODEL); "ALR-H450" is the Alien handheld. */
    public void model(String name) {
        org.robolectric.shadows.ShadowBuild.setModel(name);
    }

    /** Puts the picture in that file in front of the phone's camera: the next picture taken shows it. */
    public void camera(File image) throws java.io.IOException {
        PhoneCamera.show(image);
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

    /**
     * The user answers the system's permission dialog: "permissions allow" grants what the app
     * asked for in its latest request, "permissions deny" refuses it.
     */
    public void permissions(boolean allow) {
        Intent request = null;
        for (int i = phone.external.size() - 1; i >= 0 && request == null; i--) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(phone.external.get(i).getAction())) {
                request = phone.external.get(i);
            }
        }
        String[] names = request == null ? null : request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (names == null) {
            throw new IllegalStateException("no permission dialog on the screen");
        }
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(phone.app()).grantPermissions(names);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        if (!phone.answerExternal(android.app.Activity.RESULT_OK, answer)) {
            throw new IllegalStateException("no screen waits for the permission answer");
        }
    }

    /**
     * A GPS fix at that latitude and longitude: the GPS provider is on and Android's
     * LocationManager reports the fix (its last known location, and to the app's listeners).
     */
    public void gps(double latitude, double longitude) {
        android.location.LocationManager manager = (android.location.LocationManager) phone.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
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
