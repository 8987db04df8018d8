/*
 * Shows the server's notifications in a list, reloads them on each resume, and lets the user
 * delete one after confirming or open the send screen from the menu. onResume calls
 * getAllNotification, whose callback builds a new adapter over the returned list. A delete button
 * click goes from onClick to deleteConfirmation to doDeleteMessage, and a successful delete calls
 * getAllNotification again. Both requests share the mProgressDialog field, which each request
 * replaces with a new dialog. onClick needs mNotificationAdaptor, which is set only after a list
 * load succeeds.
 */
package com.prilatia.ut.tarbiyah.ui.SuperAdmin

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.RvAllNotificationAdaptor
import com.prilatia.ut.tarbiyah.model.CommonResponseModel
import com.prilatia.ut.tarbiyah.model.GetAllNotificationResponseModel
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.QuendelTransition

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.activity_view_all_notification.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewAllNotificationActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each request assigns a new dialog here, and its callbacks hide whichever instance the field
     * holds when they run.
     */
    lateinit var mProgressDialog: SpotsDialog
    /**
     * Assigned only inside a successful list load, so onClick must not fire before one. Each
     * reload replaces it with a new adapter over the new list.
     */
    lateinit var mNotificationAdaptor: RvAllNotificationAdaptor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_notification)

        inIt()
    }

    /**
     * Stores this activity as mContext, which onOptionsItemSelected later uses to build its
     * Intent.
     */
    private fun inIt() {
        mContext = this

        toolbar.let {
            showHomeBackOnToolbar(toolbar)
        }
    }

    /**
     * Success needs both a 2xx reply and status "1" in the body. Any other status shows the body's
     * message as a toast, and a non-2xx reply shows response.message().
     */
    private fun getAllNotification() {
        mProgressDialog = SpotsDialog(this)

        retrofitClient!!.getAllMessages().enqueue(object : Callback<GetAllNotificationResponseModel>{
            override fun onFailure(call: Call<GetAllNotificationResponseModel>, t: Throwable) {
                AppProgressDialog.hide(mProgressDialog)

                // Uses the NetworkError string when the throwable carries no message.
                AppAlerts().showAlertMessage(
                    this@ViewAllNotificationActivity, getString(R.string.alert_title_sorry), t.message ?: getString(R.string.NetworkError))
            }

            override fun onResponse(
                call: Call<GetAllNotificationResponseModel>,
                response: Response<GetAllNotificationResponseModel>
            ) {
                AppProgressDialog.hide(mProgressDialog)

                if(response.isSuccessful){
                    if(response.body()!!.status == "1"){
                        val mMessageList = response.body()!!.data

                        // The layout manager and the adapter are both built again on every
                        // successful load, so the list always shows the latest reply and never
                        // merges it with an older one.
                        rvNotification.layoutManager = LinearLayoutManager(this@ViewAllNotificationActivity)
                        // mMessageList is asserted non-null, so a status "1" reply without data
                        // throws here.
                        mNotificationAdaptor = RvAllNotificationAdaptor(
                            this@ViewAllNotificationActivity,
                            this@ViewAllNotificationActivity,
                            mMessageList!!,
                            this@ViewAllNotificationActivity
                        )

                        rvNotification.adapter = mNotificationAdaptor
                        mNotificationAdaptor.notifyDataSetChanged()

                    } else {

                        Toast.makeText(this@ViewAllNotificationActivity, response.body()!!.message, Toast.LENGTH_LONG).show()
                    }
                } else{
                    // For a non-2xx reply, message() is the HTTP status message, not a message
                    // from the body.
                    Toast.makeText(this@ViewAllNotificationActivity, response.message(), Toast.LENGTH_LONG).show()
                }
            }

        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_view_edit, menu)
        return true
    }

    /**
     * Only menu_add is handled here, and every item, this one included, is still passed to super,
     * whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when{
            item.itemId == R.id.menu_add -> {
                startActivity(Intent(mContext, SendNotificationActivity::class.java).putExtra("FROM", "Add"))
                QuendelTransition.overridePendingTransitionEnter(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnDelete -> {
                // The button's tag must be an Int position, or this cast throws. It indexes the
                // adapter's current list, so a tag of 2 deletes the id of the third notification.
                val mPos = v.tag as Int
                deleteConfirmation(mNotificationAdaptor.mNotificationList[mPos].id)
            }
        }
    }

    /**
     * The delete request runs only from the positive button's lambda, which captures messageId.
     */
    private fun deleteConfirmation(messageId: String) {
        AppAlerts().showAlertWithAction(
            this,
            getString(R.string.alert_title_confirm),
            getString(R.string.confirm_del_msg),
            getString(R.string.positive_btn_yes),
            getString(R.string.negative_btn_no),
             { _, _ ->
                 doDeleteMessage(messageId)
             },
            true
        )
    }

    /**
     * After a successful delete, the whole list is fetched again rather than one row being
     * removed, so the screen matches the server. Every failure is shown in an alert.
     */
    private fun doDeleteMessage(messageId: String) {
        mProgressDialog = SpotsDialog(this)
        AppProgressDialog.show(mProgressDialog)

        retrofitClient!!.deleteNotification(messageId).enqueue(object : Callback<CommonResponseModel>{
            override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {

                AppProgressDialog.hide(mProgressDialog)
                AppAlerts().showAlertMessage(this@ViewAllNotificationActivity, getString(R.string.alert_title_sorry), t.message ?: getString(R.string.NetworkError))
            }

            override fun onResponse(
                call: Call<CommonResponseModel>,
                response: Response<CommonResponseModel>
            ) {
                AppProgressDialog.hide(mProgressDialog)
                if(response.isSuccessful){
                    if(response.body()!!.status == "1"){
                        getAllNotification()
                    }else {
                        AppAlerts().showAlertMessage(this@ViewAllNotificationActivity, getString(R.string.alert_title_info), response.body()!!.message)
                    }
                } else {
                    AppAlerts().showAlertMessage(this@ViewAllNotificationActivity, getString(R.string.alert_title_info), response.message())
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()

        // Reloading here means new items appear on return from SendNotificationActivity.
        getAllNotification()
    }
}
