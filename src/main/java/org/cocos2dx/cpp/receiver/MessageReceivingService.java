/*
 * On creation the service opens the app's preferences store into the static savedValues field. It
 * starts GCM registration only while the first-launch flag is still set. Registration runs on a
 * background thread, stores the token in savedValues, clears the flag and copies the token to
 * AppActivity. The static postNotification turns a message bundle into a notification through
 * MyNotificationManager: a big-picture one when a "url" entry is present, and a plain one
 * otherwise.
 */
package org.cocos2dx.cpp.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.gameworld.zone.ludo.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.MyNotificationManager;

/**
 * Holds the shared preferences used by the app and registers with GCM on first launch, and on
 * later launches until that succeeds.
 */
public class MessageReceivingService extends Service {

    private GoogleCloudMessaging gcm;
    /**
     * Public and static so it can be read without the service instance, but it stays null until
     * onCreate has run.
     */
    public static SharedPreferences savedValues;

    @Override
    public void onCreate() {
        super.onCreate();
        String preferencesName  = getString(R.string.preferences);
        savedValues = getSharedPreferences(preferencesName, MODE_PRIVATE);
        // Above API 9 the store is reopened in MODE_MULTI_PROCESS, so writes from other processes
        // are picked up on reload.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            savedValues = getSharedPreferences(preferencesName,
                    Context.MODE_MULTI_PROCESS);
        }

        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
        // The default preferences hold the first-launch flag, which is kept apart from savedValues
        // and the token.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The flag is cleared only once registration succeeds, so a failure is retried on a later
        // launch.
        if (prefs.getBoolean(getString(R.string.first_launch), true)) {
            register();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only meant to be started.
        return null;
    }

    /**
     * Only forwards to postNotification; nothing is written to any log or store here.
     */
    public static void saveToLog(Bundle bundle, Context context) {

        postNotification(context, bundle);
    }

    protected static void postNotification(Context context, Bundle bundle) {
        // Every pushed notification carries this fixed title.
        String appName = "Dot and Box";
        String message = bundle.getString("message");
        String imageUrl = bundle.getString("url");
        Log.i("TAG", "postNotification: "+ message +" == url == "+imageUrl);
        Intent notificationIntent = new Intent(context, AppActivity.class);
        // CLEAR_TOP finishes any activities above an existing AppActivity so that it receives the
        // tap.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MyNotificationManager mNotificationManager = new MyNotificationManager(context);
        // The presence of a "url" entry alone picks the picture path; a missing "message" is
        // passed along as null.
        if (imageUrl!= null) {
            mNotificationManager.showBigNotification(appName, message,imageUrl,notificationIntent);
        }
        else {
            mNotificationManager.showSmallNotification(appName, message, notificationIntent);
        }
    }

    private void register() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // This is a blocking network call, hence the background thread. On IOException
                    // nothing below runs and first_launch stays true, so the next onCreate tries
                    // again.
                    String regId = gcm.register(getString(R.string.project_number));
                    SharedPreferences.Editor editor = savedValues.edit();
                    editor.putString(getString(R.string.device_token), regId);
                    // The token is committed before the flag is cleared, so a cleared flag always
                    // means a token has been saved.
                    editor.commit();
                    PreferenceManager.getDefaultSharedPreferences(MessageReceivingService.this).edit()
                            .putBoolean(getString(R.string.first_launch), false).commit();
                    // Copies the token to AppActivity so it can be used without reading
                    // preferences.
                    AppActivity.token = regId;
                    Log.i("TAG", "doInBackground: "+savedValues.getString(getString(R.string.device_token), ""));

                    Log.i("registrationId", regId);
                } catch (IOException e) {
                    Log.i("Registration Error", String.valueOf(e.getMessage()));
                }
                return true;
            }

        }.execute(null, null, null);
    }

}
