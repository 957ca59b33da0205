package sylevan.sayri.Utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands push messages and new tokens on to MainActivity's receiver. The token is stored where
 * MainActivity reads it: "regId" in the "pr_firebase" preferences.
 */
public class SyleVanMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pushNotification"));
    }

    @Override
    public void onNewToken(String token) {
        getApplicationContext().getSharedPreferences("pr_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
