package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gameworld.zone.ludo.R;

import org.cocos2dx.cpp.receiver.MessageReceivingService;

/**
 * The start: the launcher opens it, and notifications bring it back.
 */
public class AppActivity extends Activity {

    public static String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A later launch does not register again, so it takes the token that registration stored.
        token = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE)
                .getString(getString(R.string.device_token), null);
        // Registration, when needed, runs from this service after onCreate has read the stored
        // token, so a first launch leaves token null here.
        startService(new Intent(this, MessageReceivingService.class));
    }
}
