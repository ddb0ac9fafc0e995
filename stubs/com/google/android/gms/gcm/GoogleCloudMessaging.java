/*
 * Stand-in of the GCM push service client (the service and its library can't be had): register
 * gives a fresh registration id, unregister forgets it, and a message intent without a
 * "message_type" extra is a GCM message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_GCM = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        registrationId = UUID.randomUUID().toString();
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        registrationId = null;
    }

    public String getMessageType(Intent intent) {
        final String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_GCM : type;
    }
}
