/*
 * Runs the super admin sign-in screen: username and password login against the server, plus
 * fingerprint sign-in on API 23 and up. onCreate asks for READ_PHONE_STATE, and initViews runs
 * only once that permission is settled; it sets up the fingerprint section and attaches all button
 * listeners. For fingerprint sign-in, generateKey creates an AES key in the Android Keystore that
 * needs user authentication, and cipherInit reads that key back into an encrypt-mode cipher.
 * generateKey must run first, because it sets the shared keyStore that cipherInit uses with !!. A
 * successful login stores the login flag and user type, then replaces this screen with
 * SuperAdminDashBoard.
 */
package com.prilatia.ut.tarbiyah.ui.SuperAdmin

import android.app.KeyguardManager
import android.content.ClipData
import android.content.ClipboardManager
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

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.FingerprintHandler
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.google.firebase.iid.FirebaseInstanceId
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

import org.json.JSONObject

import retrofit2.Response

class SignInActivity : BaseActivity() {
    /**
     * Stays null until generateKey assigns it. If cipherInit ran first, keyStore!! would throw
     * NullPointerException.
     */
    private var keyStore: KeyStore? = null
    //Variable used for storing the key in the Android Keystore container
    private val KEY_NAME = "DaarUtTarbiyah"
    /**
     * Set by cipherInit. It is wrapped in a CryptoObject only when cipherInit returns true.
     */
    private var cipher: Cipher? = null
    /**
     * Assigned only in initFingerPrintView, which runs only on API 23 and up. Reading it on an
     * older device would throw UninitializedPropertyAccessException.
     */
    lateinit var fingerprintManager: FingerprintManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before checkPermission, because initViews may run straight away
        // and calls findViewById.
        setContentView(R.layout.activity_sign_in)

