/*
 * Signs a user in using the device id stored under "deviceImei", then sends them to the teacher or
 * supervisor home screen. onCreate calls doLogin, which asks the server for the users tied to that
 * device. A single match is opened at once; several matches are listed, and each row calls onClick
 * with its position as the view tag. A choice from the list first sends the Firebase token through
 * updateFcmToken, then saves the login flags and opens the home screen. The single-match path
 * skips the token update.
 */
package com.prilatia.ut.tarbiyah.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.FingerPrintUserListAdapter
import com.prilatia.ut.tarbiyah.GridMainActivity
import com.prilatia.ut.tarbiyah.GridSuperVisorActivity
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.model.CommonResponseModel
import com.prilatia.ut.tarbiyah.model.finger_print_login.FingerPrintLoginModel
import com.prilatia.ut.tarbiyah.model.finger_print_login.UserByFingerPrintDatum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.SuperAdminDashBoard
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.google.firebase.iid.FirebaseInstanceId
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FingerPrintLoginActivity : BaseActivity(), View.OnClickListener {
    private var batchArray = arrayOf("Select a Batch", "FAJR", "ASR", "MAGHRIB", "ISHA")
    /**
     * Filled only when the server returns more than one user. onClick uses it as the list that row
     * tags index into.
     */
    private var userList: ArrayList<UserByFingerPrintDatum>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finger_print_login)
        doLogin()
    }


    /**
     * When offline, nothing is requested and the screen stays empty with no message.
     */
    private fun doLogin() {
        val deviceID = AppPreference.getStringPreference(mContext, "deviceImei")
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofit = retrofitClient
            retrofit?.let {
                val call = retrofit.doFingerPrintLogin(deviceID)
                call?.let {
                    RetrofitService.userByFingerPrint(SpotsDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val responseModel = result.body() as FingerPrintLoginModel
                            if (responseModel.status == "1") {
                                // A status "1" reply hides any earlier error text, even if the
                                // list turns out to be empty.
                                findViewById<TextView>(R.id.tvError).visibility = View.GONE
                                // An empty list with status "1" shows neither a list nor an error.
                                if (responseModel.data.size > 0) {

                                    // Exactly one user skips the list and signs that user in
                                    // directly.
                                    if (responseModel.data.size == 1) {
                                        val sUser = responseModel.data[0]
                                        openSingleUser(sUser)
                                    } else {
                                        userList = responseModel.data as ArrayList<UserByFingerPrintDatum>
                                        // The activity is the row click listener, so taps come
                                        // back to onClick with the row's view.
                                        val adapter = FingerPrintUserListAdapter(mContext, userList, this@FingerPrintLoginActivity)
                                        val layoutManager = LinearLayoutManager(applicationContext)
                                        findViewById<RecyclerView>(R.id.rvBatch).layoutManager = layoutManager
                                        findViewById<RecyclerView>(R.id.rvBatch).adapter = adapter
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            } else {
                                // A status other than "1" shows the server's message in place of
                                // the list.
                                findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvError).text = responseModel.message
                            }
                        }

                        // A failed request is only logged. No error text is shown.
                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBatch -> {
                // The tag is read as an Int index into userList, which the multi-user branch of
                // doLogin filled.
                val position = v!!.tag as Int
                val sData = userList!![position]
                takeUserToWelcomeScreen(sData)
            }
        }
    }

    /**
     * "UserType" is saved for any type. Only "teacher" and "supervisor" go on to the token update
     * and navigation.
     */
    private fun takeUserToWelcomeScreen(user: UserByFingerPrintDatum) {
        AppPreference.setStringPreference(mContext, "UserType", user.userType)
        when (user.userType) {
            "teacher" -> {
                updateFcmToken(user.id, "teacher")
            }
            "supervisor" -> {
                updateFcmToken(user.id, "supervisor")
            }
        }
    }

    /**
     * Navigation happens in onResponse whatever the HTTP status or body. A network failure is
     * shown as a toast and leaves the user on this screen. A null token is sent as the text "null".
     */
    private fun updateFcmToken(id: String, type: String) {
        // Sent as a map of "user_id", "device_token" and "user_type".
        val params = HashMap<String, String>()
        params["user_id"] = id
        params["device_token"] = FirebaseInstanceId.getInstance().token.toString()
        params["user_type"] = type
        RetrofitService.retrofit!!.updateFCMToken(params).enqueue(
                object : Callback<CommonResponseModel> {
                    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                        showToast(mContext, t.message ?: getString(R.string.NetworkError))
                    }

                    override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                        // Branches on the type argument passed in, not on anything in the
                        // response.
                        when (type) {
                            "superadmin" -> {
                                AppPreference.setBooleanPreference(this@FingerPrintLoginActivity, "isLogin", true)
                                startActivity(Intent(this@FingerPrintLoginActivity, SuperAdminDashBoard::class.java))
                            }
                            "teacher" -> {
                                AppPreference.setBooleanPreference(this@FingerPrintLoginActivity, "isLogin", true)
                                // Teachers have their id saved as "TId", matching openSingleUser.
                                AppPreference.setStringPreference(this@FingerPrintLoginActivity, "TId", id)
                                // On this path finish comes before startActivity, and no
                                // QuendelTransition animation is applied.
                                finish()
                                startActivity(Intent(this@FingerPrintLoginActivity, GridMainActivity::class.java))
                            }
                            "supervisor" -> {
                                AppPreference.setBooleanPreference(this@FingerPrintLoginActivity, "isLogin", true)
                                // Supervisors have their id saved as "TeacherId", the key
                                // AttendanceActivity reads.
                                AppPreference.setStringPreference(this@FingerPrintLoginActivity, "TeacherId", id)
                                finish()
                                startActivity(Intent(this@FingerPrintLoginActivity, GridSuperVisorActivity::class.java))
                            }
                        }
                    }
                })
    }

    /**
     * Mirrors the routing in updateFcmToken but sends no token. The enter transition is applied
     * right after startActivity so it animates that launch. finish then removes this login screen
     * from the back stack.
     */
    private fun openSingleUser(sUser: UserByFingerPrintDatum) {
        AppPreference.setStringPreference(mContext, "UserType", sUser.userType)
        when (sUser.userType) {
            "teacher" -> {
                AppPreference.setBooleanPreference(mContext, "isLogin", true)
                AppPreference.setStringPreference(mContext, "TId", sUser.id)
                startActivity(Intent(mContext, GridMainActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
                finish()
            }
            "supervisor" -> {
                AppPreference.setBooleanPreference(mContext, "isLogin", true)
                AppPreference.setStringPreference(mContext, "TeacherId", sUser.id)
                startActivity(Intent(mContext, GridSuperVisorActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
                finish()
            }
        }
    }

}
