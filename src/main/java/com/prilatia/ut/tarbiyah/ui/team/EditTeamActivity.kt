/*
 * Lets a teacher change an existing team's name, batch and members. onCreate reads the current
 * members, name, batch and team id from the launching intent, then fetchAllStudent loads all of
 * the teacher's students, marks the current members as selected and shows them through
 * SelectStudentAdapter. Tapping the done menu item turns the selected students into a
 * comma-separated id string. showDialog then asks for the name and batch, and updateTeam sends
 * everything to the server and leaves the screen on success. sBatch is shared state: the intent
 * seeds it, the spinner changes it, and both the save check and the request read it.
 */
package com.prilatia.ut.tarbiyah.ui.team

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.SelectStudentAdapter
import com.prilatia.ut.tarbiyah.adapter.create_team.BatchAdapter
import com.prilatia.ut.tarbiyah.enums.Batch
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.model.team_grade.all_team.Student
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.RetrofitApiClient
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class EditTeamActivity : BaseActivity(), View.OnClickListener {
    /**
     * Null until a successful fetch fills it from the server response.
     */
    private var studentList: ArrayList<Datum>? = null
    private var studentListAdapter: SelectStudentAdapter? = null
    /**
     * Members passed in by the caller, used to pre-select matching students. It becomes null if
     * the intent has no such extra.
     */
    private var teamStudentList: ArrayList<Student>? = ArrayList()
    /**
     * Rebuilt on every allSelectedStudentId call with the name and id of each selected student.
     */
    private var teamStudentList2: ArrayList<Student> = ArrayList()
    private val returnIntent = Intent()
    private var teamName = ""
    private var teamID = ""
    /**
     * Batch name. The spinner can pre-select it only if it equals a Batch constant name; empty
     * means no batch and blocks saving.
     */
    var sBatch = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team)
        showHomeBackOnToolbar(findViewById(R.id.toolbar))
        if (intent != null) {
            teamStudentList = intent?.extras?.getParcelableArrayList<Student>("SELECTED_STUDENTS")
            teamName = intent?.extras?.getString("TEAM_NAME") ?: ""
            sBatch = intent?.extras?.getString("BATCH_NAME") ?: ""
            teamID = intent?.extras?.getString("TEAM_ID") ?: ""
            // For a team named "Alpha" the title becomes the update string, a space, then "Alpha".
            title = getString(R.string.update) + " " + teamName
            // The student list is fetched only here, once per creation of the screen.
            fetchAllStudent()
        }


    }

    override fun onClick(view: View) {

    }

    private fun fetchAllStudent() {
        // Without network nothing is loaded, so no adapter exists and the done action finds no
        // selected student.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val apiInterface: RetrofitApiClient? = retrofitClient
            if (apiInterface != null) {
                // The teacher id comes from the "TeacherId" preference, the same key updateTeam
                // reads.
                val tId = AppPreference.getStringPreference(mContext, "TeacherId")
                val call: Call<AllStudentModel>? = apiInterface.allStudentByTeacher(tId)
                call?.let {
                    // RetrofitService.getAllStudent runs the call with the dialog from getDialog
                    // and reports back through the WebResponse callbacks below.
                    RetrofitService.getAllStudent(getDialog(mContext), it,
                            object : WebResponse {
                                override fun onResponseSuccess(result: Response<*>) {
                                    val responseModel: AllStudentModel = result.body() as AllStudentModel
                                    // Status "1" is treated as success; any other status shows the
                                    // server's message instead.
                                    if (responseModel.status == "1") {
                                        // An empty data list leaves studentList and the adapter
                                        // unset.
                                        if (responseModel.data.size > 0) {
                                            studentList = responseModel.data as ArrayList<Datum>
                                            // Mark students already on the team as selected
                                            for (team in teamStudentList!!.indices) {
                                                // Compares every team member with every student by
                                                // id. For example, team ids 4 and 7 against students
                                                // 1 to 10 flag only the entries with ids 4 and 7.
                                                // Flags are only set here, never cleared.
                                                for (studentAll in studentList!!.indices) {
                                                    if (studentList!![studentAll].id == teamStudentList!![team].id) {
                                                        studentList!![studentAll].isSelected = true
                                                    }
                                                }
                                            }
                                            // The adapter receives this activity as its third
                                            // argument and null as its fourth.
                                            studentListAdapter = SelectStudentAdapter(mContext, studentList, this@EditTeamActivity, null)
                                            val layoutManager = LinearLayoutManager(applicationContext)
                                            findViewById<RecyclerView>(R.id.rvSelectStudent).layoutManager = layoutManager
                                            findViewById<RecyclerView>(R.id.rvSelectStudent).adapter = studentListAdapter
                                            studentListAdapter?.notifyDataSetChanged()
                                        }
                                    } else
                                        showToast(mContext, responseModel.getMessage())
                                }

                                // Failures are only logged, so the user sees no message.
                                override fun onResponseFailed(error: String) {
                                    Log.v("RESPONSE_ERROR", error)
                                }
                            })
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Supplies the done item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_done -> {
                // An empty id string means nothing is selected, so a toast replaces the dialog.
                val studentIds = allSelectedStudentId()
                if (studentIds.isNotEmpty()) showDialog(studentIds) else showToast(mContext, getString(R.string.no_student_selected))
            }

        }
        // Every item, including the toolbar home button, is also passed to the superclass.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Collects the names of the adapter entries flagged as selected, in adapter order.
     */
    private fun allSelectedStudent(): ArrayList<String?> {
        val studentList: ArrayList<String?> = ArrayList()
        val studentList1 = studentListAdapter?.selectedStudentList()
        for (studentAll in studentList1!!) {
            if (studentAll.isSelected) {
                studentList.add(studentAll.name)
            }
        }
        return studentList
    }

    /**
     * Builds the id string sent to the server. Selected ids 3, 8 and 12 give "3,8,12"; no
     * selection gives "".
     */
    private fun allSelectedStudentId(): String {
        var studentId = ""
        val studentList: ArrayList<Student> = ArrayList()
        // Cleared first so that repeated done taps do not pile up earlier selections.
        teamStudentList2.clear()
        // With no student list loaded there is no adapter, so nothing is selected.
        val studentList1 = studentListAdapter?.selectedStudentList() ?: ArrayList()
        var i = 0
        for (studentAll in studentList1) {
            if (studentAll.isSelected) {
                val student = Student()
                student.name = studentAll.name
                student.id = studentAll.id
                teamStudentList2.add(student)
                // i counts the selected students so far, so the first id gets no leading comma.
                studentId = if (i == 0) {
                    studentAll.id
                } else {
                    studentId + "," + studentAll.id
                }

                i++
            }

        }

        return studentId
    }

    /**
     * The dialog is not cancelable, so only the cancel button or a passing save closes it.
     * studentIds is fixed at the time done was tapped.
     */
    private fun showDialog(studentIds: String) {
        val builder = AlertDialog.Builder(mContext)
        builder.setCancelable(false)
        val inflater: LayoutInflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_add_team, null)
        builder.setView(dialogView)
        val alertDialog: AlertDialog = builder.create()
        dialogView.findViewById<TextView>(R.id.tvAddTeam).text = getString(R.string.update_team)
        val btnSave: Button = dialogView.findViewById(R.id.btnAdd)
        btnSave.text = getString(R.string.update)
        val btnCancel: Button = dialogView.findViewById(R.id.btnCancel)
        val etAddTeam: EditText = dialogView.findViewById(R.id.etAddTeam)
        val spBatch: Spinner = dialogView.findViewById(R.id.spBatch)
        // The spinner offers every Batch constant.
        val adapter = BatchAdapter(mContext, Batch.values())
        spBatch.adapter = adapter
        spBatch.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View,
                                        position: Int, id: Long) {
                val selectedBatch: Batch? = adapter.getItem(position)
                // Position 0 counts as no batch and clears sBatch, which the save check then
                // rejects. Any other choice stores the constant's toString.
                if (selectedBatch != null && selectedBatch.ordinal > 0) sBatch = selectedBatch.toString() else sBatch = ""
            }
        }
        try {
            // Batch.valueOf throws for a name that is not a constant, including an empty sBatch.
            // The catch then leaves the spinner at its default. When the selection succeeds, the
            // listener fires and rewrites sBatch.
            spBatch.setSelection(Batch.valueOf(sBatch).ordinal, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Pre-fills the field with the team's current name.
        etAddTeam.setText(teamName)
        btnCancel.setOnClickListener {
            alertDialog.dismiss()
        }
        btnSave.setOnClickListener {
            // This local shadows the field. Trimming makes a blank entry such as "  " count as
            // empty.
            val teamName: String = etAddTeam.text.toString().trim()
            if (teamName.isEmpty()) {
                showToast(mContext, getString(R.string.write_team_name))
                return@setOnClickListener
            }
            if (sBatch.isEmpty()) {
                showToast(mContext, getString(R.string.no_batch_selected))
                return@setOnClickListener
            }

            // The dialog closes as soon as the request starts, without waiting for its result.
            updateTeam(teamName, studentIds)
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    private fun updateTeam(teamName: String, studentIds: String) {
        val tId = AppPreference.getStringPreference(mContext, "TeacherId")
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val apiInterface: RetrofitApiClient? = retrofitClient
            if (apiInterface != null) {
                // Sends the teacher id, team id, new name, current sBatch and comma-separated
                // student ids.
                val call: Call<ResponseBody>? = apiInterface.editTeam(tId, teamID, teamName, sBatch, studentIds)
                call?.let {
                    RetrofitService.getResponseBody(SpotsDialog(mContext), it,
                            object : WebResponse {
                                override fun onResponseSuccess(result: Response<*>) {
                                    val responseBody: ResponseBody = result.body() as ResponseBody
                                    // The raw body is parsed as JSON, and getString needs both the
                                    // "status" and "message" keys.
                                    val jsonObject = JSONObject(responseBody.string())
                                    val status: String = jsonObject.getString("status")
                                    if (status == "1") {
                                        showToast(mContext, jsonObject.getString("message"))
                                        // The students just saved become the team's member list.
                                        teamStudentList = teamStudentList2
                                        // Leaves the screen through the overridden onBackPressed,
                                        // which also applies the exit transition.
                                        onBackPressed()
                                    } else showToast(mContext, jsonObject.getString("message"))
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
        // Runs after the superclass so the custom exit animation replaces the default one.
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
