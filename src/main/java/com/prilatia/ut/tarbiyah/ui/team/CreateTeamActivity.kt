/*
 * Loads the students linked to the stored teacher id from the server and shows them in a list
 * where they can be checked, then turns the checked ones into a new team. onCreate starts
 * fetchAllStudent, which builds studentListAdapter only after a successful response. The done menu
 * item then reads the checked ids from that adapter and opens a dialog for a team name and batch.
 * The batch picked in the dialog's spinner is kept in the field sBatch, which both the Add button
 * check and the createTeam request read. A successful creation closes the screen through
 * onBackPressed.
 */
package com.prilatia.ut.tarbiyah.ui.team

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.SelectStudentAdapter
import com.prilatia.ut.tarbiyah.adapter.create_team.BatchAdapter
import com.prilatia.ut.tarbiyah.enums.Batch
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.RetrofitApiClient
import com.vallalix.retrofits.WebResponse
import dmax.dialog.SpotsDialog
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class CreateTeamActivity : BaseActivity() , View.OnClickListener{

    /**
     * Set only by a successful fetch with a non-empty data list; otherwise it stays null, as does
     * the adapter below.
     */
    private var studentList: ArrayList<Datum>? = null
    private var studentListAdapter: SelectStudentAdapter? = null
    /**
     * Holds the batch chosen in the team dialog, or is empty when the first spinner entry is
     * selected. Because it is a field, its value carries over from one opening of the dialog to
     * the next.
     */
    var sBatch:String = ""
    /**
     * Empty handler; the activity passes itself to SelectStudentAdapter as this listener.
     */
    public override fun onClick(view: View) {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.add_team)

        // Starts the load at once. Until the response arrives the adapter is null, so the done
        // action finds no checked students.
        fetchAllStudent()
    }

    /**
     * When the network check fails, or no client or call is available, nothing happens and no
     * message is shown.
     */
    private fun fetchAllStudent() {
        if (NetworkHandler.isNetworkAvailable(mContext)) {

            val client: RetrofitApiClient? = retrofitClient
            if (client != null) {
                val sTeacherId:String = AppPreference.getStringPreference(mContext, "TeacherId")
                val call: Call<AllStudentModel>? = client.allStudentByTeacher(sTeacherId)
                if (call != null) {
                    RetrofitService.getAllStudent(getDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val response = result.body() as AllStudentModel

                            // A status of "1" means success. With an empty data list the screen
                            // stays blank and silent, while any other status shows the server's
                            // message.
                            if (response.status == "1") {
                                if (response.data.size > 0) {
                                    studentList = response.data as ArrayList<Datum>

                                    // The adapter is rebuilt on each successful fetch and is the
                                    // only source of selection state that the done action reads.
                                    studentListAdapter = SelectStudentAdapter(mContext, studentList, this@CreateTeamActivity, null)
                                    val layoutManager = LinearLayoutManager(applicationContext)
                                    findViewById<RecyclerView>(R.id.rvSelectStudent).layoutManager = layoutManager
                                    findViewById<RecyclerView>(R.id.rvSelectStudent).adapter = studentListAdapter
                                    studentListAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                showToast(mContext, response.message)
                            }
                        }

                        // Failures are only logged, so the user sees nothing.
                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }
            }

        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Only the done item is handled here. Every item, including the back arrow, still falls
        // through to the superclass call below.
        if (id == R.id.menu_done) {
            val sStudentID = allSelectedStudentId()
            if (sStudentID.isNotEmpty()) {
                showDialog(sStudentID)
            } else {
                showToast(mContext, getString(R.string.no_student_selected))
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun allSelectedStudent(): ArrayList<String> {
        val list = ArrayList<String>()
        val selectedStudentList = studentListAdapter?.selectedStudentList()
        val selectedStudentSize = selectedStudentList!!.size
        for (i in 0 until selectedStudentSize) {
            val datum = selectedStudentList[i]
            if (datum.isSelected) {
                list.add(datum.name)
            }
        }

        return list
    }

    /**
     * Joins the ids of checked students, in adapter order, into one comma-separated string without
     * spaces. For checked ids 4, 9 and 12 it returns "4,9,12". With none checked it returns an
     * empty string, which the caller treats as no selection.
     */
    private fun allSelectedStudentId(): String {
        var sStudentIDS = ""
        val list = ArrayList<String>()
        // With no student list loaded there is no adapter, so nothing is selected.
        val selectedStudentList = studentListAdapter?.selectedStudentList() ?: ArrayList()
        val selectedStudentSize = selectedStudentList.size
        var indexPosition = 0
        for (i in 0 until selectedStudentSize) {
            val datum = selectedStudentList[i]
            if (datum.isSelected) {
                // The first checked student starts the string, so there is no leading comma; each
                // later one is appended after a comma.
                if (indexPosition == 0) {
                    sStudentIDS = datum.id
                } else {
                    sStudentIDS = sStudentIDS+","+datum.id

                }
                indexPosition++
            }
        }

        return sStudentIDS
    }


    private fun showDialog(studentIds: String) {
        val mBuilder = AlertDialog.Builder(mContext)
        // The dialog is not cancelable, so it closes only through the Add or Cancel buttons.
        mBuilder.setCancelable(false)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_add_team, null)
        mBuilder.setView(dialogView)
        val alertDialog = mBuilder.create()
        val btnAdd = dialogView.findViewById<Button>(R.id.btnAdd)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val etTeamName = dialogView.findViewById<EditText>(R.id.etAddTeam)
        val spBatch = dialogView.findViewById<Spinner>(R.id.spBatch)

        val adapter = BatchAdapter(mContext,Batch.values())
        spBatch.adapter = adapter

        // dropdown listener on batch spinner
        spBatch.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val batch: Batch? = adapter.getItem(position)
                // The first batch constant, ordinal 0, counts as no choice and clears sBatch; any
                // later constant stores its toString value.
                if (batch != null && batch.ordinal > 0) {
                    sBatch =  batch.toString()
                } else {
                    sBatch = ""
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        btnCancel.setOnClickListener { alertDialog.dismiss() }
        // The team name is checked before the batch, so an empty name hides a missing batch. The
        // dialog is dismissed after every click, whichever branch ran.
        btnAdd.setOnClickListener {
            val sTeamName = etTeamName.text.toString().trim()
            if (sTeamName.isEmpty()) {
                showToast(mContext,getString(R.string.write_team_name))
            } else if (sBatch.isEmpty() ) {
                showToast(mContext,getString(R.string.no_batch_selected))
            } else {
                createTeam(sTeamName, studentIds)
            }
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Sends the teacher id, the team name, the current sBatch and the comma-separated ids in one
     * request. The reply is read as raw JSON with status and message keys.
     */
    private fun createTeam(teamName: String, studentIds: String) {
        val sTeacherId:String = AppPreference.getStringPreference(mContext, "TeacherId")
        if (NetworkHandler.isNetworkAvailable(mContext)) {

            val client: RetrofitApiClient? = retrofitClient
            if (client != null) {
                val call: Call<ResponseBody>? = client.createTeam(sTeacherId, teamName, sBatch, studentIds)
                if (call != null) {
                    RetrofitService.getResponseBody(SpotsDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val response = result.body() as ResponseBody
                            // The body is parsed as a string here. Both outcomes show the server's
                            // message, but only status "1" leaves the screen.
                            val jsonObject = JSONObject(response.string())
                            if (jsonObject.getString("status") == "1") {
                                showToast(mContext, jsonObject.getString("message"))
                                onBackPressed()
                            } else {
                                showToast(mContext, jsonObject.getString("message"))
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

    /**
     * Applies the exit transition after the normal back handling, so it also runs when createTeam
     * succeeds.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
