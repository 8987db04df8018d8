/*
 * Settings screen where the user changes their password, colour theme, language and app-lock PIN,
 * each through its own AlertDialog built from an inflated layout. The "TYPE" extra from the
 * launching intent decides which stored id and which password endpoint changePassword uses, and
 * which grid screen back navigation returns to. Theme and language choices are saved through
 * ThemeUtils and LocaleManager, then applied by restarting or recreating the activity. The PIN
 * dialog saves its result in AppPreference under "isPinEnable" and "userPin". When the network is
 * available, password changes go through RetrofitService and the server's message is shown as a
 * toast.
 */
package com.prilatia.ut.tarbiyah.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.prilatia.ut.tarbiyah.GridMainActivity
import com.prilatia.ut.tarbiyah.GridSuperVisorActivity
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.LocaleManager
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.prilatia.ut.tarbiyah.utils.ThemeUtils
import com.vallalix.retrofits.WebResponse
import dmax.dialog.SpotsDialog
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class SettingsActivity : BaseActivity(){

    /**
     * Holds the launching intent's "TYPE" extra; onBackPressed compares it with "Teacher" and
     * "Supervisor" to pick the screen to return to.
     */
    private var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.settings)

        val extras = intent.extras
        // If there are no extras or no "TYPE" key, toString() on the null result gives the text
        // "null", which matches neither role, so back navigation then only finishes.
        type =extras?.getString("TYPE").toString()

        // Each of the four buttons opens its own dialog; nothing is read or changed until one is
        // tapped.
        findViewById<Button>(R.id.btnChangePassword).setOnClickListener {
            openPasswordDialog()
        }

        findViewById<Button>(R.id.btnChangeTheme).setOnClickListener {
            openThemeDialog()
        }

        findViewById<Button>(R.id.btnChangeLanguage).setOnClickListener {
            openLanguageDialog()
        }

        findViewById<Button>(R.id.btnEnableAppLock).setOnClickListener {
            openPinDialog()
        }
    }

    /**
     * InflateParams is suppressed because the dialog layouts are inflated with a null parent,
     * since the AlertDialog hosts the view.
     */
    @SuppressLint("InflateParams")
    private fun openLanguageDialog() {
        val dialogBuilder = AlertDialog.Builder(mContext)
        dialogBuilder.setCancelable(true)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_change_language, null)
        dialogBuilder.setView(dialogView)

        // The dialog is created before the listeners are set because each listener needs this
        // reference to dismiss it.
        val alertDialog = dialogBuilder.create()

        val btnEnglish = dialogView.findViewById<Button>(R.id.btnEnglish)
        val btnUrdu = dialogView.findViewById<Button>(R.id.btnUrdu)
        val btnTamil = dialogView.findViewById<Button>(R.id.btnTamil)

        // Each language button saves a locale code through LocaleManager, closes the dialog and
        // then calls recreate() so the activity rebuilds its views with the new locale's strings.
        btnEnglish.setOnClickListener {
            LocaleManager.setNewLocale(this, "en")
            alertDialog.dismiss()
            recreate()
        }
        btnUrdu.setOnClickListener {
            LocaleManager.setNewLocale(this, "ur")
            alertDialog.dismiss()
            recreate()
        }
        btnTamil.setOnClickListener {
            LocaleManager.setNewLocale(this, "ta")
            alertDialog.dismiss()
            recreate()
        }


        alertDialog.show()
    }

    @SuppressLint("InflateParams")
    private fun openPinDialog() {

        val dialogBuilder = AlertDialog.Builder(mContext)
        // Not cancelable, so only the two buttons can close it.
        dialogBuilder.setCancelable(false)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_create_pin, null)
        dialogBuilder.setView(dialogView)

        val alertDialog: AlertDialog = dialogBuilder.create()

        val btnDialogCreatePin: Button = dialogView.findViewById(R.id.btnDialogCreatePin)
        val btnDialogCancelPin: Button = dialogView.findViewById(R.id.btnDialogCancelPin)
        val etPin : EditText = dialogView.findViewById(R.id.etPin)
        val etConfirmPin : EditText = dialogView.findViewById(R.id.etConfirmPin)
        val rgPin : RadioGroup = dialogView.findViewById(R.id.rgPin)


        // Preselects the radio button that matches the stored flag, so the dialog opens showing
        // the current lock state.
        if (AppPreference.getBooleanPreference(mContext, "isPinEnable")){
            dialogView.findViewById<RadioGroup>(R.id.rgPin).check(R.id.rbEnable)
        }else{
            dialogView.findViewById<RadioGroup>(R.id.rgPin).check(R.id.rbDisable)
        }

        btnDialogCreatePin.setOnClickListener {

            val radioButtonId: Int = rgPin.checkedRadioButtonId
            // A checked id that matches neither branch leaves the dialog open and changes nothing.
            when (radioButtonId) {
                R.id.rbDisable -> {
                    // Turning the lock off only clears the flag; any saved "userPin" stays stored.
                    AppPreference.setBooleanPreference(
                        mContext,
                        "isPinEnable",
                        false
                    )
                    alertDialog.dismiss()
                }
                R.id.rbEnable -> {
                    val pin=etPin.text.toString()
                    val confirmPin=etConfirmPin.text.toString()

                    // Checks run in this order and stop at the first failure; for example pin "12"
                    // shows the four-digit message, and pin "1234" with confirmation "1243" shows
                    // the mismatch message.
                    if (pin =="") {
                        showToast(mContext, getString(R.string.enter_valid_pin))
                    } else if (pin.length < 4) {
                        showToast(mContext, getString(R.string.pin_four_digits))
                    } else if (confirmPin =="") {
                        showToast(mContext, getString(R.string.re_enter_pin))
                    } else if (confirmPin != pin) {
                        showToast(mContext, getString(R.string.both_pin_should_same))
                    } else {
                        // The PIN is written before the flag is set to true, so whenever
                        // "isPinEnable" is true a "userPin" has already been saved.
                        AppPreference.setStringPreference(mContext, "userPin", pin)
                        AppPreference.setBooleanPreference(
                            mContext,
                            "isPinEnable",
                            true
                        )
                        alertDialog.dismiss()
                    }
                }
            }

        }

        btnDialogCancelPin.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()

    }

    @SuppressLint("InflateParams")
    private fun openThemeDialog() {

        val dialogBuilder = AlertDialog.Builder(mContext)
        dialogBuilder.setCancelable(true)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_change_theme, null)
        dialogBuilder.setView(dialogView)

        val alertDialog = dialogBuilder.create()

        // Each colour button passes a fixed number to changeTheme: sky blue 1, teal 2, pink 3,
        // green 4, indigo 5 and red 6.
        val btnSkyBlue = dialogView.findViewById<Button>(R.id.btnSkyBlue)
        val btnTeal = dialogView.findViewById<Button>(R.id.btnTeal)
        val btnPink = dialogView.findViewById<Button>(R.id.btnPink)
        val btnGreen = dialogView.findViewById<Button>(R.id.btnGreen)
        val btnIndigo = dialogView.findViewById<Button>(R.id.btnIndigo)
        val btnRed = dialogView.findViewById<Button>(R.id.btnRed)

        btnSkyBlue.setOnClickListener {
            changeTheme(1)
            alertDialog.dismiss()
        }

        btnTeal.setOnClickListener {
            changeTheme(2)
            alertDialog.dismiss()
        }

        btnPink.setOnClickListener {
            changeTheme(3)
            alertDialog.dismiss()
        }

        btnIndigo.setOnClickListener {
            changeTheme(5)
            alertDialog.dismiss()
        }

        btnRed.setOnClickListener {
            changeTheme(6)
            alertDialog.dismiss()
        }

        btnGreen.setOnClickListener {
            changeTheme(4)
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Saves the theme number through ThemeUtils with the application context, then relaunches this
     * screen so the new theme is used when its layout is built again.
     */
    private fun changeTheme(theme: Int) {
        ThemeUtils.setTheme(applicationContext, theme)

        // Restart this activity without animation so the new theme is applied
        val intent: Intent = intent
        // Reusing getIntent() keeps the "TYPE" extra, so the restarted screen keeps the same role
        // for password changes and back navigation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        finish()

        // Calling overridePendingTransition(0, 0) after both finish() and startActivity() turns
        // off the exit and entry animations, so the swap looks instant.
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    @SuppressLint("InflateParams")
    private fun openPasswordDialog() {

        val btnDialogCancel = findViewById<Button>(R.id.btnDialogCancel)
        val btnDialogChange = findViewById<Button>(R.id.btnDialogChange)
        val etConfirmPass = findViewById<EditText>(R.id.etConfirmPass)
        val etNewPass = findViewById<EditText>(R.id.etNewPass)
        val etOldPass = findViewById<EditText>(R.id.etOldPass)

        val dialogBuilder = AlertDialog.Builder(mContext)
        // Not cancelable, so the dialog closes only through Cancel or a change request that passes
        // validation.
        dialogBuilder.setCancelable(false)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_change_password, null)
        dialogBuilder.setView(dialogView)

        val alertDialog: AlertDialog = dialogBuilder.create()

        val dialogChangeButton: Button = dialogView.findViewById(R.id.btnDialogChange)
        val dialogCancelButton: Button = dialogView.findViewById(R.id.btnDialogCancel)
        val dialogConfirmPass: EditText = dialogView.findViewById(R.id.etConfirmPass)
        val dialogNewPass: EditText = dialogView.findViewById(R.id.etNewPass)
        val dialogOldPass: EditText = dialogView.findViewById(R.id.etOldPass)

        dialogCancelButton.setOnClickListener {
            alertDialog.dismiss()
        }

        dialogChangeButton.setOnClickListener {

            // Input is trimmed first, so "  abc " becomes "abc" and a field holding only spaces
            // counts as empty.
            val oldPass=dialogOldPass.text.toString().trim()
            val newPass=dialogNewPass.text.toString().trim()
            val confirmPass=dialogConfirmPass.text.toString().trim()

            // Checks run in this order and stop at the first failure; only new and confirm are
            // compared, and the old password is just required to be non-empty.
            if (oldPass.isEmpty()){
                showToast(mContext, getString(R.string.enter_old_pwd))
            }else if (newPass.isEmpty()){
                showToast(mContext, getString(R.string.enter_new_pwd))
            }else if (confirmPass.isEmpty()){
                showToast(mContext, getString(R.string.enter_confirm_pwd))
            }else if (confirmPass != newPass){
                showToast(mContext, getString(R.string.new_confirm_pwd_be_same))
            }else{
                // The dialog closes as soon as the request starts; the server's outcome arrives
                // later as a toast from the callback.
                changePassword(oldPass,newPass)
                alertDialog.dismiss()
            }
        }
        alertDialog.show()
    }

    private fun changePassword(old: String, new: String) {

        // For "Supervisor" the id comes from the "TeacherId" preference; any other value,
        // including a missing extra (the nullable equals gives false for null), uses "TId".
        val type = intent.getStringExtra("TYPE")
        val id: String
        if (type.equals("Supervisor")) {
            id = AppPreference.getStringPreference(mContext, "TeacherId")
        } else {
            id = AppPreference.getStringPreference(mContext, "TId")
        }

        // When the network check fails, or the type is neither role, the method returns without
        // sending a request or showing a message.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            if (type == "Teacher") {
                val apiService = retrofitClient
                // If retrofitClient is null the call is null and the let block is skipped, so no
                // request is made.
                val call: Call<ResponseBody>? = apiService?.changePassword(old,new, id)
                call?.let {
                    // RetrofitService receives a new SpotsDialog as the progress indicator, the
                    // call, and a WebResponse whose methods handle success and failure.
                    RetrofitService.getResponseBody(
                        SpotsDialog(mContext), it,
                        object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                // The body is read once with string() and parsed as JSON;
                                // getString throws a JSONException if "status" or "message" is
                                // missing.
                                val apiResponse: ResponseBody = result.body() as ResponseBody
                                val jsonObject = JSONObject(apiResponse.string())
                                // The server's "message" is shown as a toast both for status "1"
                                // and for any other status.
                                val status = jsonObject.getString("status")
                                if (status=="1"){
                                    showToast(mContext,jsonObject.getString("message"))
                                }else{
                                    showToast(mContext,jsonObject.getString("message"))
                                }
                            }
                            // LogNotTimber is suppressed because the error is logged with
                            // android.util.Log directly.
                            @SuppressLint("LogNotTimber")
                            override fun onResponseFailed(error: String) {
                                // Failures are logged at verbose level under "RESPONSE_ERROR", and
                                // the same text is shown to the user.
                                Log.v("RESPONSE_ERROR", error)
                                showToast(mContext, error)
                            }
                        })
                }
            } else if (type == "Supervisor") {
                // Same flow as the teacher branch, but it calls changeSupervisorPassword with the
                // id taken from "TeacherId".
                val apiService = retrofitClient
                val call: Call<ResponseBody>? = apiService?.changeSupervisorPassword(old,new, id)
                call?.let {
                    RetrofitService.getResponseBody(SpotsDialog(mContext), it, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val apiResponse: ResponseBody = result.body() as ResponseBody
                            val jsonObject = JSONObject(apiResponse.string())
                            val status = jsonObject.getString("status")
                            if (status=="1"){
                                showToast(mContext,jsonObject.getString("message"))
                            }else{
                                showToast(mContext,jsonObject.getString("message"))
                            }
                        }
                        @SuppressLint("LogNotTimber")
                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                            showToast(mContext, error)
                        }
                    })
                }
            }
        }
    }



    /**
     * Asks for confirmation first; "No" only closes the dialog.
     */
    private fun logout() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.alert_title_logout))
            .setMessage(getString(R.string.confirm_logout_msg))
            .setPositiveButton(getString(R.string.positive_btn_yes)) { _, _ ->
                AppPreference.clearAllPreferences(this@SettingsActivity)
                // After every stored preference is cleared, sign-in starts in a fresh task:
                // CLEAR_TASK together with NEW_TASK removes the existing activities, so back
                // cannot return to the logged-in screens.
                val mainIntent = Intent(this@SettingsActivity, SignInActivity::class.java)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(mainIntent)
                finish()
            }.setNegativeButton(getString(R.string.negative_btn_no), null)
            .create().show()
    }

    /**
     * Opens the grid screen for the stored role, finishes this screen and then applies
     * QuendelTransition's exit transition; with any other type it only finishes.
     */
    override fun onBackPressed() {
        if (type == "Teacher") {
            startActivity(Intent(mContext, GridMainActivity::class.java))
        } else if (type == "Supervisor") {
            startActivity(Intent(mContext, GridSuperVisorActivity::class.java))
        }
        finish()
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
