/*
 * Shows a batch's students in a RecyclerView and lets the teacher add, edit or delete them.
 * onResume calls fetchAllStudent, which replaces studentList and the adapter from the server
 * reply; showEmptyState then swaps the list for the no-student text when needed. This activity is
 * the adapter's click listener: edit opens AddStudentActivity with the row's Datum, and delete
 * asks for confirmation, then doDeleteStudent drops the row locally once the server reports status
 * "1".
 */
package com.prilatia.ut.tarbiyah.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.StudentListAdapter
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

/**
 * Lists the students of the chosen batch (the batch id is stored under "TeacherId"), with add,
 * edit and delete. The list is fetched again on every return, so changes made in
 * AddStudentActivity show up.
 */
class ViewEditActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null until the first successful fetch and after a non-success status; onClick indexes it
     * with the adapter's row tags.
     */
    private var studentList: ArrayList<Datum>? = null
    private var studentListAdapter: StudentListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_edit)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.students)
    }

    override fun onResume() {
        super.onResume()
        fetchAllStudent()
    }

    private fun fetchAllStudent() {
        // Without a connection nothing is requested and the current list stays as it is.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val batchId = AppPreference.getStringPreference(mContext, "TeacherId")
            // With no Retrofit client the fetch is skipped silently.
            val call = retrofitClient?.allStudentByTeacher(batchId) ?: return
            RetrofitService.getAllStudent(getDialog(mContext), call, object : WebResponse {
                override fun onResponseSuccess(result: Response<*>) {
                    val allStudentModel = result.body() as AllStudentModel
                    // Status "1" means success; any other status empties the list and shows the
                    // server message.
                    if (allStudentModel.status == "1") {
                        studentList = allStudentModel.data as ArrayList<Datum>
                        // A new adapter is made on every successful fetch and kept in
                        // studentListAdapter, which doDeleteStudent notifies after removing a row.
                        studentListAdapter = StudentListAdapter(mContext, studentList, this@ViewEditActivity)
                        findViewById<RecyclerView>(R.id.rvStudent).layoutManager = LinearLayoutManager(applicationContext)
                        findViewById<RecyclerView>(R.id.rvStudent).adapter = studentListAdapter
                    } else {
                        studentList = null
                        findViewById<RecyclerView>(R.id.rvStudent).adapter = null
                        showToast(mContext, allStudentModel.message)
                    }
                    // Runs for both outcomes, so a non-success status shows the no-student text.
                    showEmptyState()
                }

                override fun onResponseFailed(error: String) {
                    // Failures are only logged; the list keeps its previous contents.
                    Log.v("RESPONSE_ERROR", error)
                }
            })
        }
    }

    /*Shows the no-student text in place of the list when the batch has no students.*/
    private fun showEmptyState() {
        val isEmpty = studentList.isNullOrEmpty()
        findViewById<TextView>(R.id.tvNoStudent).visibility = if (isEmpty) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.rvStudent).visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_view_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_add) {
            // FROM is "Add" here, against "Edit" with STUDENT_DATA in onClick.
            startActivity(Intent(mContext, AddStudentActivity::class.java).putExtra("FROM", "Add"))
            QuendelTransition.overridePendingTransitionEnter(this)
        }
        // Other items, including the toolbar up arrow, go to BaseActivity, which maps the up arrow
        // to onBackPressed.
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        // The adapter tags the edit and delete icons with the row index.
        val pos: Int = v?.tag as Int
        // The same index picks the student for both actions, so it must match studentList as last
        // loaded.
        when (v.id) {
            R.id.imgEdit -> {
                // The whole Datum goes along as an extra, so the edit screen gets the row's data
                // with no further fetch.
                startActivity(
                    Intent(mContext, AddStudentActivity::class.java).putExtra("FROM", "Edit")
                        .putExtra("STUDENT_DATA", studentList!![pos])
                )
                QuendelTransition.overridePendingTransitionEnter(this)
            }
            R.id.imgDelete -> {
                val title = getString(R.string.alert_title_del_student)
                val msg = getString(R.string.confirm_del_student, studentList!![pos].name)
                // Only the positive button acts; the student id and batch id are read when Yes is
                // pressed and passed to doDeleteStudent with the row index.
                showAlertWithAction(mContext, title, msg, true,
                    getString(R.string.positive_btn_yes), getString(R.string.negative_btn_no),
                    { _, _ ->
                        doDeleteStudent(pos, studentList!![pos].id,
                            AppPreference.getStringPreference(mContext, "TeacherId"))
                    },
                    null
                )
            }
        }
    }

    private fun doDeleteStudent(position: Int, id: String, batchId: String) {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val call = retrofitClient?.doDeleteStudent(id, batchId) ?: return
            // The reply is read as a raw body and parsed as JSON with status and message fields.
            RetrofitService.getResponseBody(SpotsDialog(mContext), call, object : WebResponse {
                override fun onResponseSuccess(result: Response<*>) {
                    val responseBody = result.body() as ResponseBody
                    val obj = JSONObject(responseBody.string())
                    showToast(mContext, obj.getString("message"))
                    if (obj.getString("status") == "1") {
                        // Removing by index updates the list without a refetch; showEmptyState
                        // switches to the no-student text when the last row goes.
                        studentList!!.removeAt(position)
                        studentListAdapter!!.notifyDataSetChanged()
                        showEmptyState()
                    }
                }

                override fun onResponseFailed(error: String) {
                    Log.v("RESPONSE_ERROR", error)
                }
            })
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
