/*
 * Student home screen. It binds its views, shows a two-column grid with a single tile that opens
 * the books screen, and fetches the user's profile from the server on every resume to show the
 * name and photo. Views are bound in onCreate before init uses them, and init sets the Gson
 * instance before the first request is sent from onResume. Logout asks for confirmation, then
 * clears the stored preferences and restarts at the sign-in screen with the back stack cleared.
 */
package com.prilatia.ut.tarbiyah;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.prilatia.ut.tarbiyah.adapter.GridStudentAdapter;
import com.prilatia.ut.tarbiyah.app.MyApplication;
import com.prilatia.ut.tarbiyah.javaclass.GridData;
import com.prilatia.ut.tarbiyah.model.UserModel;
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService;
import com.prilatia.ut.tarbiyah.ui.SignInActivity;
import com.prilatia.ut.tarbiyah.ui.books.BooksActivity;
import com.prilatia.ut.tarbiyah.utils.AppAlerts;
import com.prilatia.ut.tarbiyah.utils.AppPreference;
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog;
import com.prilatia.ut.tarbiyah.utils.AppUpdateCheck;
import com.prilatia.ut.tarbiyah.utils.BaseActivity;
import com.prilatia.ut.tarbiyah.utils.QuendelTransition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vallalix.retrofits.WebResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class StudentMainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "StudentMainActivity";
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    private Gson gson;
    private final ArrayList<GridData> mGridList = new ArrayList<>();
    private GridStudentAdapter mGridAdapter;
    SpotsDialog mProgressDialog;
    @BindView(R.id.img_profile)
    CircleImageView imgProfile;
    @BindView(R.id.txt_name)
    AppCompatTextView txtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_main);
        // Binding must follow setContentView because it looks views up in the inflated layout;
        // setSupportActionBar and init both read bound fields.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning from another screen reloads the
        // name and photo.
        getUserData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_logout:
                logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        new AppUpdateCheck(this).checkCurrentAppVersion();
        mProgressDialog = new SpotsDialog(this);
        // Must be set here, before onResume sends the request, because the response handler parses
        // with this Gson instance.
        gson = MyApplication.Companion.getInstance().getGsonBuilder();

        Log.e("StudentID: ", AppPreference.getStringPreference(this, "StudentId"));

        // onClick opens the books screen for tag 0, so any tile added here needs a matching case
        // there.
        mGridList.add(new GridData(R.drawable.syllabus, "At Tarbiyah", R.color.colorBgFive));
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mGridAdapter = new GridStudentAdapter(mGridList, this, this);
        mRecyclerView.setAdapter(mGridAdapter);
        // Fixed at two columns, scrolling vertically.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void getUserData() {
        // The progress dialog shown here is hidden in both the success and the failure callback.
        AppProgressDialog.Companion.show(mProgressDialog);
        HashMap<String, String> map = new HashMap<>();
        // The request sends the stored student id and user type as the "id" and "type" fields.
        map.put("id", AppPreference.getStringPreference(this, "StudentId"));
        map.put("type", AppPreference.getStringPreference(this, "UserType"));
        handleUserInfoResponse(getRetrofitClient().getUserInfo(map));
    }

    private void handleUserInfoResponse(Call<ResponseBody> call) {
        RetrofitService.Companion.getResponseBody(new SpotsDialog(mContext), call, new WebResponse() {
            @Override
            public void onResponseSuccess(Response<?> result) {
                AppProgressDialog.Companion.hide(mProgressDialog);
                ResponseBody responseBody = (ResponseBody) result.body();
                JsonObject mainJsonResult = null;
                try {
                    // The body is read once as a string and parsed into a generic JsonObject. An
                    // IOException while reading it is rethrown as an unchecked exception.
                    mainJsonResult = gson.fromJson(responseBody.string(),
                            new TypeToken<JsonObject>() {
                            }.getType());

                } catch (IOException e) {
                    throw new RuntimeException("Error in Gson conversion of Response body.");
                }

                // A "status" of "1" means success: the "data" object is mapped to UserModel and
                // shown. Any other status shows the server's "message" in an alert.
                if (mainJsonResult.get("status").getAsString().equals("1")) {
                    JsonObject jsonDataObject = mainJsonResult.getAsJsonObject("data");
                    UserModel userModel = gson.fromJson(jsonDataObject,
                            new TypeToken<UserModel>() {
                            }.getType());
                    showUserInfo(userModel);

                } else {
                    String mMessage = mainJsonResult.get("message").getAsString();
                    new AppAlerts().show(mContext, mMessage);
                }
            }

            @Override
            public void onResponseFailed(String error) {
                AppProgressDialog.Companion.hide(mProgressDialog);
                Log.v("RESPONSE_ERROR", error);
                new AppAlerts().show(mContext, error);
            }
        });
    }

    private void showUserInfo(UserModel userModel) {
        // Glide ties the load to this activity's lifecycle and shows the dummy profile image while
        // the photo loads.
        Glide.with(this).
                load(userModel.getImageUrl())
                .placeholder(R.drawable.dummy_profile)
                .into(imgProfile);
        txtName.setText(userModel.getName());
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag is read as an Integer; tags without a case do nothing.
        int position = (Integer) view.getTag();
        switch (position) {
            case 0:
                startActivity(new Intent(this, BooksActivity.class));
                QuendelTransition.overridePendingTransitionEnter(this);
                break;
        }
    }

    private void logout() {
        // The negative button has no listener, so it only dismisses the dialog. Only the positive
        // button clears the session.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_title_logout))
                .setMessage(getString(R.string.confirm_logout_msg))
                .setNegativeButton(getString(R.string.negative_btn_no), null)
                .setPositiveButton(getString(R.string.positive_btn_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                clearAllPreferences();
                            }
                        }).create().show();
    }

    /**
     * Preferences are cleared before sign-in starts. CLEAR_TASK together with NEW_TASK removes
     * every earlier screen, so Back cannot return to a logged-in screen, and finish also ends this
     * one.
     */
    private void clearAllPreferences() {
        AppPreference.clearAllPreferences(this);
        Intent intent = new Intent(this, SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
