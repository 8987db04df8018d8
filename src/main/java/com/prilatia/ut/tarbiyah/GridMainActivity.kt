/*
 * Runs the teacher's home screen: a two-column grid of thirteen tiles, a batch spinner, the
 * signed-in user's photo and name, and a logout menu. Each onResume fetches the teacher's batches
 * and profile again, stores the batches in AppPreference under indexed keys, and rebuilds the
 * spinner from those keys. The chosen batch id is saved under "TeacherId". Tile clicks arrive in
 * onClick, where the first nine tiles open only once a batch is chosen and the last three ask for
 * a language before opening BooksActivity. While the activity lives, the companion's
 * mNotificationHandler points at it, so updateNotification can play a sound and raise an alert.
 */
package com.prilatia.ut.tarbiyah

import android.annotation.SuppressLint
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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.prilatia.ut.tarbiyah.adapter.GridAdapter
import com.prilatia.ut.tarbiyah.javaclass.GridData
import com.prilatia.ut.tarbiyah.model.GetBatchiesListResponseModel
import com.prilatia.ut.tarbiyah.model.UserModel
import com.prilatia.ut.tarbiyah.model.book.Book
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.ui.AccountActivity
import com.prilatia.ut.tarbiyah.ui.AttendanceActivity
import com.prilatia.ut.tarbiyah.ui.PdfWebViewActivity
import com.prilatia.ut.tarbiyah.ui.SettingsActivity
import com.prilatia.ut.tarbiyah.ui.SignInActivity
import com.prilatia.ut.tarbiyah.ui.StudentGradingActivity
import com.prilatia.ut.tarbiyah.ui.ViewEditActivity
import com.prilatia.ut.tarbiyah.ui.ViewNotificationBySupervisorTeacherActivity
import com.prilatia.ut.tarbiyah.ui.books.BooksActivity
import com.prilatia.ut.tarbiyah.ui.dialogs.AskLanguageDialogFragment
import com.prilatia.ut.tarbiyah.ui.dialogs.AskLanguageSubmitListener
import com.prilatia.ut.tarbiyah.ui.notification.SendNotificationActivity
import com.prilatia.ut.tarbiyah.ui.reports.ReportActivity
import com.prilatia.ut.tarbiyah.ui.requirement.RaiseRequirementActivity
import com.prilatia.ut.tarbiyah.ui.team.TeamListActivity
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

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity itself is the grid's click listener, the notification handler, and the listener for
 * preparing and errors on every MediaPlayer it creates.
 */
