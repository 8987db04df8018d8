/*
 * Shows a read-only list of one team's students, taken from the launching intent's extras along
 * with the team name, batch and ID. onCreate reads the extras, titles the screen with the team
 * name and binds the list. The edit menu item passes the same four extras to EditTeamActivity and
 * closes this screen.
 */
package com.prilatia.ut.tarbiyah.ui.team

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.StudentTeamListAdapter
import com.prilatia.ut.tarbiyah.model.team_grade.all_team.Student
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.QuendelTransition

class ViewEditTeamActivity : BaseActivity(), View.OnClickListener {

    private var studentListAdapter: StudentTeamListAdapter? = null
    /**
     * Starts empty, but the read in onCreate replaces it, so it becomes null if the
     * SELECTED_STUDENTS extra is missing.
     */
    private var teamStudentList: ArrayList<Student>? = arrayListOf()

    private var teamName: String = ""
    private var teamID: String = ""
    private val batchArray = arrayOf("Select a Batch", "FAJR", "ASR", "MAGHRIB", "ISHA")
    /**
     * Batch name from the BATCH_NAME extra; it is only passed on to the edit screen.
     */
    private var sBatch: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team)

        // set toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)

        if (intent != null) {

            teamStudentList = intent.extras?.getParcelableArrayList("SELECTED_STUDENTS")

            // Missing string extras fall back to empty strings, so the title and the forwarded
            // extras are never null.
            teamName = intent.extras?.getString("TEAM_NAME") ?: ""
            sBatch = intent.extras?.getString("BATCH_NAME") ?: ""
            teamID = intent.extras?.getString("TEAM_ID") ?: ""

            title = teamName
            fetchAllStudent()
        }

    }

    // show the team's students in the list
    private fun fetchAllStudent() {

        // The activity itself is handed to the adapter as its click listener.
        studentListAdapter = StudentTeamListAdapter(mContext, teamStudentList, this)
        val linearLayoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rvSelectStudent).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvSelectStudent).adapter = studentListAdapter
        studentListAdapter?.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val action = item.itemId
        /*noinspection SimplifiableIfStatement*/
        if (action == R.id.menu_edit) {
            // The current list goes out under the same key, so the edit screen starts from the
            // students shown here.
            startActivity(
                Intent(mContext, EditTeamActivity::class.java)
                    .putExtra("TEAM_NAME", teamName)
                    .putExtra("BATCH_NAME", sBatch)
                    .putExtra("TEAM_ID", teamID)
                    .putExtra(
                        "SELECTED_STUDENTS",
                        teamStudentList
                    )
            )
            // Finishing removes this screen from the back stack, so leaving the edit screen does
            // not return here.
            finish()
            QuendelTransition.overridePendingTransitionEnter(this)
        }
        // The base result is returned for every item, including the edit item.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The exit animation is set after the back navigation has started.
        QuendelTransition.overridePendingTransitionExit(this)
    }

    override fun onClick(v: View?) {
    }

}
