/*
 * Shows a teacher's teams in a list, fetches them again on every resume, and sends row taps to
 * grading, editing or deleting. fetchAllTeams asks the server for the teams of the teacher stored
 * under the "TeacherId" preference, keeps them in teamList, and binds a TeamListAdapter to rvTeam
 * with this activity as its click listener. onClick takes the row position from the tapped view's
 * tag and indexes teamList, so it relies on a completed fetch. Deleting asks for confirmation,
 * calls the server, and removes the row locally on success. showDialog and submitRatings post a
 * star grade and then reload the list through onResume.
 */
package com.prilatia.ut.tarbiyah.ui.team

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.TeamListAdapter
import com.prilatia.ut.tarbiyah.model.team_grade.all_team.AllTeamModel
import com.prilatia.ut.tarbiyah.model.team_grade.all_team.Datum
import com.prilatia.ut.tarbiyah.model.team_grade.all_team.Student
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.prilatia.ut.tarbiyah.utils.RatingBar
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class TeamListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until the first successful fetch that returns data; onClick and doDeleteTeam
     * index it with !! by adapter position.
     */
    private var teamList: ArrayList<Datum>? = null
    /**
     * Replaced by a fresh adapter on each successful non-empty fetch; doDeleteTeam calls
     * notifyDataSetChanged on it after a local removal.
     */
    private var teamListAdapter: TeamListAdapter? = null

    /**
     * Only sets up the toolbar and title here, because the list is loaded in onResume so it also
     * refreshes when returning from the create, edit or grade screens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.team_grading)

    }

    /**
     * Does nothing when the network is down or no client is available, so any list already shown
     * stays as it was.
     */
    private fun fetchAllTeams() {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val service = retrofitClient
            service?.let { api ->
                val obj = api.allTeamsByTeacher(
                    AppPreference.getStringPreference(mContext, "TeacherId")
                )
                obj?.let { call ->
                    RetrofitService.getAllTeam(
                        getDialog(mContext),
                        call,
                        object : WebResponse {

                            override fun onResponseSuccess(result: Response<*>) {
                                val teamModel = result.body() as AllTeamModel
                                if (teamModel.status == "1") {
                                    // When the server returns status "1" with an empty list,
                                    // teamList and the RecyclerView keep their previous contents
                                    // instead of being cleared.
                                    if (teamModel.data.size > 0) {
                                        teamList = teamModel.data as ArrayList<Datum>
                                        teamListAdapter = TeamListAdapter(
                                            mContext,
                                            teamList,
                                            this@TeamListActivity
                                        )
                                        // The layout manager and adapter are set again on every
                                        // fetch, so each reload rebuilds the list from the new
                                        // data.
                                        val layoutManager =
                                            LinearLayoutManager(applicationContext)
                                        findViewById<RecyclerView>(R.id.rvTeam).layoutManager = layoutManager
                                        findViewById<RecyclerView>(R.id.rvTeam).adapter = teamListAdapter
                                        teamListAdapter?.notifyDataSetChanged()
                                    }
                                } else showToast(mContext, teamModel.message)
                            }

                            // Failures are only logged, so the user sees no message and the old
                            // list remains.
                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                            }
                        })
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_view_edit, menu)
        return true
    }

    /**
     * After starting CreateTeamActivity it still returns super's result, so the home and other
     * items are handled by the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_add) {
            startActivity(Intent(this, CreateTeamActivity::class.java))
            QuendelTransition.overridePendingTransitionEnter(this)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The adapter must set each clickable view's tag to an Int position; a tag of another type
     * makes the cast throw.
     */
    override fun onClick(v: View) {
        val pos = v.tag as Int
        when (v.id) {
            R.id.rowStudent -> {

                val objTeam = teamList!![pos]
                // Passes the team's name, batch, id, teacher id and gradePoint to the grading
                // screen under these keys.
                val inStartGrading = Intent(mContext, TeamGradeActivity::class.java)
                    .putExtra("TEAM_NAME", teamList!![pos].name)
                    .putExtra("BATCH_NAME", teamList!![pos].batch)
                    .putExtra("TEAM_ID", teamList!![pos].id)
                    .putExtra("TEACHER_ID", teamList!![pos].tid)
                    .putExtra("RATING_COUNT", teamList!![pos].gradePoint)

               startActivity(inStartGrading)
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            R.id.imgEdit -> {

                // Casting to ArrayList makes putExtra choose its Serializable overload, so the
                // student list travels in the Intent.
                val objTeamList = teamList!![pos].students as ArrayList<Student>

                val inEditTeam = Intent(mContext, ViewEditTeamActivity::class.java)
                    .putExtra("TEAM_NAME", teamList!![pos].name)
                    .putExtra("BATCH_NAME", teamList!![pos].batch)
                    .putExtra("TEAM_ID", teamList!![pos].id)
                    .putExtra("SELECTED_STUDENTS", objTeamList)

                startActivity(inEditTeam)
                QuendelTransition.overridePendingTransitionEnter(this)



            }

            R.id.imgDelete -> {
               // The positive button deletes the row at the pos captured at tap time; the negative
               // button gets a null listener, so it only closes the dialog.
               showAlertWithAction(
                    mContext,
                    getString(R.string.alert_title_del_team),
                    getString(R.string.confirm_del_team, teamList!![pos].name),
                    true,
                    getString(R.string.positive_btn_yes),
                    getString(R.string.negative_btn_no),
                    { dialog, which ->
                        doDeleteTeam(pos,
                            teamList!![pos].id,
                            AppPreference.getStringPreference(mContext, "TeacherId")
                        )
                    },
                    null
                )
            }

        }
    }

    /**
     * Expects a raw JSON body with "status" and "message"; on status "1" it removes the entry at
     * pos and refreshes the adapter, so deleting pos 2 from five teams leaves four without a
     * refetch.
     */
    private fun doDeleteTeam(pos: Int, teamId : String, teacherId : String) {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val service = retrofitClient
            service?.let { api ->
                val obj = api.doDeleteTeam(teamId, teacherId)
                obj?.let { call ->
                    RetrofitService.getResponseBody(SpotsDialog(mContext),
                        call,
                        object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val responseBody = result.body() as ResponseBody
                                val jsonObject = JSONObject(responseBody.string())
                                // Any other status only shows the server's message and leaves the
                                // list untouched.
                                if (jsonObject.getString("status") == "1") {
                                    showToast(mContext, jsonObject.getString("message"))
                                    teamList!!.remove(teamList!![pos])
                                    teamListAdapter!!.notifyDataSetChanged()

                                } else showToast(mContext, jsonObject.getString("message"))
                            }

                            // A failed call is only logged, so the row stays in the list.
                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                            }
                        })
                }
            }
        }
    }


    /**
     * Sends the toolbar up arrow through onBackPressed so it plays the same exit transition as the
     * back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the exit animation applies to this activity's finish.
        QuendelTransition.overridePendingTransitionExit(this)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here reloads the teams on first display and on every return to the screen;
        // submitRatings also calls onResume to force a reload.
        fetchAllTeams()
    }

    /**
     * ratingCount starts from the team's gradePoint, so "3" opens with three stars; text that is
     * not an integer is caught and leaves it at 0. The rating listener updates ratingCount, and
     * Submit sends its current value.
     */
    private fun showDialog(teamObject: Datum) {
        var ratingCount = 0

        try {
        ratingCount = teamObject.gradePoint.toInt()
        } catch (ex : Exception) { ex.printStackTrace() }

        val builder = AlertDialog.Builder(mContext)
        builder.setCancelable(false)
        val alertInflater = layoutInflater
        val view = alertInflater.inflate(R.layout.dialog_grade_team, null)
        builder.setView(view)

        val dialog = builder.create()

        val tvAddTeam: TextView = view.findViewById(R.id.tvAddTeam)
        val tvRatingCount: TextView = view.findViewById(R.id.tvRatingCount)

        try {
            val name = teamObject.name
            val month = teamObject.month

            // With month "3" this reads "Grading <name> - Mar"; a month that monthName does not
            // map leaves an empty suffix.
            tvAddTeam.text = "Grading $name - ${monthName(month)}"

        } catch (ex : Exception) { ex.printStackTrace() }

        val stars: RatingBar = view.findViewById(R.id.ratings)
        stars.setStar(ratingCount.toFloat())

        val btnClear: Button = view.findViewById(R.id.btnClear)
        val btnClose: Button = view.findViewById(R.id.btnClose)
        val btnSubmit: Button = view.findViewById(R.id.btnSubmit)

        // Every star change overwrites ratingCount with the whole-number part of the new value and
        // shows the count label.
        stars.setOnRatingChangeListener { ratingCount = it.toInt()
        tvRatingCount.visibility = View.VISIBLE
        tvRatingCount.text = "You have selected $ratingCount Stars"
        }

        // Resets the displayed stars to zero and hides the count label.
        btnClear.setOnClickListener {
            stars.setStar(0F)
            tvRatingCount.visibility = View.GONE
        }

        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        // The dialog closes right after the request starts, without waiting for the server's
        // answer.
        btnSubmit.setOnClickListener {

            submitRatings(teamObject.id, ratingCount.toString(), teamObject.tid)

        dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Sends the grade point as a string; on status "1" it shows the message and reloads through
     * onResume, otherwise it only shows the server's message.
     */
    private fun submitRatings(teamId: String, gradePoint: String, teacherId: String) {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val service = retrofitClient
            service?.let { api ->
                val obj = api.submitTeamRatings(
                    teamId, gradePoint, teacherId
                )
                obj?.let { call ->
                    RetrofitService.getResponseBody(
                        SpotsDialog(mContext),
                        call,
                        object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val responseBody = result.body() as ResponseBody
                                val jsonObject = JSONObject(responseBody.string())
                                if (jsonObject.getString("status") == "1") {
                                    showToast(mContext, jsonObject.getString("message"))

                                    // reloads the team list
                                    onResume()
                                } else showToast(mContext, jsonObject.getString("message"))
                            }

                            // A failed call is only logged, and the list is not reloaded.
                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                            }
                        })
                }
            }
        }

    }

    /**
     * Only the exact strings "1" to "12" map to month abbreviations; anything else, such as "01"
     * or "13", returns an empty string.
     */
    private fun monthName(mn: String): String {
        var month  = ""
        when(mn){
            "1" -> month = "Jan"
            "2" -> month = "Feb"
            "3" -> month = "Mar"
            "4" -> month = "Apr"
            "5" -> month = "May"
            "6" -> month = "Jun"
            "7" -> month = "Jul"
            "8" -> month = "Aug"
            "9" -> month = "Sep"
            "10" -> month = "Oct"
            "11" -> month = "Nov"
            "12" -> month = "Dec"
        }
        return month
    }


}