class GridMainActivity : BaseActivity(), View.OnClickListener,
    UpdateNotificationHandlerInterface, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * The next five fields are found or built in inIt. Lookups that use !! on them throw if they
     * run before inIt.
     */
    private var recyclerView: RecyclerView? = null
    lateinit var adapter: GridAdapter
    /**
     * Holds the thirteen tiles in display order. onClick branches on each tile's tag, not on this
     * list.
     */
    internal var alist: ArrayList<GridData>? = null
    private var txtName: AppCompatTextView? = null
    private var imgProfile: CircleImageView? = null
    /**
     * Read only by openBook. While it is null, openBook shows the no_book toast instead of opening
     * a PDF.
     */
    private var directBook: Book? = null

    /**
     * Sets the layout and toolbar, registers this activity for notifications, then builds the
     * grid. Batch and profile data are fetched later, in onResume.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid)

        setSupportActionBar(findViewById(R.id.toolbar))

        mNotificationHandler = this

        inIt()

    }


    @SuppressLint("ResourceType")
    private fun inIt() {
        // Starts the app version check before the grid is built.
        AppUpdateCheck(this)
            .checkCurrentAppVersion()

        imgProfile = findViewById(R.id.img_profile)
        txtName = findViewById(R.id.txt_name)

        recyclerView = findViewById(R.id.recyclerView)
        // Each entry holds an icon, a label and a background colour. The same syllabus icon is
        // used for both the syllabus and direct_book tiles.
        alist = ArrayList()
        alist!!.add(GridData(R.drawable.icf_outline_user, getString(R.string.view), R.color.colorBgFive))
        alist!!.add(GridData(R.drawable.icf_to_do_list, getString(R.string.attendance), R.color.colorBgTwo))
        alist!!.add(GridData(R.drawable.icf_outline_group, getString(R.string.grading), R.color.colorBgThree))
        alist!!.add(GridData(R.drawable.icf_speech_bubble, getString(R.string.send), R.color.colorBgFour))
        alist!!.add(GridData(R.drawable.icf_outline_calculator, getString(R.string.accounts), R.color.colorBgSix))
        alist!!.add(GridData(R.drawable.icf_file, getString(R.string.raise), R.color.colorBgSeven))
        alist!!.add(GridData(R.drawable.icf_file_reports, getString(R.string.report), R.color.colorBgEight))
        alist!!.add(GridData(R.drawable.icf_gears, getString(R.string.setting), R.color.colorBgNine))
        alist!!.add(GridData(R.drawable.student_, getString(R.string.student_grading), R.color.colorBgSix))
        alist!!.add(GridData(R.drawable.ic_bell, getString(R.string.notification), R.color.colorBgFour))
        alist!!.add(GridData(R.drawable.syllabus, getString(R.string.syllabus), R.color.colorBgFive))
        alist!!.add(GridData(R.drawable.syllabus, getString(R.string.direct_book), R.color.colorBgFive))
        alist!!.add(GridData(R.drawable.ic_bell, getString(R.string.portfolio), R.color.colorBgFive))
        // Both arguments after the list are this activity: it is a context, and it is the
        // View.OnClickListener whose onClick reads each tile's tag.
        adapter = GridAdapter(alist!!, this, this)
        recyclerView!!.adapter = adapter

        // Two vertical, non-reversed columns. The thirteen tiles fill seven rows, with a single
        // tile in the last row.
        val layoutManager = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = layoutManager

   }

    /**
     * setDataSource can throw IOException, so callers must handle it. Sound and UI work are split:
     * the player is prepared here, and the alert is posted to the UI thread.
     */
    @Throws(IOException::class)
    override fun updateNotification() {


        mMediaPlayer = MediaPlayer().apply {
            setOnErrorListener(this@GridMainActivity)
            setOnPreparedListener(this@GridMainActivity)
            setLooping(true)
        }

        // Points at the new_job raw resource bundled in this app's own package.
        val soundUri: Uri =
            Uri.parse("android.resource://" + packageName + "/" + R.raw.new_job)

        var mediaPlayer: MediaPlayer = mMediaPlayer!!
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setDataSource(this, soundUri)
        mediaPlayer.setLooping(false)
        // prepareAsync returns at once. Playback starts in onPrepared, or onError is called if
        // preparing fails.
        mediaPlayer.prepareAsync()


        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the tile refresh and the alert always run on the UI thread.
        runOnUiThread {
            if (adapter != null)
                adapter!!.notifyDataSetChanged()

            AppAlerts()
                .showAlertWithAction(this, getString(R.string.alert_title_info), getString(R.string.new_notification), getString(R.string.positive_btn_ok), "", DialogInterface.OnClickListener { dialog, which ->

                    // The player is stopped and released only when the user confirms the alert. A
                    // new player is created on every notification, and each alert stops its own.
                    mediaPlayer.stop()
                    mediaPlayer.release()

                    // The id stored under "TId" is the same one sent as teacher_id in
                    // getBatchData. Here it opens the teacher's notification list, just as tile 9
                    // does.
                    var teacherId = AppPreference.getStringPreference(this, "TId")


                    startActivity(Intent(mContext, ViewNotificationBySupervisorTeacherActivity::class.java).putExtra("userType","teacher").putExtra("id",teacherId))
                    QuendelTransition.overridePendingTransitionEnter(this)
                },false)

        }
    }

    /**
     * Sends the stored "TId" and "UserType" as id and type. The let block runs only when
     * retrofitClient and the call it returns are both non-null. The request itself is made by
     * handleUserInfoResponse.
     */
    private fun getUserData() {
        val builder = SpotsDialog(this)
        AppProgressDialog.show(builder)

        val requestModel = HashMap<String, String>()
        requestModel["id"] = AppPreference.getStringPreference(this, "TId")
        requestModel["type"] = AppPreference.getStringPreference(this, "UserType")

        retrofitClient?.getUserInfo(requestModel)?.let {
            AppProgressDialog.hide(builder)
            handleUserInfoResponse(it)
        }
    }

    /**
     * Hands the call and a fresh SpotsDialog to RetrofitService.getResponseBody, which reports
     * back through WebResponse.
     */
    private fun handleUserInfoResponse(it: Call<ResponseBody>) {
        RetrofitService.getResponseBody(SpotsDialog(mContext), it, object : WebResponse {
            override fun onResponseSuccess(result: Response<*>) {
                val responseObj = result.body() as ResponseBody
                // The body can be read as a string only once. getString and getJSONObject throw
                // JSONException if "status", "data" or "message" is missing.
                val jsonObject = JSONObject(responseObj.string())
                val apiStatus = jsonObject.getString("status")
                // Only the string "1" counts as success. Any other status shows the server's
                // message instead of the profile.
                if (apiStatus == "1") {
                    val dataObject = jsonObject.getJSONObject("data")

                    val userModel = Gson().fromJson(dataObject.toString(), UserModel::class.java)
                    showUserInfo(userModel)
                } else {
                    AppAlerts().show(mContext, jsonObject.getString("message"))
                }
            }

            override fun onResponseFailed(error: String) {
                Log.v("RESPONSE_ERROR", error)
                AppAlerts().show(mContext, error)
            }

        })
    }

    private fun showUserInfo(user: UserModel) {
        // Glide shows dummy_profile until the image loads. imgProfile must already be set by inIt,
        // or the !! throws.
        Glide.with(this).load(user.imageUrl).placeholder(R.drawable.dummy_profile).into(imgProfile!!)
        txtName?.text = user.name
    }

    /**
     * Fetches each batch with its student count, writes them to preferences, then rebuilds the
     * spinner from what was written.
     */
    private fun getBatchData() {
        val builder = SpotsDialog(this)
        AppProgressDialog.show(builder)

        val requestCallModel = HashMap<String, String>()
        requestCallModel["teacher_id"] = AppPreference.getStringPreference(this, "TId")

        // Requires retrofitClient to be non-null. The call runs asynchronously, and both callbacks
        // hide the progress dialog first.
        val call = retrofitClient!!.getStudentCountWithBatch(requestCallModel)
        call.enqueue(object : Callback<GetBatchiesListResponseModel> {
            override fun onFailure(call: Call<GetBatchiesListResponseModel>, t: Throwable) {
                AppProgressDialog.hide(builder)
                AppAlerts()
                    .showAlertMessage(this@GridMainActivity, getString(R.string.alert_title_sorry), t.message ?: getString(R.string.NetworkError))
            }

            override fun onResponse(call: Call<GetBatchiesListResponseModel>, response: Response<GetBatchiesListResponseModel>) {
                AppProgressDialog.hide(builder)
                if (response.isSuccessful) {
                    if (response.body()!!.status == "1") {
                        val list = response.body()!!.data

                        list?.forEachIndexed { index, batches ->
                            val batchName = batches.batch + " (" + batches.total_students + ")"
                            val batchId = batches.id

                            // Writes keys batchId0, batchName0, batchId1 and so on. Keys left from
                            // a longer earlier list are not removed, but they are not read,
                            // because the stored count limits the loop in setBatchesSpinnerData.
                            AppPreference.setStringPreference(mContext, "batchId$index", batchId)
                            AppPreference.setStringPreference(mContext, "batchName$index", batchName)
                        }


                        // Stored as the last index, not the size
                        AppPreference.setIntegerPreference(mContext, "BatchListCount", list!!.size - 1)
                        // Reads back the keys written just above.
                        setBatchesSpinnerData()

                    } else {
                        AppAlerts()
                            .showAlertMessage(this@GridMainActivity, getString(R.string.alert_title_sorry), response.body()!!.message)
                    }
                } else {
                    // A non-2xx HTTP status shows the HTTP status message rather than a server
                    // message.
                    AppAlerts()
                        .showAlertMessage(this@GridMainActivity, getString(R.string.alert_title_sorry), response.message())
                }
            }
        })
    }

    /**
     * Builds the spinner only from preferences, so it shows the most recently stored batches.
     */
    internal fun setBatchesSpinnerData() {
        val batchCount = AppPreference.getIntegerPreference(this, "BatchListCount")

        val batchIds = ArrayList<String>()
        val batchNames = ArrayList<String>()

        // A count of 2 reads indices 0, 1 and 2. An empty list stores -1, so the loop is skipped
        // and only the placeholder is shown.
        if (batchCount >= 0) {
            for (i in 0..batchCount) {
                val batchId = AppPreference.getStringPreference(this, "batchId$i")
                val batchName = AppPreference.getStringPreference(this, "batchName$i")

                batchIds.add(batchId)
                batchNames.add(batchName)
            }
        }

        // The placeholder goes in at index 0 of both lists so that spinner position n still maps
        // to batchIds[n]. Its id "0" is never stored, because position 0 clears the selection
        // instead.
        batchIds.add(0, "0")
        batchNames.add(0, "Select Batch")

        // batchNames must stay index-aligned with batchIds for the selection listener below.
        val batchAdapter = ArrayAdapter(this, R.layout.customise_list_item_1, batchNames)
        val spinner = findViewById<Spinner>(R.id.spnBatches)
        spinner.adapter = batchAdapter
        batchAdapter.notifyDataSetChanged()

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, position: Int, id: Long) {
                // Position 2 stores batchIds[2], which is the batch saved as batchId1. Storing the
                // empty string at position 0 is what makes isBatchSelected report no batch.
                if (position > 0) {
                    AppPreference.setStringPreference(this@GridMainActivity, "TeacherId", batchIds[position])
                } else {
                    AppPreference.setStringPreference(this@GridMainActivity, "TeacherId", "")
                }
            }

            // Nothing is stored when the selection disappears; the last stored value stays.
            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }

        // Rebuilding the spinner in onResume would otherwise show the placeholder again. This puts
        // back the batch stored earlier by looking up its id in batchIds.
        val selectedBatchId = AppPreference.getStringPreference(this, "TeacherId")
        // An empty value means no batch was chosen, so the spinner stays on the placeholder.
        if (selectedBatchId.isNotEmpty()) {
            val index = batchIds.indexOf(selectedBatchId)
            spinner.setSelection(index)
        }
    }

    /**
     * The view's tag must be an Int, or the cast throws. Tags 0 to 8 run only when isBatchSelected
     * is true. Tags 9 to 12 need no batch, and unknown tags do nothing.
     */
    override fun onClick(v: View) {
        val tag = v.tag as Int
        when (tag) {
            0 -> if (isBatchSelected) {
                startActivity(Intent(this@GridMainActivity, ViewEditActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            1 -> if (isBatchSelected) {
                startActivity(Intent(this@GridMainActivity, AttendanceActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            2 -> if (isBatchSelected) {
                startActivity(Intent(this, TeamListActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            3 -> if (isBatchSelected) {
                startActivity(Intent(this, SendNotificationActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            4 -> if (isBatchSelected) {
                startActivity(Intent(this, AccountActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            5 -> if (isBatchSelected) {
                startActivity(Intent(this, RaiseRequirementActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            6 -> if (isBatchSelected) {
                startActivity(Intent(this, ReportActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            7 -> if (isBatchSelected) {
                startActivity(Intent(this, SettingsActivity::class.java).putExtra("TYPE","Teacher"))
                // Tiles 7 and 8 also finish this activity, so pressing back from the opened screen
                // does not return here.
                finish()
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            8 -> if (isBatchSelected) {
                startActivity(Intent(this, StudentGradingActivity::class.java).putExtra("TYPE","Teacher"))
                finish()
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            // Opens the same notification list as confirming the alert in updateNotification.
            9 -> {
                var teacherId = AppPreference.getStringPreference(this, "TId")


                startActivity(Intent(mContext, ViewNotificationBySupervisorTeacherActivity::class.java).putExtra("userType","teacher").putExtra("id",teacherId))
                QuendelTransition.overridePendingTransitionEnter(this)

            }

            10 -> {
                val languageDialog = AskLanguageDialogFragment()
                // The empty type matches neither "Handbook" nor "Portfolio", so
                // onAskLanguageSubmit's else branch opens the syllabus books.
                languageDialog.setAskLanguageListener(onAskLanguageSubmit(""))
                languageDialog.show(supportFragmentManager, "ask_language")
            }

            11 -> {
                val languageDialog = AskLanguageDialogFragment()
                languageDialog.setAskLanguageListener(onAskLanguageSubmit("Handbook"))
                languageDialog.show(supportFragmentManager, "ask_language")
            }

            12 -> {
                val languageDialog = AskLanguageDialogFragment()
                languageDialog.setAskLanguageListener(onAskLanguageSubmit("Portfolio"))
                languageDialog.show(supportFragmentManager, "ask_language")
            }

        }
    }



    /**
     * Each dialog gets its own listener, which keeps the type it was made with. A null or unknown
     * type also falls through to the syllabus.
     */
    private fun onAskLanguageSubmit(type: String?): AskLanguageSubmitListener {
        return object : AskLanguageSubmitListener {
            override fun onSubmit(language: String) {
                when(type){
                    "Handbook" -> openHandbookBooks(language)
                    "Portfolio" -> openPortfolioBooks(language)
                    else -> openSyllabusBooks(language)
                }
            }
        }
    }

    /**
     * Sends only the language. The portfolio and handbook variants below also add a gridButton
     * extra.
     */
    internal fun openSyllabusBooks(bk_language : String){
        startActivity(Intent(mContext, BooksActivity::class.java).putExtra("bk_language",bk_language))
        QuendelTransition.overridePendingTransitionEnter(this)
    }

    internal fun openPortfolioBooks(bk_language : String){
        startActivity(Intent(mContext, BooksActivity::class.java).putExtra("bk_language",bk_language).putExtra("gridButton","portfolio"))
        QuendelTransition.overridePendingTransitionEnter(this)
    }

    internal fun openHandbookBooks(bk_language : String){
        startActivity(Intent(mContext, BooksActivity::class.java).putExtra("bk_language",bk_language).putExtra("gridButton","handbook"))
        QuendelTransition.overridePendingTransitionEnter(this)
    }

    /**
     * Opens the PDF viewer with the book's id and link, or shows a toast when no book is set.
     */
    private fun openBook() {
        if (directBook == null){
            showToast(this, resources.getString(R.string.no_book))
        }else {
            val intent = Intent(this, PdfWebViewActivity::class.java)
            intent.putExtra("PDF_ID", directBook!!.id)
            intent.putExtra("PDF_LINK", directBook!!.pdfLink)
            startActivity(intent)
            QuendelTransition.overridePendingTransitionEnter(this)
        }
    }

    /**
     * Computed on every access and shows the batchSelectionError toast each time it returns false,
     * so each gated tile click warns the user.
     */
    private val isBatchSelected: Boolean
        get() {
            if (AppPreference.getStringPreference(this, "TeacherId").isEmpty()) {
                Toast.makeText(this, resources.getString(R.string.batchSelectionError), Toast.LENGTH_LONG).show()
                return false
            }
            return true
        }

    /*==============================================================================================
| LOGOUT METHODS AND ON OPTION ITEM SELECTED METHODS
===============================================================================================*/
    companion object {

        /**
         * onCreate sets this to the current activity, so other components can reach
         * updateNotification through it; onDestroy clears it again.
         */
        var mNotificationHandler: UpdateNotificationHandlerInterface? = null
    }

    /**
     * Holds only the most recent player. Each updateNotification replaces it, and onDestroy
     * releases whichever player is held then.
     */
    var mMediaPlayer: MediaPlayer? = null
    /**
     * Asks for confirmation. Only the positive button clears the session; the negative button just
     * closes the dialog.
     */
    private fun logout() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.alert_title_logout))
        builder.setMessage(getString(R.string.confirm_logout_msg))
        builder.setPositiveButton(getString(R.string.positive_btn_yes)) { dialog, which -> clearAllPreferences() }
        builder.setNegativeButton(getString(R.string.negative_btn_no), null)
        builder.create().show()
    }

    private fun clearAllPreferences() {
        AppPreference.clearAllPreferences(this)
        val intent = Intent(this, SignInActivity::class.java)
        // CLEAR_TASK together with NEW_TASK makes SignInActivity the root of a fresh task, so
        // pressing back cannot return to this screen after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_logout, menu)
        return true
    }

    /**
     * Every menu item leads to the logout confirmation, whatever its id.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        logout()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on each return to this screen, so the batch list and profile are fetched again.
     * setBatchesSpinnerData then restores the stored selection.
     */
    override fun onResume() {
        super.onResume()

        getBatchData()
        getUserData()

        // Redraws the tiles from alist.
        if (adapter != null)
            adapter!!.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // A finished screen takes no more notifications, and a sound left unconfirmed goes with it.
        if (mNotificationHandler === this) mNotificationHandler = null
        mMediaPlayer?.release()
        super.onDestroy()
    }

    /**
     * Starts the player built in updateNotification once it has finished preparing.
     */
    override fun onPrepared(p0: MediaPlayer?) {
        p0!!.start()
    }

    /**
     * Returning false reports the error as not handled by this listener.
     */
    override fun onError(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
        return false
    }
}
