/*
 * Handles incoming push-message intents on the IntentService worker thread. For a regular message
 * with extras, its "message" text is shown as a notification that opens RenreTixActivity. Every
 * intent, whatever its type, ends with completeWakefulIntent, so the receiver's wake lock is
 * always released.
 */
package com.renretix.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renretix.AppResources;
import com.renretix.RenreTixActivity;
import com.renretix.broadcastreceiver.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private NotificationManager notificationManager;

    @Override
    protected void onHandleIntent(Intent intent) {
        // Expects the intent to carry an extras bundle, since isEmpty is called on it directly.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);


        if (!extras.isEmpty()) {
            // Only regular messages are shown; send errors, deleted messages and other types are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                try {
                    Log.i("GCM Service", "Received: " + extras.toString());
                    // A missing "message" key gives null text. Any error here is printed and does
                    // not skip completeWakefulIntent.
                    showNotification(intent.getExtras().getString("message"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Release the wake lock held for this intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String message) {
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
        // activity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, RenreTixActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.CountryIds.notification_icon)
                .setContentTitle(getResources().getString(AppResources.StringIds.notification_title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true);
        mBuilder.setContentIntent(pi);
        // The fixed id 1 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(1, mBuilder.build());
    }
}
