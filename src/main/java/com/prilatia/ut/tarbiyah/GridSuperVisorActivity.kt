/*
 * Runs the supervisor's home screen. It fills a two-column grid with eleven tiles, and a tile
 * click is routed by the clicked view's Int tag to another screen or to an in-place dialog. Each
 * time the screen resumes it fetches the user's profile and shows the name and photo. The fee and
 * week-off dialogs collect input and post it through retrofitClient behind a spinner. The instance
 * registers itself in a static slot as the notification handler, so updateNotification can play a
 * sound and raise an alert leading to the notification list. Any options-menu item leads to a
 * logout confirmation that clears preferences and restarts at sign-in.
 */
package com.prilatia.ut.tarbiyah

import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.prilatia.ut.tarbiyah.adapter.GridSupervisorAdapter
import com.prilatia.ut.tarbiyah.javaclass.GridData
import com.prilatia.ut.tarbiyah.model.GetBatchesListResponseModel
import com.prilatia.ut.tarbiyah.model.CommonResponseModel
import com.prilatia.ut.tarbiyah.model.UserModel
import com.prilatia.ut.tarbiyah.model.book.Book
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.ui.PdfWebViewActivity
import com.prilatia.ut.tarbiyah.ui.SettingsActivity
import com.prilatia.ut.tarbiyah.ui.SignInActivity
import com.prilatia.ut.tarbiyah.ui.ViewNotificationBySupervisorTeacherActivity
import com.prilatia.ut.tarbiyah.ui.books.BooksActivity
import com.prilatia.ut.tarbiyah.ui.dialogs.AskLanguageDialogFragment
import com.prilatia.ut.tarbiyah.ui.dialogs.AskLanguageSubmitListener
import com.prilatia.ut.tarbiyah.ui.holiday.MarkHolidaysActivity
import com.prilatia.ut.tarbiyah.ui.supervisor.reports.TeacherReportsActivity
import com.prilatia.ut.tarbiyah.ui.supervisor.requirement.SPRaiseRequirementActivity
import com.prilatia.ut.tarbiyah.ui.supervisor.teacher.TeacherActivity
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.AppUpdateCheck
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.prilatia.ut.tarbiyah.utils.UpdateNotificationHandlerInterface
import com.google.gson.Gson
import com.vallalix.retrofits.WebResponse

import de.hdodenhof.circleimageview.CircleImageView

