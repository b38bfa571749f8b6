// Stand-in for Google Cloud Messaging's client. register(senderId) hands out a registration id
// made for this install (a random UUID per sender, kept in the app's own preferences so it stays
// the same across starts); getMessageType reads the type of a received push intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Makes a random UUID on the device, unlike GCM, which fetches the registration id from
     * Google's servers.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("No sender id given");
        }
        String key = "registration_" + String.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        synchronized (GoogleCloudMessaging.class) {
            String id = prefs.getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(key, id).commit();
            }
            return id;
        }
    }

    /** The "message_type" extra of a received push; a push without one is a plain message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
