/*
 * Shows the notifications for the user whose "id" and "userType" arrive as intent extras, fetching
 * them through a Retrofit call whose callback is this activity. getNotification opens a progress
 * dialog and enqueues the request, and onResponse or onFailure hides that dialog. A response with
 * status "1" is bound to the RecyclerView. Any other status, or an unsuccessful HTTP response,
 * shows an alert whose OK button closes the screen. Tapping a row with the id llInnerMain shows
 * that row's message, and pressing OK marks the row as read.
 */
package com.prilatia.ut.tarbiyah.ui

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.RvAllNotificationAdaptor
import com.prilatia.ut.tarbiyah.model.GetAllNotificationResponseModel
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import dmax.dialog.SpotsDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewNotificationBySupervisorTeacherActivity : BaseActivity(), Callback<GetAllNotificationResponseModel>, View.OnClickListener {
    /**
     * Assigned only in onResponse after a successful load, so onClick relies on rows existing only
     * after that assignment.
     */
    lateinit var mNotificationAdaptor: RvAllNotificationAdaptor
    /**
     * Created in getNotification before the request is enqueued, so both callbacks can hide it.
     */
    lateinit var mProgressDialog: SpotsDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_notification_by_supervisor_teacher)

        inIt()
    }

    private fun inIt() {
        showHomeBackOnToolbar(findViewById<Toolbar>(R.id.toolbar))
        val userType = intent.getStringExtra("userType")
        val id = intent.getStringExtra("id")
        Log.v("dip", "intent values : " + userType + " " + id)
        getNotification(userType, id)
    }

    private fun getNotification(userType: String?, id: String?) {
        mProgressDialog = SpotsDialog(this)
        AppProgressDialog.show(mProgressDialog)

        val param = HashMap<String, String>().apply {
            // Both extras are required: a missing "id" or "userType" throws here through !!,
            // before any request is sent.
            put("id", id!!)
            put("type", userType!!)
        }
        retrofitClient!!.getMessagesById(param).enqueue(this)
    }

    override fun onFailure(call: Call<GetAllNotificationResponseModel>, t: Throwable) {
        AppProgressDialog.hide(mProgressDialog)
        Log.v("dip", "fail : " + t.message)
        // Falls back to the NetworkError string when the throwable has no message.
        AppAlerts().showAlertMessage(this, getString(R.string.alert_title_sorry), t.message ?: getString(R.string.NetworkError))
    }

    override fun onResponse(call: Call<GetAllNotificationResponseModel>, response: Response<GetAllNotificationResponseModel>) {
        AppProgressDialog.hide(mProgressDialog)
        if (response.isSuccessful) {
            // Only status "1" counts as success; any other value shows the body's message and
            // leaves the screen.
            if (response.body()!!.status == "1") {
                // Resets the stored "notificationCount" preference to 0 once the list has loaded.
                AppPreference.setIntegerPreference(this, "notificationCount", 0)
                val notificationList = response.body()!!.data
                findViewById<RecyclerView>(R.id.rvNotification).layoutManager = LinearLayoutManager(this)
                mNotificationAdaptor = RvAllNotificationAdaptor(this, this@ViewNotificationBySupervisorTeacherActivity, notificationList!!, this)
                findViewById<RecyclerView>(R.id.rvNotification).adapter = mNotificationAdaptor
                mNotificationAdaptor.notifyDataSetChanged()
            } else {
                goBackToPreviousActivity(response.body()!!.message)
            }
        } else {
            // For a non-2xx response, the HTTP status message is shown instead of a body message.
            goBackToPreviousActivity(response.message())
        }
    }

    /**
     * The message must be non-null. Pressing OK closes this screen through onBackPressed.
     */
    private fun goBackToPreviousActivity(message: String?) {
        AppAlerts().showAlertWithAction(
                this,
                getString(R.string.alert_title_info),
                message!!, getString(R.string.positive_btn_ok),
                "", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                this@ViewNotificationBySupervisorTeacherActivity.onBackPressed()
            }
        }, false)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llInnerMain -> {
                // The row view's tag must hold its list position as an Int, which indexes the
                // adapter's list.
                val selectedPosition = view!!.tag as Int
                val notification = mNotificationAdaptor.mNotificationList[selectedPosition]

                AppAlerts().showAlertWithAction(
                        this,
                        getString(R.string.alert_title_info),
                        notification.message, getString(R.string.positive_btn_ok),
                        "", object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                        // The row is marked as read only after OK is pressed, and it is redrawn
                        // through notifyDataSetChanged.
                        mNotificationAdaptor.mNotificationList[selectedPosition].read_status = "1"
                        mNotificationAdaptor.notifyDataSetChanged()
                    }
                }, false)
            }
        }
    }
}
