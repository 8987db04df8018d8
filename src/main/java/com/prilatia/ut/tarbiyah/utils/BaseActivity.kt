/*
 * Common setup for the app's activities. onCreate applies the stored theme before any view is
 * built, then sets mContext and takes the client from RetrofitService.retrofit, which subclasses
 * use after their own super.onCreate call. Helpers for toasts, dialogs, the toolbar, theme
 * colours, the device id and the progress listener are shared by all subclasses.
 */
package com.prilatia.ut.tarbiyah.utils

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.iid.FirebaseInstanceId
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.retrofits.ProgressListener
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.ui.interfaces.OnDeviceCodeReceived
import com.vallalix.retrofits.RetrofitApiClient
import dmax.dialog.SpotsDialog

/**
 * Base of the app's screens: applies the stored colour theme and holds the context, the shared
 * Retrofit client and the device id.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Set to the activity itself in onCreate; reading it before that throws.
     */
    lateinit var mContext: Context
    /**
     * May stay null; callers such as ViewEditActivity then skip their request.
     */
    var retrofitClient: RetrofitApiClient? = null

    companion object {
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        fun getDialog(context: Context): SpotsDialog {
            return SpotsDialog(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme chosen in Settings (ThemeUtils, 1 to 6) is applied before any view is made.
        when (ThemeUtils.getTheme(this)) {
            1 -> setTheme(R.style.AppTheme_SkyBlue)
            2 -> setTheme(R.style.AppTheme_Teal)
            3 -> setTheme(R.style.AppTheme_Pink)
            4 -> setTheme(R.style.AppTheme_Green)
            5 -> setTheme(R.style.AppTheme_Indigo)
            6 -> setTheme(R.style.AppTheme_Red)
        }
        // setTheme must run before super.onCreate; any value outside 1 to 6 keeps the theme from
        // the manifest.
        super.onCreate(savedInstanceState)
        mContext = this
        retrofitClient = RetrofitService.retrofit
    }

    fun showAlertWithAction(
        context: Context, title: String, message: String, cancelable: Boolean,
        positive: String, negative: String,
        positiveListener: DialogInterface.OnClickListener,
        negativeListener: DialogInterface.OnClickListener?
    ) {
        // Unlike AppAlerts.showAlertWithAction, this always adds the negative button, which runs
        // negativeListener or, if that is null, just closes the dialog.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positive, positiveListener)
            .setNegativeButton(negative, negativeListener)
            .show()
    }

    fun showHomeBackOnToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        showHomeBackOnActionbar()
    }

    fun showHomeBackOnActionbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts as the back key, so a subclass's onBackPressed and its exit transition
        // run in both cases.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun getColorFromAttr(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        // For a colour attribute, data holds the resolved ARGB value; other kinds of attribute
        // give other data.
        return typedValue.data
    }

    /**
     * The installation id names this device to the server (device_code, device_id); it is kept
     * under deviceImei for the fingerprint sign-in.
     */
    fun generateFirebaseInstallationsId(listener: OnDeviceCodeReceived?) {
        // The id is read synchronously and stored before the listener gets it, so the listener can
        // already read deviceImei.
        val id = FirebaseInstanceId.getInstance().id
        AppPreference.setStringPreference(this, "deviceImei", id)
        listener?.onReceive(id)
    }

    fun getDeviceIMEIString(): String? {
        return FirebaseInstanceId.getInstance().id
    }

    fun setRetrofitProgressListener(listener: ProgressListener) {
        // The listener is kept in RetrofitService and shared by every screen, so the last one set
        // replaces any earlier one.
        RetrofitService.progressListener = listener
    }
}
