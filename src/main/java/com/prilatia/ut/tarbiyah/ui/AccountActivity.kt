/*
 * Lists the students of the teacher whose id is stored under the "TeacherId" preference, then
 * opens a sale or tuition-fee screen for the chosen student. onCreate sets up the toolbar and
 * calls fetchAllStudent. The request runs only when a network is available and both the client and
 * the call exist. A response with status "1" and a non-empty data list fills studentList and
 * builds the adapter, with this activity as its click listener. onClick reads the row position
 * from the tapped button's tag and passes the matching student as the "STUDENT" extra.
 */
package com.prilatia.ut.tarbiyah.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.StudentAccountListAdapter
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse

import java.util.ArrayList

import retrofit2.Response

class AccountActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until a fetch returns a non-empty list; onClick indexes it with !!, so a click
     * before that throws.
     */
    private var studentList: ArrayList<Datum>? = null
    private var studentListAdapter: StudentAccountListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolBar)
        title = getString(R.string.accounts)
        fetchAllStudent()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSale -> {
                // The tag must be the row's Int position; for example, tag 2 sends studentList[2].
                val position = v.tag as Int
                startActivity(
                    Intent(mContext, AddSaleActivity::class.java)
                        .putExtra(
                            "STUDENT",
                            studentList!![position]
                        )
                )
                QuendelTransition.overridePendingTransitionEnter(this)
            }
            R.id.btnFee -> {
                val position = v.tag as Int
                startActivity(
                    Intent(mContext, AddTuitionFeeActivity::class.java)
                        .putExtra(
                            "STUDENT",
                            studentList!![position]
                        )
                )
                QuendelTransition.overridePendingTransitionEnter(this)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }

    private fun fetchAllStudent() {
        // Without a network, no request is sent, the list stays empty and no message is shown.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofit = retrofitClient
            if (retrofit != null) {
                val call = retrofit.allStudentByTeacher(AppPreference.getStringPreference(mContext, "TeacherId"))
                if (call != null) {
                    RetrofitService.getAllStudent(getDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val allStudentModel = result.body() as AllStudentModel
                            // The status is compared as the string "1"; any other value shows the
                            // server's message instead of a list.
                            if (allStudentModel.status.equals("1")) {
                                val arrayModel = allStudentModel.data
                                // A status of "1" with an empty list leaves the screen unchanged
                                // and shows no message.
                                if (arrayModel.size > 0) {
                                    // The cast assumes the parsed data is an ArrayList; any other
                                    // list type throws here.
                                    studentList = arrayModel as ArrayList<Datum>
                                    studentListAdapter =
                                        StudentAccountListAdapter(
                                            mContext,
                                            studentList,
                                            this@AccountActivity
                                        )
                                    // The layout manager and adapter are attached only after data
                                    // arrives, so before that the RecyclerView shows nothing.
                                    val layoutManager = LinearLayoutManager(applicationContext)
                                    findViewById<RecyclerView>(R.id.rvAccount).layoutManager = layoutManager
                                    findViewById<RecyclerView>(R.id.rvAccount).adapter = studentListAdapter
                                    studentListAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                showToast(mContext, allStudentModel.message)
                            }
                        }

                        override fun onResponseFailed(error: String) {
                            // Failures are only logged; the user gets no feedback.
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }
            }
        }
    }

}
