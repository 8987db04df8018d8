/*
 * Stand-in for Firebase Instance ID (the real one needs Google's servers to hand out a token).
 * It keeps a locally generated instance id and token in the app's own storage; both stay the
 * same across launches and sign-outs, as Firebase's do. When it first makes a token it delivers
 * INSTANCE_ID_EVENT to the app's token service, as Firebase does on a refresh.
 */
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static Context appContext;
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    /** Called by FirebaseInitProvider when the app process starts. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getId() {
        return kept("id");
    }

    public String getToken() {
        return kept("token");
    }

    private String kept(String key) {
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = preferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, value).apply();
            if (key.equals("token")) deliverRefresh();
        }
        return value;
    }

    private static void deliverRefresh() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(appContext.getPackageName());
        for (ResolveInfo service : appContext.getPackageManager().queryIntentServices(event, 0)) {
            appContext.startService(new Intent(event).setComponent(
                    new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name)));
        }
    }
}