        //Check Runtime permission
        checkPermission()
    }

    private fun initViews() {
        //Check if the APIs used are compatible with the software version of the device
        //Initialize fingerprint view if fingerprint authentication is available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Catches every exception, including the RuntimeExceptions that generateKey and
            // cipherInit throw. A fingerprint failure is only logged, and the password login
            // listeners below are still attached.
            try {
                //call method to init views for fingerprint auth
                initFingerPrintView()
            } catch (e: Exception) {
                Log.e("SignInTag", e.toString())
            }

        }

        generateFirebaseInstallationsId(null)

        findViewById<Button>(R.id.btnLogIn).setOnClickListener {
            // Both fields are trimmed, so input of only spaces counts as empty. For example, "   "
            // becomes "" and shows the enter-username toast.
            var userName = findViewById<EditText>(R.id.etUser).text.toString().trim()
            var password = findViewById<EditText>(R.id.etPassword).text.toString().trim()
            // Branches are tested in order. If both fields are empty, only the username message
            // appears.
            when {
                userName == "" -> {
                    showToast(mContext, getString(R.string.enter_username))
                }
                password == "" -> {
                    showToast(mContext, getString(R.string.enter_password))
                }
                else -> {
                    performLogin(userName, password)
                }
            }
        }

        findViewById<CardView>(R.id.cardImei).setOnClickListener {
            // The message is the resource text followed by the device id string. Only the copy
            // button has a listener; cancel just closes the dialog.
            showAlertWithAction(mContext, getString(R.string.alert_title_imei_num),
                    getString(R.string.imei) + getDeviceIMEIString(), false, getString(R.string.positive_btn_copy),
                    getString(R.string.negative_btn_cancel),
                    DialogInterface.OnClickListener { _, _ -> copyIMEI() }, null)
        }

        //Click forgot password
        findViewById<TextView>(R.id.tvForget).setOnClickListener {
            showAlertWithAction(mContext, getString(R.string.alert_title_forgot_pwd), getString(R.string.forgot_pwd_msg),
                    false, getString(R.string.positive_btn_call), getString(R.string.negative_btn_cancel),
                    DialogInterface.OnClickListener { _, _ -> callToAdmin() }, null)
        }
    }

    //Login procedure starts here
    private fun performLogin(userName: String, password: String) {
        // With no network the method returns without any message.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            FirebaseInstanceId.getInstance().token
            var mApiService = retrofitClient
            // If the client or the call is null, nothing happens and no feedback is shown.
            if (mApiService != null) {
                // The !! throws NullPointerException if getDeviceIMEIString returns null.
                var call = mApiService.doLogin(userName, password, getDeviceIMEIString()!!)
                if (call != null) {
                    RetrofitService.getResponseBody(SpotsDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            var response = result.body() as ResponseBody
                            // JSONObject throws JSONException if the body is not valid JSON.
                            // getString also throws if "status" or "message" is missing.
                            val jsonResponse = JSONObject(response.string())
                            // The status is compared as text. For example, "1" counts as success,
                            // while "0" or any other value falls to the else branch and shows the
                            // server's message.
                            if (jsonResponse.getString("status") == "1") {
                                // Both preferences are written before the dashboard starts, so
                                // they are already stored when it opens.
                                AppPreference.setBooleanPreference(mContext, "isLogin", true)
                                AppPreference.setStringPreference(mContext, "UserType", "superAdmin")
                                showToast(mContext, jsonResponse.getString("message"))
                                startActivity(Intent(mContext, SuperAdminDashBoard::class.java))
                                QuendelTransition.overridePendingTransitionEnter(this@SignInActivity)
                                // Finishing removes the sign-in screen from the back stack, so
                                // pressing back on the dashboard does not return here.
                                finish()
                            } else {
                                showToast(mContext, jsonResponse.getString("message"))
                            }
                        }

                        // Failures are logged and shown in a toast.
                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                            showToast(mContext, error)
                        }
                    })
                }
            }
        }
    }
    //Login procedure Ends here

    //check permission Read_phoneState
    private fun checkPermission() {
        // Without READ_PHONE_STATE, views and listeners wait for the answer to the request.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
            initViews()
        } else {
            // Request code 1 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_PHONE_STATE), 1)
        }
    }

    //on permission result
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for any other request code are ignored.
        when (requestCode) {
            1 -> {
                // An interrupted permission request delivers an empty grantResults, so size is
                // checked before indexing. A refusal still sets the views up: the device id needs
                // no phone state.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViews()
                } else if (grantResults.isNotEmpty()) {
                    // If grantResults is empty, neither branch runs and no listeners are attached
                    // until checkPermission runs again in a new onCreate.
                    initViews()
                }
            }
        }
    }

    //Copy IMEI
    private fun copyIMEI() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The device id string is used as both the clip label and the clip text.
        val clip = ClipData.newPlainText(getDeviceIMEIString(), getDeviceIMEIString())
        clipboard.setPrimaryClip(clip)
        showToast(mContext, getString(R.string.imei_copied));
    }

    //Call To Admin
    private fun callToAdmin() {
        // ACTION_DIAL only opens the dialer with the number filled in. The user places the call,
        // so no CALL_PHONE permission is needed.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:5550000000")
        startActivity(intent)
    }


    //Fingerprint auth starts...
    private fun initFingerPrintView() {
        //call keyguard manager to secure lock screen and the fingerprint manager to handle fingerprint sensor
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
        // Without fingerprint hardware, the fingerprint section is hidden and no key is created.
        if (fingerprintManager.isHardwareDetected) {
            findViewById<LinearLayout>(R.id.llFingerPrint).visibility = View.VISIBLE
            //Valid below scenarios
            //check if user has enabled permission to use fingerprint sensor
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                showToast(mContext, getString(R.string.fingerprint_permission_not_enabled))
            }
            //(2) Check if user has enrolled at least one fingerprint
            else if (!fingerprintManager.hasEnrolledFingerprints()) {
                showToast(mContext, getString(R.string.register_one_fingerprint))
            }
            //(3) Check if user has secured the lock screen
            else if (!keyguardManager.isKeyguardSecure) {
                showToast(mContext, getString(R.string.lock_screen_security_not_enabled))
            } else {
                //If all above are valid then
                //Generate the key
                generateKey()
                //initialize cipher for encrytion
                if (cipherInit()) {
                    // cipher is non-null here, because cipherInit assigned it before returning
                    // true.
                    val cryptoObject = FingerprintManager.CryptoObject(cipher!!)
                    val helper = FingerprintHandler(this, "superAdmin")
                    helper.startAuth(fingerprintManager, cryptoObject)
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.llFingerPrint).visibility = View.GONE
        }

    }

    //Generate key for encryption
    protected fun generateKey() {
        try {
            // If this fails, keyStore stays null. keyStore!! below then throws
            // NullPointerException, which none of these catch blocks handle, so it reaches the
            // catch in initViews.
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (exc: Exception) {
            exc.printStackTrace()
        }

        //Generate the key
        var keyGenerator: KeyGenerator? = null
        try {
            // Using the AndroidKeyStore provider keeps the generated key inside the platform
            // keystore. Lookup failures are rethrown unchecked.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        }

        //Initialize an empty KeyStore
        try {
            // An AndroidKeyStore instance must be loaded with a null parameter before it can be
            // used.
            keyStore!!.load(null)

            //Initialize the KeyGenerator
            keyGenerator!!.init(KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build())

            //Generate the key
            keyGenerator!!.generateKey()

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

    //Initialize cipher for encryption
    fun cipherInit(): Boolean {
        /** Creates a Cipher instance   */
        try {
            // This transformation must stay in step with the key spec in generateKey.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException("Failed to get Cipher", e)
        }

        try {
            // The keystore is loaded again here, so this step does not depend on earlier loading
            // state.
            keyStore!!.load(null)
            // getKey returns null if no key exists under this alias, and casting null to SecretKey
            // then throws.
            val key = keyStore!!.getKey(KEY_NAME, null) as SecretKey
            // KeyPermanentlyInvalidatedException is a subclass of InvalidKeyException. It must be
            // caught before the InvalidKeyException branch, or it would be rethrown instead of
            // returning false.
            cipher!!.init(Cipher.ENCRYPT_MODE, key)
            //Return true if the cipher has been initialized successfully
            return true
        } catch (e: KeyPermanentlyInvalidatedException) {
            //Return false if cipher initialization failed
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
    //Finger print auth ends...
}
