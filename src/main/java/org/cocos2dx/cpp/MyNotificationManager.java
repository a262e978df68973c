/*
 * Builds and posts system notifications, either as a plain title and text or, on API levels above
 * 15, with a picture downloaded from a URL. setNotification builds the notification into the
 * shared fields mBuilder and notification. showSmallNotification then posts it right away.
 * showBigNotification prepares a big-picture style and starts a background download, whose
 * onPostExecute attaches the picture to the same builder and posts the result. Every post uses one
 * fixed id.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.gameworld.zone.ludo.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyNotificationManager {

    /**
     * Every notification from this class is posted under this id, so a new one replaces any
     * earlier one still on screen.
     */
    public static final int CODE = 0;

    /**
     * These fields are shared between the show methods and the download task's callback, which
     * reads the style and builder they leave behind.
     */
    NotificationCompat.BigPictureStyle bigPictureStyle;
    Notification notification;
    NotificationCompat.Builder mBuilder;

    Context context;

    public MyNotificationManager(Context context) {
        this.context = context;
    }

    public void
    setNotification(String title, String message, Intent intent) {

        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses one PendingIntent and
        // overwrites its extras with those of the newest intent.
        PendingIntent resultPendingIntent = PendingIntent
                .getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder = new NotificationCompat.Builder(context);

        notification = mBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(defaultSoundUri)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    public void showBigNotification(String title, String message, String imageUrl, Intent intent) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            new GetBitmapFromURL()
                    .execute(imageUrl);
            bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            // The message may carry HTML markup; Html.fromHtml reduces it to plain text for the
            // expanded summary line.
            bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        }
        // This fills mBuilder, which the download callback later restyles and rebuilds.
        setNotification(title, message, intent);
    }

    /**
     * Showing small notification with only message
     */
    public void showSmallNotification(String title, String message, Intent intent) {
        setNotification(title, message, intent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(CODE, notification);

    }

    private class GetBitmapFromURL extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strURL) {
            Bitmap remote_picture = null;
            HttpURLConnection connection = null;
            try {
                URL url_value = new URL(strURL[0]);
                connection = (HttpURLConnection) url_value.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                remote_picture = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return remote_picture;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread once the download ends; a null bitmap from a failed download
            // is passed on as is.
            bigPictureStyle.bigPicture(result);
            // Rebuilding from the shared builder keeps the title, text, sound and tap intent set
            // by setNotification and adds the picture.
            notification = mBuilder.setStyle(bigPictureStyle).build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(CODE, notification);
        }
    }

}
