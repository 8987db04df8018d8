/*
 * Handles fingerprint scan callbacks and turns a successful scan into a login. startAuth() begins
 * a scan only when permission is granted. On success, a saved isLogin flag and UserType preference
 * send the user straight to that type's dashboard. Otherwise the stored device identifier is sent
 * to the server. A single matching user is signed in: supervisors and teachers first register
 * their Firebase token, then the session preferences are saved. Any other successful result opens
 * the fingerprint login screen. The context is cast to Activity on most navigation paths, so it
 * must be one.
 */
package com.prilatia.ut.tarbiyah.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.prilatia.ut.tarbiyah.GridMainActivity;
import com.prilatia.ut.tarbiyah.GridSuperVisorActivity;
import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.CommonResponseModel;
import com.prilatia.ut.tarbiyah.model.finger_print_login.FingerPrintLoginModel;
import com.prilatia.ut.tarbiyah.model.finger_print_login.UserByFingerPrintDatum;
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService;
import com.prilatia.ut.tarbiyah.ui.FingerPrintLoginActivity;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.SuperAdminDashBoard;
import com.google.firebase.iid.FirebaseInstanceId;
import com.vallalix.retrofits.RetrofitApiClient;
import com.vallalix.retrofits.WebResponse;

import org.jetbrains.annotations.NotNull;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    /**
     * This value is compared with "superAdmin" ignoring case, and it only picks which login
     * request doLogin() sends.
     */
    private String type;

    public FingerprintHandler(Context mContext, String mType) {
        context = mContext;
        type = mType;
    }

    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject)
    {


        CancellationSignal cancellationSignal = new CancellationSignal();
        // Without USE_FINGERPRINT permission the method returns quietly: no scan starts and no
        // callback fires.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED){
            return;
        }
        // With a null handler, the framework delivers callbacks on the main looper. The signal is
        // local, so only this call holds it.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId,
                                      CharSequence errString) {

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId,
                                     CharSequence helpString) {
        // The framework's hint text is shown in a toast after a newline.
        update("Fingerprint Authentication help\n" + helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        update("Fingerprint Authentication failed.");
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {

        boolean isLoggedIn = AppPreference.getBooleanPreference(context, "isLogin");
        String userType = AppPreference.getStringPreference(context, "UserType");
        // Both the flag and the type come from earlier logins handled in this class.
        if (isLoggedIn) {
           // Already logged in: go straight to the dashboard for the saved user type
           switch (userType) {
                case "supervisor":
                    ((Activity)context).finish();
                    Intent intent = new Intent(context, GridSuperVisorActivity.class);
                    // Combined with NEW_TASK, CLEAR_TASK wipes the existing task, so Back cannot
                    // return to the fingerprint screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    break;
                case "teacher":
                   ((Activity)context).finish();
                    Intent intent1 = new Intent(context, GridMainActivity.class);

                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent1);
                    break;
                case "superAdmin":
                case "superadmin":
                    ((Activity)context).finish();
                    context.startActivity(new Intent(context, SuperAdminDashBoard.class));
                    break;
            }
        } else {
            doLogin();
        }

    }

    private void doLogin() {
        // The lookup key is the stored "deviceImei" value. With no network, nothing is sent and
        // the user gets no message.
        String fpImei = AppPreference.getStringPreference(context, "deviceImei");
        if (NetworkHandler.Companion.isNetworkAvailable(context)) {
            RetrofitApiClient apiService = RetrofitService.Companion.getRetrofit();
            Call<FingerPrintLoginModel> call = null;
            // A type of "superAdmin" in any case calls the two-argument overload with that role.
            // Every other type uses the one-argument form.
            if (type.equalsIgnoreCase("superAdmin"))
                call = apiService.doFingerPrintLogin(fpImei, "superAdmin");
            else
                call = apiService.doFingerPrintLogin(fpImei);
            // A SpotsDialog goes to the shared request helper together with the call. The helper
            // reports back through the WebResponse methods below.
            RetrofitService.Companion.userByFingerPrint(new SpotsDialog(context), call, new WebResponse() {
                @Override
                public void onResponseSuccess(@NotNull Response<?> result) {
                    FingerPrintLoginModel model = (FingerPrintLoginModel) result.body();
                    // Status "1" means the lookup succeeded. Exactly one record logs that user in
                    // directly. Any other count opens FingerPrintLoginActivity, including zero (0
                    // != 1) and two or more.
                    if (model.getStatus().equalsIgnoreCase("1")) {
                        if (model.getData().size() == 1)
                            openSingleUser(model.getData().get(0));
                        else {
                            ((Activity)context).finish();
                            Intent intent = new Intent(context, FingerPrintLoginActivity.class);
                            context.startActivity(intent);
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_user_login), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponseFailed(@NotNull String error) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    private void update(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void openSingleUser(UserByFingerPrintDatum userData) {
        // The server's type string is saved before the switch, so it is stored even when no case
        // matches.
        AppPreference.setStringPreference(context, "UserType", userData.getUserType());
        switch (userData.getUserType()) {
            case "supervisor":
                updateFcmToken(userData.getId(), "supervisor");
                break;
            // The superadmin path skips the token update and sets isLogin right away. Unlike the
            // other paths, it does not finish the current activity.
            case "superadmin":
                AppPreference.setBooleanPreference(context, "isLogin", true);
                context.startActivity(new Intent(context, SuperAdminDashBoard.class));
                break;
            case "teacher":
                updateFcmToken(userData.getId(), "teacher");
                break;
        }
    }

    private void updateFcmToken(final String id, final String type) {
        final String token = FirebaseInstanceId.getInstance().getToken();
        // The request body pairs the role and user id with the Firebase device token.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_type", type);
        map.put("user_id", id);
        map.put("device_token", token);
        RetrofitService.Companion.getRetrofit().updateFCMToken(map).enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                // onResponse runs for any HTTP reply, including error statuses, so the session is
                // saved without checking the body. Supervisors store their id as TeacherId and
                // teachers as TId.
                switch (type) {
                    case "supervisor":
                        AppPreference.setBooleanPreference(context, "isLogin", true);
                        AppPreference.setStringPreference(context, "TeacherId", id);
                        AppPreference.setStringPreference(context, "UserType", "supervisor");
                        ((Activity)context).finish();
                        context.startActivity(new Intent(context, GridSuperVisorActivity.class));
                        break;
                    case "superadmin":
                        AppPreference.setBooleanPreference(context, "isLogin", true);
                        AppPreference.setStringPreference(context, "UserType", "superAdmin");
                        context.startActivity(new Intent(context, SuperAdminDashBoard.class));
                        break;
                    case "teacher":
                        AppPreference.setBooleanPreference(context, "isLogin", true);
                        AppPreference.setStringPreference(context, "TId", id);
                        AppPreference.setStringPreference(context, "UserType", "teacher");
                        ((Activity)context).finish();
                        context.startActivity(new Intent(context, GridMainActivity.class));
                        break;
                }
            }

            @Override
            public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                // On a transport failure isLogin stays unset, so the next successful scan repeats
                // the server lookup.
                Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
