package com.prilatia.ut.tarbiyah.Services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.prilatia.ut.tarbiyah.model.CommonResponseModel;
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService;
import com.prilatia.ut.tarbiyah.utils.AppPreference;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives InstanceID token refreshes. The new token is logged and, while a user is signed in,
 * sent to the server as that user's device token.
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
        // Sent only while signed in, with the id that each role's sign-in stores.
        if (!AppPreference.getBooleanPreference(this, "isLogin")) return;
        String type = AppPreference.getStringPreference(this, "UserType");
        String idKey = type.equals("teacher") ? "TId" : type.equals("supervisor") ? "TeacherId" : "StudentId";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_type", type);
        map.put("user_id", AppPreference.getStringPreference(this, idKey));
        map.put("device_token", token);
        RetrofitService.Companion.getRetrofit().updateFCMToken(map).enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
            }

            @Override
            public void onFailure(Call<CommonResponseModel> call, Throwable t) {
            }
        });
    }
}
