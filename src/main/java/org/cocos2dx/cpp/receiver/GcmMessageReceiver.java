package org.cocos2dx.cpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM push messages and hands their data on to be posted as notifications.
 */
public class GcmMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes the extras on as they are, which is null when the push carries none.
        MessageReceivingService.saveToLog(intent.getExtras(), context);
    }
}
