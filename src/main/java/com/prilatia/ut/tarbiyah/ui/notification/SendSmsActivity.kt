/*
 * Sends one notification text to the students picked on the previous screen. onCreate reads their
 * comma-separated ids from the STUDENT_IDS extra, starts fetchAllNotification to show the
 * templates, and wires the send and cancel buttons. sendMessage takes the text from finalMessage
 * and the teacher id from preferences, then posts them with the ids through sendNotification. When
 * the server reports status "1", the screen closes and returns to the student list.
 */
package com.prilatia.ut.tarbiyah.ui.notification

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.CreateNotificationListAdapter
import com.prilatia.ut.tarbiyah.model.create_notification.AllNotificationModel
import com.prilatia.ut.tarbiyah.model.create_notification.NotificationData
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse
import dmax.dialog.SpotsDialog
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class SendSmsActivity : BaseActivity(), View.OnClickListener {
    private var msgListAdapter : CreateNotificationListAdapter? = null
    /**
     * Set once in onCreate and passed to sendNotification unchanged.
     */
    private var studentIds: String = ""
    private var msgList: ArrayList<NotificationData>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.send_notification)

        // Throws if the activity starts without the extra; SendNotificationActivity starts it only
        // with a non-empty id string.
        studentIds = intent.extras?.getString("STUDENT_IDS")!!
        fetchAllNotification()
        // Send can be tapped before the templates arrive, and the message text is then "".
        findViewById<Button>(R.id.btnSend).setOnClickListener { sendMessage() }
        findViewById<Button>(R.id.btnCancel).setOnClickListener { onBackPressed() }
    }


    private fun fetchAllNotification(){
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofitClient = retrofitClient
            // Unlike sendMessage, this dereferences the client with !!, so a null client throws
            // here.
            val templatesCall = retrofitClient!!.getAllNotifications()
            RetrofitService.getAllMsg(getDialog(mContext),
                    templatesCall, object : WebResponse {
                override fun onResponseSuccess(result: Response<*>) {
                    // The body is cast to the model, and data!! throws if the body is null.
                    val data: AllNotificationModel? = result.body() as AllNotificationModel?
                    if (data!!.status == "1") {
                        // An empty template list leaves msgListAdapter null, and finalMessage
                        // then sends no text.
                        if (data.data.size > 0) {
                            msgList = data.data as ArrayList<NotificationData>?
                            msgListAdapter = CreateNotificationListAdapter(mContext, msgList, this@SendSmsActivity)
                            val layoutManager = LinearLayoutManager(applicationContext)
                            findViewById<RecyclerView>(R.id.rvCreateMsg).layoutManager = layoutManager
                            findViewById<RecyclerView>(R.id.rvCreateMsg).adapter = msgListAdapter
                            msgListAdapter?.notifyDataSetChanged()
                        }
                    }else{
                        // Any status other than "1" shows the server's message and loads no list.
                        showToast(mContext, data.message)
                    }
                }
                override fun onResponseFailed(error: String) {
                    // Failures are only logged, and the template list stays empty.
                    Log.v("RESPONSE_ERROR", error)
                }
            })
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }

    private fun sendMessage(){
        // This is "" when no template is selected, and it is still sent.
        val msg = finalMessage()
        // The same "TeacherId" preference that SendNotificationActivity used to load the students.
        val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofitClient = retrofitClient
            retrofitClient?.let {
                val sendCall = it.sendNotification(studentIds, msg, teacherId)
                sendCall?.let {
                    RetrofitService.getResponseBody(SpotsDialog(mContext), sendCall, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            // The raw body is parsed as JSON; getString throws JSONException if
                            // "status" or "message" is missing.
                            val item: ResponseBody? = result.body() as ResponseBody?
                            val data: JSONObject? = JSONObject(item!!.string())

                            if (data!!.getString("status") == "1") {
                                showToast(mContext, data.getString("message"))
                                // On success it closes via onBackPressed, so the exit transition
                                // also plays.
                                onBackPressed()
                            }else{
                                // On a failed status the screen stays open, so the user can send
                                // again.
                                showToast(mContext, data.getString("message"))
                            }
                        }

                        override fun onResponseFailed(error: String) {
                            // Network or HTTP failures are only logged, and no toast is shown.
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }
            }
        }
    }


    // Text of the last selected notification template
    private fun finalMessage(): String{
        // msgListAdapter stays null until the templates load; until then nothing is selected.
        val shownMessages = msgListAdapter?.shownMessageList() ?: ArrayList()
        var message = ""
        // Each selected template overwrites message, so with templates A and B both selected the
        // result is B's text.
        for (i in shownMessages.indices){
            val notification = shownMessages[i]
            if (notification.isSelected) {
                message = notification.text
            }
        }
        return message
    }



    override fun onClick(v: View?) {
    }
}
