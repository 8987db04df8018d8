/*
 * Runs the sign-in screen: once the phone-state permission request is answered or already granted,
 * it wires up the login, device-id and forgot-password controls and, on API 23 and later, tries to
 * start fingerprint authentication. A login posts the credentials, the device id string and a
 * Firebase token through the Retrofit client. It parses the JSON reply, stores the user's id and
 * related data in AppPreference and opens the home screen for that user type. The fingerprint path
 * runs in a fixed order: hardware and permission checks, then generateKey creates an
 * AndroidKeyStore AES key, then cipherInit loads it into a Cipher that FingerprintHandler receives
 * as a CryptoObject.
 */
package com.prilatia.ut.tarbiyah.ui

import android.Manifest
import android.app.KeyguardManager
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.prilatia.ut.tarbiyah.GridMainActivity
import com.prilatia.ut.tarbiyah.GridSuperVisorActivity
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.StudentMainActivity
import com.prilatia.ut.tarbiyah.app.MyApplication
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.FingerprintHandler
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Response

class SignInActivity : BaseActivity() {

    /**
     * Keystore alias for the fingerprint key; generateKey creates the key under this name and
     * cipherInit reads it back, so both must use the same value.
     */
    private val KEY_NAME = "DaarUtTarbiyah"

    /**
     * Set only by cipherInit; initFingerPrintView wraps it in a CryptoObject right after
     * cipherInit returns true.
     */
    private var cipher: Cipher? = null
    /**
     * Assigned in generateKey and reused by cipherInit, so cipherInit relies on generateKey having
     * run first.
     */
    private var keyStore: KeyStore? = null
    /**
     * Filled in initViews from MyApplication; initViews throws if the builder returns null.
     */
    private var mGson: Gson? = null
    /**
     * lateinit, assigned only inside initFingerPrintView; reading it before that method runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var fingerprintManager: FingerprintManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // View wiring is not done here: checkPermission either calls initViews at once or defers
        // it to onRequestPermissionsResult.
        checkPermission()
    }

    private fun initViews() {

        mGson = MyApplication.getInstance().getGsonBuilder()
        // Fails fast, so the screen never reaches its listeners without a Gson instance.
        mGson ?: throw RuntimeException("GSon Build can't be null, Please check it first.")

        // FingerprintManager exists only from API 23 (M). Any exception from the fingerprint
        // setup, including the RuntimeExceptions thrown by generateKey and cipherInit, is logged
        // here so the login controls below are still attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                initFingerPrintView()
            } catch (ex: Exception) {
                Log.e("SignInActivity", ex.toString())
            }
        }


        generateFirebaseInstallationsId(null)

        // Both fields are trimmed before checking, so input made only of spaces counts as empty.
        // The username is checked first, which means at most one toast appears per tap.
        findViewById<Button>(R.id.btnLogIn).setOnClickListener {

            var userName: String = findViewById<EditText>(R.id.etUser).text.toString().trim()
            val password: String = findViewById<EditText>(R.id.etPassword).text.toString().trim()

            if ("" == userName) {
                showToast(mContext, getString(R.string.enter_username))
            } else if ("" == password) {
                showToast(mContext, getString(R.string.enter_password))
            } else {

                performLogin(userName, password)

            }
        }

        // The dialog shows the device id string; only the positive button copies it, through
        // copyIMEI.
        findViewById<CardView>(R.id.cardImei).setOnClickListener {
            showAlertWithAction(
                mContext,
                getString(R.string.alert_title_imei_num),
                getString(R.string.imei) + getDeviceIMEIString(),
                false,
                getString(R.string.positive_btn_copy),
                getString(R.string.negative_btn_cancel),
                DialogInterface.OnClickListener { dialogInterface, i -> copyIMEI() },
                null
            )
        }

        // The positive button opens the dialer via callToAdmin; cancel does nothing.
        findViewById<TextView>(R.id.tvForget).setOnClickListener {
            showAlertWithAction(
                mContext,
                getString(R.string.alert_title_forgot_pwd),
                getString(R.string.forgot_pwd_msg),
                false,
                getString(R.string.positive_btn_call),
                getString(R.string.negative_btn_cancel),
                DialogInterface.OnClickListener { dialogInterface, i -> callToAdmin() },
                null
            )
        }

    }


    /**
     * Nothing happens and no message is shown when NetworkHandler reports no connection.
     */
    private fun performLogin(userName: String, password: String) {
        // rest api called here

        if (NetworkHandler.isNetworkAvailable(mContext)) {

            // The token is read synchronously at tap time and passed as is, even when it is null.
            val fcmToken = FirebaseInstanceId.getInstance().token
            val apiService = retrofitClient
            // doLogin is called on the client inside apply; a null client or a null call skips the
            // request silently.
            apiService?.apply {

                // Before the messaging token exists, the login goes without device_token.
                val call = doLogin(userName, password, getDeviceIMEIString(), fcmToken)

                call?.apply {
                    val dialog = SpotsDialog(mContext)
                    // The SpotsDialog is handed to RetrofitService together with the call, and the
                    // result comes back through the WebResponse callbacks below.
                    RetrofitService.getResponseBody(dialog, this, object : WebResponse {

                        override fun onResponseSuccess(result: Response<*>) {

                            // The body is cast to ResponseBody and read once with string(). A
                            // missing key in the JSON makes getString throw JSONException.
                            val mResponse = result.body() as ResponseBody
                            val jsonResponse = JSONObject(mResponse.string())

                            // Only status "1" counts as a successful login; any other value shows
                            // the server message and clears both fields.
                            if (jsonResponse.getString("status") == "1") {


                                // UserType is saved before the branch, so it is stored even for a
                                // user_type that matches none of the three cases. Such a reply
                                // sets no isLogin flag and leaves the user on this screen.
                                AppPreference.setStringPreference(
                                    mContext,
                                    "UserType",
                                    jsonResponse.getString("user_type")
                                )


                                // Each branch sets isLogin, stores the id under its own key (TId,
                                // StudentId or TeacherId), shows the server message, opens its
                                // home screen and finishes this activity so Back does not return
                                // here.
                                when (jsonResponse.getString("user_type")) {
                                    "teacher" -> {
                                        AppPreference.setBooleanPreference(
                                            mContext,
                                            "isLogin",
                                            true
                                        )
                                        AppPreference.setStringPreference(
                                            mContext,
                                            "TId",
                                            jsonResponse.getString("id")
                                        )

                                        val jsonArray = JSONArray()
                                        val jArray = jsonResponse.getJSONArray("batches")

                                        var i = 0
                                        // size is the last index, not the number of batches: 3
                                        // batches give 2, and an empty array gives -1.
                                        val size = jArray.length() - 1

                                        // The guard keeps the do-while from reading index 0 of an
                                        // empty array. Otherwise the loop stores indexes 0 through
                                        // size inclusive and breaks after the last one.
                                        if (size >= 0) {
                                            do {
                                                var strBatName: String
                                                val jsonObj: JSONObject = jArray.getJSONObject(i)

                                                // The display name joins the batch and its student
                                                // count, for example "Grade 5" with 12 students
                                                // becomes "Grade 5 (12)".
                                                strBatName = jsonObj.getString("batch") + " (" + jsonObj.getString("total_students") + ")"

                                                // Each batch is stored under an indexed key pair,
                                                // such as batchId0 and batchName0, so readers walk
                                                // the indexes up to BatchListCount.
                                                AppPreference.setStringPreference(mContext, "batchId"+i, jsonObj.getString("id"))
                                                AppPreference.setStringPreference(mContext, "batchName"+i, strBatName)

                                                if (i == size) {
                                                    break
                                                }
                                                i++
                                            } while (true)
                                        }
                                        // The value written is the last index from above, so 3
                                        // batches store 2 and no batches store -1.
                                        AppPreference.setIntegerPreference(mContext, "BatchListCount", size)



                                        showToast(
                                            mContext,
                                            jsonResponse.getString("message"))
                                        startActivity(Intent(mContext, GridMainActivity::class.java))
                                        QuendelTransition.overridePendingTransitionEnter(this@SignInActivity)
                                        finish()


                                    }
                                    "student" -> {
                                        AppPreference.setBooleanPreference(
                                            mContext,
                                            "isLogin",
                                            true
                                        )
                                        AppPreference.setStringPreference(
                                            mContext,
                                            "StudentId",
                                            jsonResponse.getString("id")
                                        )

                                        // getJSONArray throws if "books" is absent. The array is
                                        // kept as its JSON text for later parsing, not split into
                                        // separate keys.
                                        val jArray = jsonResponse.getJSONArray("books")

                                        AppPreference.setStringPreference(mContext, "StudentSubscriptions", jArray.toString())

                                        showToast(
                                            mContext,
                                            jsonResponse.getString("message"))
                                        startActivity(Intent(mContext, StudentMainActivity::class.java))
                                        QuendelTransition.overridePendingTransitionEnter(this@SignInActivity)
                                        finish()


                                    }
                                    "supervisor" -> {
                                        AppPreference.setBooleanPreference(
                                            mContext,
                                            "isLogin",
                                            true
                                        )
                                        // The supervisor's id is stored under the key "TeacherId",
                                        // which is separate from the teacher branch's "TId".
                                        AppPreference.setStringPreference(
                                            mContext,
                                            "TeacherId",
                                            jsonResponse.getString("id")
                                        )


                                        showToast(
                                            mContext,
                                            jsonResponse.getString("message"))
                                        startActivity(Intent(mContext, GridSuperVisorActivity::class.java))
                                        QuendelTransition.overridePendingTransitionEnter(this@SignInActivity)
                                        finish()


                                    }
                                }

                            } else {
                                // The message is shown before both fields are cleared, so the user
                                // retypes both username and password.
                                showToast(
                                    mContext,
                                    jsonResponse.getString("message"))
                                findViewById<EditText>(R.id.etUser).setText("")
                                findViewById<EditText>(R.id.etPassword).setText("")
                            }
                        }

                        // Failures are only logged; the user sees no message.
                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }
            }
        }
    }


    /**
     * initViews runs at once only when READ_PHONE_STATE is already granted; otherwise the
     * permission dialog comes first.
     */
    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_DENIED
        ) {
            // Without READ_PHONE_STATE, initViews waits for the answer to the request below.
            initViews()
        } else {
            // Request code 1 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 1 is handled here; other codes fall through and do nothing.
        when (requestCode) {
            1 -> {
                // An empty grantResults array means the request was interrupted and leaves the views
                // uninitialised. A refusal still sets them up: the device id needs no phone state.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViews()
                } else if (grantResults.isNotEmpty()) {
                    initViews()
                }
                return
            }
        }
    }

