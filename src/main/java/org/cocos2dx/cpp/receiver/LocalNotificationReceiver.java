/*
 * Turns a received broadcast into a notification titled "Ludo" that shows the "message" extra;
 * tapping it brings AppActivity forward with "isNotify" set to true. The id comes from the
 * "notification_id" extra, defaulting to 0, so broadcasts carrying the same id replace each
 * other's notification.
 */
package org.cocos2dx.cpp.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.gameworld.zone.ludo.R;

import org.cocos2dx.cpp.AppActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        long when = System.currentTimeMillis();

        Intent i = new Intent(context, AppActivity.class);
        // REORDER_TO_FRONT moves an existing AppActivity to the top of its task instead of
        // starting another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("isNotify",true);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, updated with the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.i("TAG", "onReceive: notification is received");

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle("Ludo");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setWhen(when);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(contentIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already on screen updates that notification instead of adding a new
        // one.
        nm.notify(notificationId, notificationBuilder.build());
        notificationId = notificationId + 1;
    }

}
