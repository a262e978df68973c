/*
 * Stand-in for GoogleCloudMessaging of Google Play services (play-services-gcm), which no registry
 * reached here serves; GCM itself is Google's cloud service. Instead of asking Google's servers,
 * register derives the registration id from the app's package and the sender ids, and fails as
 * GCM does when no network is connected.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * This runs on any thread, unlike Play services, which throws IOException MAIN_THREAD when
     * called on the main thread.
     */
    public String register(String... senderIds) throws IOException {
        String senders = String.join(",", senderIds);
        if (senders.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        NetworkInfo network = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String key = context.getPackageName() + ":" + senders;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
