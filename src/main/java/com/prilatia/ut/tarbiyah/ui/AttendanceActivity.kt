/*
 * Loads the students of the teacher whose id is stored under "TeacherId", shows them in a
 * searchable list and submits their attendance. onCreate starts fetchAllStudent, and its success
 * callback creates the adapter and attaches it to the RecyclerView. The search box and the submit
 * action both work through that adapter, so before the list loads, filtering does nothing and
 * submission finds no ids. After the user confirms in a dialog, submitAttendance builds two
 * comma-separated id strings from the adapter's selected students, one for on-time and one for
 * late, and posts them with the teacher id.
 */
package com.prilatia.ut.tarbiyah.ui

import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.StudentAttendanceListAdapter
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.student.Datum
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

class AttendanceActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {

    }

    /**
     * Set only when the fetch returns status "1" with a non-empty list. The adapter gets this same
     * list object.
     */
    private var studentList: ArrayList<Datum>? = null
    /**
     * Stays null until the first successful load. Search and the id builders reach it through safe
     * calls, so before then they do nothing or return empty.
     */
    private var studentListAdapter: StudentAttendanceListAdapter? = null
    /**
     * Assigned when the options menu is created, so it is null before onCreateOptionsMenu runs.
     */
    private var searchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.student_attendance)
        fetchAllStudent()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Removes the default width cap so the expanded search field can fill the toolbar.
        searchView!!.maxWidth = Integer.MAX_VALUE
        // listening to search query text change
        search(searchView!!)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Submission runs only from the positive button of the confirmation dialog. The
            // negative button has no listener.
            R.id.action_done -> {
                val title = getString(R.string.alert_title_submit_attendance)
                val msg = getString(R.string.confirm_attendance)
                val positiveBtn = getString(R.string.positive_btn_yes)
                val negativeBtn = getString(R.string.negative_btn_no)
                showAlertWithAction(mContext, title, msg, false, positiveBtn, negativeBtn,
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            submitAttendance()
                        },
                        null)

            }
        }
        // The item goes on to the superclass whether or not it matched action_done.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the teacher id at submit time rather than caching it, so it uses whatever the
     * preference holds at that moment.
     */
    private fun submitAttendance() {
        val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")
        val onTimeIds = allOnTimeStudentId()
        val lateIds = allLateStudentId()
        Log.e("jay_onTimeIds", onTimeIds)
        Log.e("jay_lateIds", lateIds)
        // If no student is flagged on time or late, nothing is sent and only a toast appears.
        if (onTimeIds.isEmpty() && lateIds.isEmpty()) {
            val noAttendance = getString(R.string.no_attendance)
            showToast(mContext, noAttendance)
        } else {
            // When offline, the method returns without sending anything and without telling the
            // user.
            if (NetworkHandler.isNetworkAvailable(mContext)) {
                val retrofit = retrofitClient
                retrofit?.let {
                    val ref = retrofit.submitStudentAttendance(teacherId, onTimeIds, lateIds)
                    ref?.let {
                        // The raw body is parsed as JSON here, not mapped to a model. "status" and
                        // "message" are read from it directly.
                        RetrofitService.getResponseBody(SpotsDialog(mContext), ref, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val responseObj = result.body() as ResponseBody?
                                val jsonObject = JSONObject(responseObj!!.string())
                                if (jsonObject.getString("status") == "1") {
                                    val message = jsonObject.getString("message")
                                    showToast(mContext, message)
                                    // Status "1" closes the screen through the overridden
                                    // onBackPressed, so the exit transition also plays.
                                    onBackPressed()
                                } else {
                                    val message = jsonObject.getString("message")
                                    showToast(mContext, message)
                                }
                            }

                            // A failed request is only logged. The user stays on the screen with
                            // their selections unchanged.
                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                            }
                        })
                    }
                }
            }
        }
    }

    private fun search(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves the submit to SearchView's default handling. Filtering
            // already happens on every text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke is passed to the adapter's filter. Before the adapter exists, the
                // safe call skips it.
                studentListAdapter?.filter?.filter(newText)
                return true
            }
        })

    }

    private fun fetchAllStudent() {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofit = retrofitClient
            retrofit?.let {

                val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")
                val ref = retrofit.allStudentByTeacher(teacherId)
                ref?.let {
                    RetrofitService.getAllStudent(getDialog(mContext), ref, object : WebResponse {

                        override fun onResponseSuccess(result: Response<*>) {
                            val responseModel = result.body() as AllStudentModel
                            if (responseModel.status == "1") {
                                // Status "1" with an empty list leaves the screen blank and shows
                                // no message.
                                if (responseModel.data?.size!! > 0) {
                                    studentList = responseModel.data as ArrayList<Datum>
                                    // The activity is passed as the adapter's click listener. Its
                                    // onClick does nothing.
                                    studentListAdapter = StudentAttendanceListAdapter(mContext,
                                            studentList, this@AttendanceActivity)
                                    val layoutManager = LinearLayoutManager(applicationContext)
                                    findViewById<RecyclerView>(R.id.rvAttendance).layoutManager = layoutManager
                                    // The layout manager and adapter are attached again on every
                                    // successful load, replacing any earlier adapter.
                                    findViewById<RecyclerView>(R.id.rvAttendance).adapter = studentListAdapter
                                    studentListAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                val message = responseModel.message
                                showToast(mContext, message!!)
                            }
                        }

                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after super, so the exit animation belongs to this activity finishing.
        QuendelTransition.overridePendingTransitionExit(this)
    }

    /**
     * Joins the ids of selected students whose isOnTime is set. The count puts commas only between
     * ids. For example, selected ids 4 (on time), 7 (late) and 9 (on time) give "4,9". The result
     * is empty when the adapter is null or no student qualifies.
     */
    private fun allOnTimeStudentId(): String {
        var commaSeparatedIds = ""
        val tmpStudentList = studentListAdapter?.selectedAttendanceStudentList()
        var count = 0
        tmpStudentList?.let {
            for (i in 0 until it.size) {
                val sModel = it[i]
                if (sModel.isOnTime) {
                    if (count == 0) {
                        commaSeparatedIds = sModel.id
                    } else {
                        commaSeparatedIds += "," + sModel.id
                    }
                    count++
                }
            }
        }
        return commaSeparatedIds
    }

    /**
     * Same as allOnTimeStudentId but filters on isLate, so the example above gives "7". A student
     * with both flags set would appear in both strings.
     */
    private fun allLateStudentId(): String {
        var commaSeparatedIds = ""
        val tmpStudentList = studentListAdapter?.selectedAttendanceStudentList()
        var count = 0
        tmpStudentList?.let {
            for (i in 0 until it.size) {
                val sModel = it[i]
                if (sModel.isLate) {
                    if (count == 0) {
                        commaSeparatedIds = sModel.id
                    } else {
                        commaSeparatedIds += "," + sModel.id
                    }
                    count++
                }
            }
        }
        return commaSeparatedIds
    }
}
