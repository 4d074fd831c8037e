package com.velmenia.mobile.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.FirebaseContract;
import com.velmenia.mobile.network.calls.ApiFirebase;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.intro.SplashScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for firebase messaging service.
 *
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService implements FirebaseContract {

    /**
     * The fields of the message being handled; onMessageReceived resets them for each message.
     */
    String fCode = null,title=null,body=null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FirebaseMessaging", "From: " + remoteMessage.getFrom());
        fCode = null; title = null; body = null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessaging", "Message data payload: " + remoteMessage.getData());
            // The data payload is read first, so a notification payload below overrides its title
            // and body.
            handleNow(remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessaging", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        // A notification is shown only when both a title and a body came from one of the two
        // payloads.
        if(title!=null && body!=null) {
            sendNotification(title, body, fCode);
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d("FirebaseMessaging", "Refreshed token: " + s);

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(s);
    }

    /**
     * Reads fCode, title and body from the message data payload.
     */
    private void handleNow(RemoteMessage payload){
        // Data payload values are all strings, so getString cannot fail on type here.
        JSONObject data = new JSONObject(payload.getData());
        try {
            if(data.has("fCode")){
                fCode = data.getString("fCode");
            }
            if(data.has("title")){
                title = data.getString("title");
            }
            if(data.has("body")){
                body = data.getString("body");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationToServer(String token) {
        // The token is stored before the login check, so it is kept even when no subscribe call is
        // made.
        Utils.fcmToken = token;
        if(token != null && Session.isUserLoggedIn())
            ApiFirebase.subscribe(this,Session.getAccessToken(),token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody FCM message body received.
     * @param fCode FCM message flash code received.
     */
    private void sendNotification(String messageTitle, String messageBody,String fCode) {
        if(messageTitle == null){
            messageTitle = getString(R.string.app_name);
        }
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // Clearing the task makes the tap always start from the splash screen instead of resuming
        // an existing stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(fCode!=null){
            intent.putExtra("fCode",fCode);
        }
        PendingIntent pendingIntent = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE exists from API 23 and is required from API 31. Request code 0
                // with FLAG_ONE_SHOT means the intent can be fired only once; FLAG_CANCEL_CURRENT
                // replaces a still pending one, so the tap opens this message's fCode.
                pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            }
        }  catch (Exception e){

        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "velmenia_channel_notifications")
                        .setSmallIcon(R.mipmap.ic_launcher_notification)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setColor(getResources().getColor(R.color.primary))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);
        try {
            notificationBuilder.setContentIntent(pendingIntent);
        } catch (Exception ex){

        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID must match the one given to the builder. Re-creating an existing
            // channel does nothing.
            NotificationChannel channel = new NotificationChannel("velmenia_channel_notifications",
                    "velmenia_channel_notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onSuccessSubscribe(Object result) {
        Log.d("FirebaseMessaging", "onSuccessSubscribe: "+result);
    }

    @Override
    public void onFailureSubscribe(FailureResult failureResult) {
        Log.d("FirebaseMessaging", "onFailureSubscribe: "+failureResult);
    }

    @Override
    public void onError(Throwable error) {
        Log.d("FirebaseMessaging", "onFailureSubscribe: "+error);
    }

    @Override
    public void onSuccessUnsubscribe(Object result) {
        
    }

    @Override
    public void onFailureUnsubscribe(FailureResult failureUnsubscribeResult) {
        
    }
}
