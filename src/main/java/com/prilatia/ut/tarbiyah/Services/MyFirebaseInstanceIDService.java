package com.prilatia.ut.tarbiyah.Services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

/**
 * Receives InstanceID token refreshes. The new token is only logged and handed to
 * sendRegistrationToServer.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * This log tag is the same one MyFirebaseMessagingService uses.
     */
    private static final String TAG = "MainActivity";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        Log.v("dip", "from service " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The token is not sent anywhere yet.
        new HashMap<String, String>();
    }
}