import dmax.dialog.SpotsDialog

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GridSuperVisorActivity : BaseActivity(), View.OnClickListener,UpdateNotificationHandlerInterface,MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener {

    /**
     * Tile models in display order, built once in inIt and handed to the adapter.
     */
    internal  lateinit var alist:ArrayList<GridData>
    private lateinit var imgProfile: CircleImageView
    private var txtName: AppCompatTextView? = null
    lateinit var adapter :GridSupervisorAdapter
    private lateinit var recyclerView : RecyclerView

    /**
     * Holds the most recently created notification player; onDestroy releases whatever is left
     * here.
     */
    var mMediaPlayer:MediaPlayer? = null
    /**
     * The day button currently highlighted in the week-off dialog. It is not cleared when a dialog
     * closes, so it can still point at a button from an earlier opening.
     */
    var previousClickButton:Button? = null
    private var directBook:Book? = null

    // Plays the notification sound and shows an alert leading to the notification list
    override fun updateNotification() {
        // Each notification builds a fresh player, because each alert's OK button releases its
        // own one and a released player cannot be reused.
        mMediaPlayer = MediaPlayer()
        mMediaPlayer!!.setOnErrorListener(this)
        mMediaPlayer!!.setOnPreparedListener(this)
        mMediaPlayer!!.isLooping = true
        // Points at the raw sound resource inside this app's own package, so no file access is
        // needed.
        val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.new_job)
        mMediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mMediaPlayer!!.setDataSource(this, uri)
        mMediaPlayer!!.isLooping = false
        // Preparation runs in the background and onPrepared starts playback once it is ready, so
        // this call does not block the caller.
        mMediaPlayer!!.prepareAsync()
        // A local copy is captured so the alert's OK button stops and releases the player made for
        // this alert, even if a later notification has replaced mMediaPlayer.
        val mediaPlayer = mMediaPlayer!!
        // The adapter refresh and the alert touch views, so they are posted to the UI thread and
        // updateNotification can be called from any thread.
        runOnUiThread {
            if(adapter!=null) {
                adapter.notifyDataSetChanged()
            }

            AppAlerts().showAlertWithAction(this@GridSuperVisorActivity,getString(R.string.alert_title_info),getString(R.string.new_notification),getString(R.string.positive_btn_ok),"",DialogInterface.OnClickListener { dialog, which ->  mediaPlayer.stop()

            mediaPlayer.release()

            // The TeacherId preference holds the signed-in user's id; updateFee and setWeekOff
            // send the same value as supervisor_id.
            val id = AppPreference.getStringPreference(this@GridSuperVisorActivity,"TeacherId")

            startActivity(Intent(mContext,ViewNotificationBySupervisorTeacherActivity::class.java).putExtra("userType","supervisor").putExtra("id",id))
            QuendelTransition.overridePendingTransitionEnter(this@GridSuperVisorActivity)
            },false)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supervisor)
        // Installing the toolbar as the action bar is what lets onCreateOptionsMenu place the
        // logout menu on it.
        setSupportActionBar(findViewById(R.id.toolbar))
        // Registers this instance as the shared notification handler. Each new instance overwrites
        // the previous registration, and onDestroy drops it.
        mNotificationHandler = this
        inIt()
    }

    /**
     * Wires the views and builds the tile list and grid; it runs once per onCreate, before any
     * onResume, so adapter is set by the time onResume uses it.
     */
    private fun inIt(){
        // Starts the app version check as soon as the screen is built.
        AppUpdateCheck(this).checkCurrentAppVersion()
        imgProfile      = findViewById(R.id.img_profile)
        txtName         = findViewById(R.id.txt_name)
        recyclerView = findViewById(R.id.recyclerView)
        alist = ArrayList<GridData>()
        // Entries follow the same order as the tag branches in onClick (tag 0 opens teachers, tag
        // 10 portfolio), so adding or moving an entry needs a matching change there.
        alist.add(GridData(R.drawable.icf_add_teacher,getString(R.string.add_teacher),R.color.colorBgFive))
        alist.add(GridData(R.drawable.icf_file_reports,getString(R.string.report),R.color.colorBgTwo))
        alist.add(GridData(R.drawable.icf_file,getString(R.string.raise),R.color.colorBgThree))
        alist.add(GridData(R.drawable.icf_gears,getString(R.string.settings),R.color.colorBgFour))
        alist.add(GridData(R.drawable.ic_mark_holiday,getString(R.string.mark_holidays),R.color.colorBgSix))
        alist.add(GridData(R.drawable.ic_mark_holiday,getString(R.string.set_week_off),R.color.colorBgEight))
        alist.add(GridData(R.drawable.ic_money,getString(R.string.add_fees),R.color.colorBgNine))
        alist.add(GridData(R.drawable.ic_bell,getString(R.string.notification),R.color.colorBgSix))
        alist.add(GridData(R.drawable.syllabus,getString(R.string.syllabus),R.color.colorBgFive))
        alist.add(GridData(R.drawable.syllabus,getString(R.string.direct_book),R.color.colorBgFive))
        alist.add(GridData(R.drawable.ic_bell,getString(R.string.portfolio),R.color.colorBgFive))

        adapter  = GridSupervisorAdapter(alist,this,this)
        recyclerView.adapter = adapter
        // Two columns, scrolling vertically, not reversed.
        val manager = GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false)
        recyclerView.layoutManager = manager

    }

    /**
     * Builds the id and type parameters from stored preferences, then hands the prepared call to
     * handleUserInfoResponse, which runs it.
     */
    private fun getUserData() {
        val progressDialog = SpotsDialog(this)
        AppProgressDialog.show(progressDialog)
        val params = HashMap<String,String>()
        params["id"] = AppPreference.getStringPreference(this,"TeacherId")
        params["type"] = AppPreference.getStringPreference(this,"UserType")
        val apiInterface = retrofitClient
        if(apiInterface!=null) {
            val call: Call<ResponseBody>? = apiInterface.getUserInfo(params)
            if (call != null) {
                // This spinner is hidden as soon as the call object exists, before the request
                // runs; the request's own spinner is created in handleUserInfoResponse.
                AppProgressDialog.hide(progressDialog)
                handleUserInfoResponse(call)
            }
        }

    }

    private fun handleUserInfoResponse(call: Call<ResponseBody>){
        val progressDialog = SpotsDialog(mContext)

        // RetrofitService runs the call with its own progress dialog and reports back through the
        // two WebResponse methods below.
        RetrofitService.getResponseBody(progressDialog,call, object : WebResponse {
            override fun onResponseSuccess(result: Response<*>) {
                val responseBody = result.body() as ResponseBody
                // The raw body can be read as a string only once, so it is parsed straight into a
                // JSONObject here.
                val jsonObject = JSONObject(responseBody.string())
                // The server signals success with the string "1"; in that case the "data" object
                // is mapped onto UserModel by Gson, and otherwise the server's own message is
                // shown.
                if (jsonObject.getString("status") == "1") {

                    val successObject = jsonObject.getJSONObject("data")
                    val userModel = Gson().fromJson(successObject.toString(),UserModel::class.java)
                    showUserInfo(userModel)


                } else {

                        AppAlerts().show(mContext,jsonObject.getString("message"))

                }
            }

            override fun onResponseFailed(error: String) {

                // Transport or HTTP failures are logged and shown to the user as they come.
                Log.v("RESPONSE_ERROR",error)
                AppAlerts().show(mContext,error)

            }
        })



    }

    private fun showUserInfo(user: UserModel) {
        // Glide.with(this) ties the image load to this activity's lifecycle, and the placeholder
        // shows until the image arrives or when the URL does not load.
        Glide.with(this).load(user.imageUrl).placeholder(R.drawable.dummy_profile).into(imgProfile)
        txtName?.text = user.name
    }


    override fun onClick(  v : View) {
        // The cast requires every grid cell to carry an Int tag; a missing or non-Int tag makes
        // the cast throw.
        val tag = v.tag as Int

        if(tag == 0){
            startActivity(Intent(mContext, TeacherActivity::class.java))
            QuendelTransition.overridePendingTransitionEnter(this)
        }else if(tag  == 1){
            startActivity(Intent(mContext, TeacherReportsActivity::class.java))
            QuendelTransition.overridePendingTransitionEnter(this)
        }else if(tag  == 2){
            startActivity(Intent(mContext, SPRaiseRequirementActivity::class.java))
            QuendelTransition.overridePendingTransitionEnter(this)
        }else if(tag  == 3){
            // Settings receives the user type, and only this tile also finishes the home screen,
            // so going back from settings does not return here.
            startActivity(Intent(mContext, SettingsActivity::class.java).putExtra("TYPE","Supervisor"))
              finish()
            QuendelTransition.overridePendingTransitionEnter(this)
        }else if(tag  == 4){
            startActivity(Intent(mContext, MarkHolidaysActivity::class.java))
            QuendelTransition.overridePendingTransitionEnter(this)
        }
        else if(tag  == 5){
               openWeekOffDialog()
        }
        else if(tag  == 6){
            openSetFeesDialog()
        }else if(tag  == 7){
            val id = AppPreference.getStringPreference(this,"TeacherId")

           startActivity(Intent(mContext,ViewNotificationBySupervisorTeacherActivity::class.java).putExtra("userType","supervisor").putExtra("id",id))
            QuendelTransition.overridePendingTransitionEnter(this)

        }else if(tag  == 8){
            // Tags 8, 9 and 10 all ask for a language first; the type passed to
            // onAskLanguageSubmit decides which book list opens after the choice.
            val dialog = AskLanguageDialogFragment()
            dialog.setAskLanguageListener(onAskLanguageSubmit(""))
            dialog.show(supportFragmentManager,"ask_language")
        }else if(tag  == 9){
            val dialog = AskLanguageDialogFragment()
            dialog.setAskLanguageListener(onAskLanguageSubmit("Handbook"))
            dialog.show(supportFragmentManager,"ask_language")
        }else if(tag  == 10){
            val dialog = AskLanguageDialogFragment()
            dialog.setAskLanguageListener(onAskLanguageSubmit("Portfolio"))
            dialog.show(supportFragmentManager,"ask_language")
        }


    }

    /**
     * Opens the PDF viewer with the id and link of directBook, or shows a toast when no book is
     * set.
     */
    private fun openBook(){
        if(directBook==null){
            showToast(this,resources.getString(R.string.no_book))
        }else {


            val intent = Intent(this, PdfWebViewActivity::class.java)
            intent.putExtra("PDF_ID", directBook!!.id)
            intent.putExtra("PDF_LINK", directBook!!.pdfLink)
            startActivity(intent)
            QuendelTransition.overridePendingTransitionEnter(this)
        }
    }

    /**
     * Maps a type to a book opener. "Portfolio" and "Handbook" match exactly, and any other type
     * falls through to syllabus, so the "" used by tag 8 opens the syllabus list with the chosen
     * language.
     */
    private fun onAskLanguageSubmit(type:String): AskLanguageSubmitListener {
        return object : AskLanguageSubmitListener {
            override fun onSubmit(value: String) {
                if(type=="Portfolio") {
                    openPortfolioBooks(value)
                }else if(type=="Handbook"){
                    openHandbookBooks(value)
                }else{
                    openSyllabusBooks(value)
                }
            }
        }
    }

    /**
     * All three openers start BooksActivity with the chosen language. Syllabus sends no gridButton
     * extra, while portfolio and handbook set it to "portfolio" or "handbook".
     */
    internal fun openSyllabusBooks(value: String) {
        val intent = Intent(mContext, BooksActivity::class.java)
        intent.putExtra("bk_language", value)
        startActivity(intent)
        QuendelTransition.overridePendingTransitionEnter(this)
    }

    internal fun openPortfolioBooks(value: String) {
        val intent = Intent(mContext, BooksActivity::class.java)
        intent.putExtra("bk_language", value)
        intent.putExtra("gridButton", "portfolio")
        startActivity(intent)
        QuendelTransition.overridePendingTransitionEnter(this)
    }

    internal fun openHandbookBooks(value: String) {
        val intent = Intent(mContext, BooksActivity::class.java)
        intent.putExtra("bk_language", value)
        intent.putExtra("gridButton", "handbook")
        startActivity(intent)
        QuendelTransition.overridePendingTransitionEnter(this)
    }


    private fun logout() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.alert_title_logout))
            .setMessage(getString(R.string.confirm_logout_msg))
            .setPositiveButton(getString(R.string.positive_btn_yes), DialogInterface.OnClickListener { dialog, which ->
                run {
                    // Only the Yes button clears the session; the No button has no listener and
                    // just dismisses the dialog.
                    clearAllPreferences()
                }
            })
            .setNegativeButton(getString(R.string.negative_btn_no), null)
            .create()
            .show()
    }

    /**
     * Wipes all stored preferences, including the TeacherId and UserType the other requests read.
     */
    private fun clearAllPreferences() {
        AppPreference.clearAllPreferences(this)
        val intent = Intent(this, SignInActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the existing back stack, so sign-in becomes
        // the only activity and Back cannot return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_logout, menu)
        return true
    }

    /**
     * Every menu item, whatever its id, goes to the logout confirmation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        logout()

        return super.onOptionsItemSelected(item)
    }

    private fun openSetFeesDialog() {
        val alertDialogBuilder = AlertDialog.Builder(mContext)
        alertDialogBuilder.setCancelable(true)
        val inflater = layoutInflater
        // Inflated with no parent because the dialog supplies its own container once setView
        // attaches it.
        val dialogView = inflater.inflate(R.layout.dilogue_fees, null)
        alertDialogBuilder.setView(dialogView)
        val alertDialogAndroid = alertDialogBuilder.create()
        var editTextAdminFees: EditText
        var editTextMonthlyFees: EditText
        var buttonSubmit: Button
        var buttonCancel: Button
        buttonCancel = dialogView.findViewById<Button>(R.id.buttonCancel)
        buttonSubmit = dialogView.findViewById<Button>(R.id.buttonSubmit)
        editTextAdminFees = dialogView.findViewById<EditText>(R.id.editTextAdminFees)
        editTextMonthlyFees = dialogView.findViewById<EditText>(R.id.editTextMonthlyFees)
        buttonCancel.setOnClickListener(View.OnClickListener {
            alertDialogAndroid.dismiss()
        })
        // The dialog stays open until both fields pass isValidFee, so a rejected entry keeps what
        // was typed. Values are only trimmed, not checked as numbers, before they are sent.
        buttonSubmit.setOnClickListener( View.OnClickListener {
            val admitionFee = editTextAdminFees.text.toString().trim()
            val monthlyFee = editTextMonthlyFees.text.toString().trim()


            if (isValidFee(admitionFee,monthlyFee)) {
                alertDialogAndroid.dismiss()
                updateFee(admitionFee,monthlyFee)
            }
        })
        alertDialogAndroid.show()
    }


    /**
     * Posts both fees with the supervisor id. The spinner is hidden on every path, both in the
     * response handler and in the failure handler.
     */
    private fun updateFee(admitionFee: String, monthlyFee:String) {
        val progressDialog = SpotsDialog(this)
        AppProgressDialog.show(progressDialog)
        val params = HashMap<String,String>()
        params["admission_fee"] = admitionFee
        params["supervisor_id"] = AppPreference.getStringPreference(this,"TeacherId")
        params["monthly_fee"] = monthlyFee
        // Requires retrofitClient to be set; the non-null assertion throws before any request if
        // it is null.
        val call = retrofitClient!!.updateFeeBySuperVisor(params)
        // Retrofit delivers these callbacks on the Android main thread, so alerts can be shown
        // directly.
        call.enqueue(object : Callback<CommonResponseModel> {
            override fun onResponse(
                call: Call<CommonResponseModel>,
                response: Response<CommonResponseModel>
            ) {
                AppProgressDialog.hide(progressDialog)

                if (response.isSuccessful) {
                    // Status "1" picks the success title and any other status picks the sorry
                    // title; both show the server's message.
                    val status = response.body()!!.status
                    val message = response.body()!!.message
                    if (status == "1") {
                        AppAlerts().showAlertMessage(this@GridSuperVisorActivity,getString(R.string.alert_title_success),message)

                    }else {
                        AppAlerts().showAlertMessage(this@GridSuperVisorActivity,getString(R.string.alert_title_sorry),message)

                    }

                }else{
                    // A non-2xx reply carries no parsed body here, so the HTTP reason phrase is
                    // shown instead.
                    AppAlerts().showAlertMessage(this@GridSuperVisorActivity,getString(R.string.alert_title_sorry),response.message())

                }

            }

            override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                AppProgressDialog.hide(progressDialog)
                // Falls back to the generic network error text when the throwable has no message.
                AppAlerts().showAlertMessage(this@GridSuperVisorActivity,getString(R.string.alert_title_sorry),t.message ?: getString(R.string.NetworkError))

            }
        })
    }

    /**
     * The both-empty case is tested first so the user gets one combined message. For example,
     * "500" and "" fails on the monthly check, while "" and "" gets allFieldError instead of the
     * admission message.
     */
    private fun isValidFee(admitionFee: String, monthlyFee: String): Boolean {
        if (admitionFee.isEmpty() && monthlyFee.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.allFieldError), Toast.LENGTH_LONG)
                .show()
            return false
        }else if (admitionFee.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.admitionError), Toast.LENGTH_LONG)
                .show()

            return false
        }
        else if (monthlyFee.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.monthlyFeeError), Toast.LENGTH_LONG)
                .show()
            return false
        }


        return true
    }

    private fun openWeekOffDialog() {
        val alertDialogBuilder = AlertDialog.Builder(mContext)
        alertDialogBuilder.setCancelable(true)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_set_week_off, null)
        alertDialogBuilder.setView(dialogView)
        val alertDialogAndroid = alertDialogBuilder.create()
        // Captured by every button listener below; each day button overwrites it, so only the last
        // day tapped is submitted.
        var day = ""
        val btnMonday = dialogView.findViewById<Button>(R.id.btnMonday)
        val btnTuesday = dialogView.findViewById<Button>(R.id.btnTuesday)
        val btnWednesday = dialogView.findViewById<Button>(R.id.btnWednesday)
        val btnThursday = dialogView.findViewById<Button>(R.id.btnThursday)
        val btnFriday = dialogView.findViewById<Button>(R.id.btnFriday)
        val btnSaturday = dialogView.findViewById<Button>(R.id.btnSaturday)
        val btnSunday = dialogView.findViewById<Button>(R.id.btnSunday)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnSubmit = dialogView.findViewById<Button>(R.id.btnSubmit)
        btnMonday.setOnClickListener {
            day = "Monday"
            changeButtonBackground(previousClickButton,btnMonday)
        }
        btnTuesday.setOnClickListener {
            day = "Tuesday"
            changeButtonBackground(previousClickButton,btnTuesday)
        }
        btnWednesday.setOnClickListener {
            day = "Wednesday"
            changeButtonBackground(previousClickButton,btnWednesday)
        }
        btnThursday.setOnClickListener {
            day = "Thursday"
            changeButtonBackground(previousClickButton,btnThursday)
        }
        btnFriday.setOnClickListener {
            day = "Friday"
            changeButtonBackground(previousClickButton,btnFriday)
        }
        btnSaturday.setOnClickListener {
            day = "Saturday"
            changeButtonBackground(previousClickButton,btnSaturday)
        }
        btnSunday.setOnClickListener {
            day = "Sunday"
            changeButtonBackground(previousClickButton,btnSunday)
        }
        btnCancel.setOnClickListener {
            alertDialogAndroid.dismiss()
        }
        btnSubmit.setOnClickListener {
            // An empty day means no day button was tapped, so submit shows a toast and keeps the
            // dialog open.
            if(day.isNotEmpty()) {
                alertDialogAndroid.dismiss()
                setWeekOff(day)
            }else{
                Toast.makeText(this,getString(R.string.pls_select_day),Toast.LENGTH_LONG).show()
            }
        }
        alertDialogAndroid.show()
    }

    // Resets the previously selected day button and highlights the current one
    private fun changeButtonBackground(mPreviousClickButton:Button?,currentClickButton:Button){
        if(mPreviousClickButton!=null){
            mPreviousClickButton.background  = getDrawable(R.drawable.btn_bg_primary)
            mPreviousClickButton.setTextColor(resources.getColor(R.color.colorText))

        }
        // Stored before restyling so the next call can reset this button. If the same button is
        // tapped twice, it is first reset as the previous button and then highlighted again, so it
        // ends up highlighted.
        previousClickButton = currentClickButton
        currentClickButton.setBackgroundColor(getColorFromAttr(this,R.attr.colorPrimaryDark))
        currentClickButton.setTextColor(resources.getColor(R.color.colorWhite))

    }



    /**
     * Sends the chosen day name, such as "Friday", as the holiday parameter together with the
     * supervisor id.
     */
    private fun setWeekOff(day: String) {
        val progressDialog = SpotsDialog(this)
        AppProgressDialog.show(progressDialog)
        val params = HashMap<String,String>()
        params["holiday"] = day
        params["supervisor_id"] = AppPreference.getStringPreference(this,"TeacherId")
        val call = retrofitClient!!.setWeekOff(params)
        call.enqueue(object : Callback<GetBatchesListResponseModel> {
            override fun onResponse(
                call: Call<GetBatchesListResponseModel>,
                response: Response<GetBatchesListResponseModel>
            ) {
                AppProgressDialog.hide(progressDialog)

                if (response.isSuccessful) {

                    // Any 2xx reply gets the success title with the body's message; no status
                    // field is checked here.
                    AppAlerts().showAlertMessage(this@GridSuperVisorActivity,getString(R.string.alert_title_success),response.body()!!.message)

                }else{
                    AppAlerts().showAlertMessage(this@GridSuperVisorActivity,getString(R.string.alert_title_sorry),response.message())

                }

            }

            override fun onFailure(call: Call<GetBatchesListResponseModel>, t: Throwable) {
                AppProgressDialog.hide(progressDialog)
                AppAlerts().showAlertMessage(this@GridSuperVisorActivity,getString(R.string.alert_title_sorry),t.message ?: getString(R.string.NetworkError))

            }
        })
    }

    /**
     * Only delegates to the default Back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // A finished screen takes no more notifications, and a sound left unconfirmed goes with it.
        if (mNotificationHandler === this) mNotificationHandler = null
        // Releasing here also stops any sound still playing.
        mMediaPlayer?.release()
        super.onDestroy()
    }

    companion object {
        /**
         * Shared across instances; it holds whichever GridSuperVisorActivity was created last, until
         * that one is destroyed.
         */
        var mNotificationHandler:UpdateNotificationHandlerInterface? = null
    }

    /**
     * Called once asynchronous preparation finishes; only then can playback start.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        mp!!.start()
    }

    override fun onResume() {
        super.onResume()
        // The profile is fetched again each time the screen returns to the foreground, so changes
        // made in other screens show up here.
        getUserData()
        if(adapter!=null) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Returning false reports the error as not handled, and playback is not retried.
        return false
    }



}
