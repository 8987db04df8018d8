/*
 * Chooses the first screen at launch: it asks for phone-state and storage permissions, waits for a
 * device code, then routes the user by stored login flags and a server check. onCreate calls
 * checkPermissions, which either requests the missing permissions (the answer arrives in
 * onRequestPermissionsResult) or calls openNew directly; for this request code, both granting and
 * refusing lead to openNew. openNew waits for the generateFirebaseInstallationsId callback, then
 * sends a logged-in user to checkAppCode and anyone else to openSignInActivity. When the server
 * answers status "1", openScreen picks the next activity after a three-second pause on a
 * background thread.
 */
package com.prilatia.ut.tarbiyah.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.prilatia.ut.tarbiyah.GridMainActivity
import com.prilatia.ut.tarbiyah.GridSuperVisorActivity
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.StudentMainActivity
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.SuperAdminDashBoard
import com.prilatia.ut.tarbiyah.ui.interfaces.OnDeviceCodeReceived
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class SplashScreenActivity : BaseActivity() {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; both
     * places must use the same value or the result is ignored.
     */
    private val multiplePermission = 10
    /**
     * False at construction and only set later, so onCreate on a new instance always takes the
     * checkPermissions branch.
     */
    private var isPermission = false
    /**
     * Permissions checked at every launch; only the ones not yet granted are requested.
     */
    var permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        window.statusBarColor = getColorFromAttr(this, R.attr.background)

        var actionBar: android.app.ActionBar? = this.actionBar
        actionBar?.hide()

        if (isPermission) openNew()
        else checkPermissions()
    }

    private fun checkPermissions() {
        val listPermissionsNeeded = ArrayList<String>()
        // Collects just the missing permissions, e.g. with READ_PHONE_STATE already granted only
        // WRITE_EXTERNAL_STORAGE is requested.
        for (p in this.permissions) {
            val result = ContextCompat.checkSelfPermission(this, p)
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p)
            }
        }

        if (listPermissionsNeeded.isNotEmpty()) {
            // The request is asynchronous, so openNew is not called here; it runs once
            // onRequestPermissionsResult receives the answer.
            ActivityCompat.requestPermissions(
                this, listPermissionsNeeded
                    .toTypedArray(), multiplePermission
            )
            isPermission = false
        } else {
            isPermission = true
            openNew()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        when (requestCode) {
            // A refusal, or an empty grantResults as after an interrupted request, names the
            // permissions asked for and still goes on to openNew.
            multiplePermission -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only grantResults[0] is read, so with both permissions requested, results
                // [GRANTED, DENIED] still take this branch.
                isPermission = true
                openNew()
            } else {
                // Lists every requested name, one per line; here permissions is the callback
                // parameter, not the field of the same name.
                var permissionList = ""
                for (permission in permissions) {
                    permissionList += "\n$permission"
                }
                showToast(this, getString(R.string.permission_denied) + permissionList)
                openNew()
            }
        }
    }

    private fun openNew() {
        // The deviceCode argument is not read here; routing only waits for the callback to fire.
        generateFirebaseInstallationsId(object : OnDeviceCodeReceived {
            override fun onReceive(deviceCode: String?) {
                // Without the "isLogin" flag the server check is skipped and the user goes
                // straight to sign-in.
                if (AppPreference.getBooleanPreference(mContext, "isLogin")) {
                    checkAppCode()
                } else {
                    openSignInActivity()
                }
            }
        })

    }

    private fun checkAppCode() {
        // With no network, or if retrofitClient or the call is null, nothing further runs and the
        // splash stays on screen.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            retrofitClient?.let { client ->
                client.checkAppCode(getDeviceIMEIString())?.let {
                    RetrofitService.getResponseBody(SpotsDialog(mContext),
                        it, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                // The body is read once with string(); a reply without a "status"
                                // key makes getString throw JSONException.
                                val body = result.body() as ResponseBody
                                val jsonObject = JSONObject(body.string())

                                // Status "1" means the device is accepted and openScreen routes by
                                // role; any other status sends the user to sign-in.
                                if (jsonObject.getString("status") == "1") openScreen()
                                else openSignInActivity()
                            }

                            // A failed request only logs and shows the error; no screen is opened.
                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                                showToast(this@SplashScreenActivity, error)
                            }
                        })
                }
            }

        }
    }


    private fun openScreen() {
        // The three-second wait runs on a separate thread so the UI thread is not blocked; the
        // startActivity and finish calls below are also made from this thread.
        object : Thread() {
            override fun run() {
                try {
                    sleep(3000)

                    // Preferences are read again after the delay, so the values at that moment
                    // decide the destination.
                    val isLogin = AppPreference.getBooleanPreference(mContext, "isLogin")
                    val userType = AppPreference.getStringPreference(mContext, "UserType")
                    val isPinEnable = AppPreference.getBooleanPreference(mContext, "isPinEnable")
                    if (isLogin) {
                        // An enabled PIN takes priority over userType, so every role passes
                        // through VerifyPinActivity first.
                        if (isPinEnable) {
                            val i = Intent(baseContext, VerifyPinActivity::class.java)
                            startActivity(i)
                            finish()
                            QuendelTransition.overridePendingTransitionEnter(this@SplashScreenActivity)
                        } else {
                            // A userType other than the four listed, including null, starts
                            // nothing and leaves the splash open.
                            when (userType) {
                                "superAdmin" -> {
                                    val i = Intent(baseContext, SuperAdminDashBoard::class.java)
                                    startActivity(i)
                                    finish()
                                    QuendelTransition.overridePendingTransitionEnter(this@SplashScreenActivity)
                                }

                                "supervisor" -> {
                                    val i = Intent(baseContext, GridSuperVisorActivity::class.java)
                                    startActivity(i)
                                    finish()
                                    QuendelTransition.overridePendingTransitionEnter(this@SplashScreenActivity)
                                }

                                "teacher" -> {
                                    val i = Intent(baseContext, GridMainActivity::class.java)
                                    startActivity(i)
                                    finish()
                                    QuendelTransition.overridePendingTransitionEnter(this@SplashScreenActivity)
                                }

                                "student" -> {
                                    val i = Intent(baseContext, StudentMainActivity::class.java)
                                    startActivity(i)
                                    finish()
                                    QuendelTransition.overridePendingTransitionEnter(this@SplashScreenActivity)
                                }
                            }
                        }
                    } else {
                        // Reached only if "isLogin" was cleared after openNew saw it set.
                        openSignInActivity()
                    }
                } catch (ex: Exception) {
                    // Any exception, including an interrupted sleep, is printed and dropped,
                    // leaving the splash open.
                    ex.printStackTrace()
                }
            }
        }.start()
    }

    private fun openSignInActivity() {
        // Shared by openNew, checkAppCode and openScreen; finish removes the splash so Back from
        // sign-in does not return to it.
        val i = Intent(baseContext, SignInActivity::class.java)
        startActivity(i)
        finish()
        QuendelTransition.overridePendingTransitionEnter(this@SplashScreenActivity)
    }


}