    private fun copyIMEI() {
        val clipboard =
            getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // The same device id string is used as both the clip label and its text.
        val clip = ClipData.newPlainText(getDeviceIMEIString(), getDeviceIMEIString())
        clipboard.setPrimaryClip(clip)

        showToast(
            mContext,
            getString(R.string.imei_copied)
        )
    }

    private fun callToAdmin() {
        val intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no CALL_PHONE permission is needed.
        intent.data = Uri.parse("tel:5550123456")
        startActivity(intent)
    }


    /**
     * Without fingerprint hardware, the fingerprint row is hidden and nothing else runs. With
     * hardware, the row stays visible even when a later check fails; each failed check shows its
     * own toast.
     */
    private fun initFingerPrintView() {
        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        fingerprintManager = getSystemService(FINGERPRINT_SERVICE) as FingerprintManager

        if (!fingerprintManager.isHardwareDetected) {
            findViewById<LinearLayout>(R.id.llFingerPrint).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llFingerPrint).visibility = View.VISIBLE
            // The checks run in order: permission, enrolled fingerprints, then a secure lock
            // screen. Only the first failing one is reported.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.USE_FINGERPRINT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                showToast(
                    mContext,
                    getString(R.string.fingerprint_permission_not_enabled)
                )
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                showToast(
                    mContext,
                    getString(R.string.register_one_fingerprint)
                )
            } else if (!keyguardManager.isKeyguardSecure) {
                showToast(
                    mContext,
                    getString(R.string.lock_screen_security_not_enabled)
                )
            } else {
                // The key is created before cipherInit, because cipherInit loads the key from
                // keyStore by alias. A key that needs user authentication can only be generated
                // when a secure lock screen is set, which the keyguard check above ensures.
                generateKey()
                // A false result means the key was permanently invalidated, for example after the
                // fingerprint set changed; authentication is then not started and no message is
                // shown.
                if (cipherInit()) {
                    val cryptoObject = FingerprintManager.CryptoObject(cipher!!)
                    val helper = FingerprintHandler(this, "normal")
                    helper.startAuth(fingerprintManager, cryptoObject)
                }
            }
        }
    }

    /**
     * Each call generates a key under KEY_NAME again. In AndroidKeyStore this replaces any
     * existing key with that alias.
     */
    protected fun generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var keyGenerator: KeyGenerator
        try {
            keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            )
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        }

        try {
            // load(null) is how AndroidKeyStore is initialised; it takes no input stream or
            // password.
            keyStore!!.load(null)
            // The key spec must match the transformation cipherInit builds (AES, CBC, PKCS7).
            // setUserAuthenticationRequired means the key can only be used through an
            // authenticated operation, which is the CryptoObject passed to FingerprintHandler.
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or
                            KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            )
            keyGenerator.generateKey()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            throw RuntimeException(e)
        } catch (e: CertificateException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Returns true when the cipher is ready for ENCRYPT_MODE with the stored key. It returns false
     * only for KeyPermanentlyInvalidatedException; every other failure is rethrown as
     * RuntimeException.
     */
    fun cipherInit(): Boolean {
        try {
            // The transformation string resolves to "AES/CBC/PKCS7Padding", which agrees with the
            // block mode and padding set in generateKey.
            cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7
            )
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException("Failed to get Cipher", e)
        }

        try {
            keyStore!!.load(null)
            // The cast assumes generateKey has already stored a key under KEY_NAME; keys in
            // AndroidKeyStore take no password, so null is passed.
            val key = keyStore!!.getKey(KEY_NAME, null) as SecretKey
            cipher!!.init(Cipher.ENCRYPT_MODE, key)
            return true
        } catch (e: KeyPermanentlyInvalidatedException) {
            // This is the only failure that the caller handles by skipping fingerprint
            // authentication instead of crashing into the catch in initViews.
            return false
        } catch (e: KeyStoreException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: CertificateException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: UnrecoverableKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: IOException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: InvalidKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        }

    }

    private fun setDummy() {}

}
