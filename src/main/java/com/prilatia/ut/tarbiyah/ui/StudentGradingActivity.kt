/*
 * Lists the logged-in teacher's students in a vertical list fetched from the server. onCreate sets
 * up the toolbar and calls fetchAllStudent, which reads TeacherId from preferences, requests that
 * teacher's students, and on status "1" with at least one entry gives the list to
 * StudentListGradeAdapter, with this activity as its click listener. Back starts GridMainActivity
 * and finishes this screen instead of using the default back behaviour.
 */
package com.prilatia.ut.tarbiyah.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.prilatia.ut.tarbiyah.GridMainActivity
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.StudentListGradeAdapter
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse

import kotlinx.android.synthetic.main.activity_student_grading.*

import retrofit2.Response

class StudentGradingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Null until a successful reply with at least one student.
     */
    private var studentList: ArrayList<Datum>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_grading)
        val toolbar = findViewById<Toolbar>(R.id.toolbarStudentGrade)
        showHomeBackOnToolbar(toolbar)
        fetchAllStudent()
    }

    private fun fetchAllStudent() {
        // With no network, or a null client or call, the list stays empty and no message appears.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            retrofitClient?.let { retrofit ->
                val teacherID =
                    AppPreference.getStringPreference(mContext, "TeacherId")
                retrofit.allStudentByTeacher(teacherID!!)?.let {
                    RetrofitService.getAllStudent(getDialog(mContext),
                        it, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                // The reply body is expected to be an AllStudentModel; a different
                                // type makes this cast throw.
                                val allStudentModel = result.body() as AllStudentModel

                                if (allStudentModel.status == "1") {
                                    // Status "1" with an empty data list leaves the screen blank
                                    // without any message.
                                    if (allStudentModel.data.size > 0) {
                                        // Needs data to be an ArrayList at runtime, because the
                                        // cast is not a conversion.
                                        studentList = allStudentModel.data as ArrayList<Datum>
                                        // This activity is passed in as the adapter's click
                                        // listener.
                                        val studentListGradeAdapter = StudentListGradeAdapter(
                                            mContext, studentList, this@StudentGradingActivity)
                                        val linearLayoutManager =
                                            LinearLayoutManager(applicationContext)
                                        rvStudentList.layoutManager = linearLayoutManager
                                        rvStudentList.adapter = studentListGradeAdapter
                                        studentListGradeAdapter.notifyDataSetChanged()
                                    }
                                } else showToast(mContext, allStudentModel.message)
                            }

                            // A failed request is only logged; the user sees no toast.
                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                            }
                        })
                }

            }

        }
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    override fun onBackPressed() {
        // Opens GridMainActivity on every back press, and finish closes this screen after the exit
        // transition is set.
        val home = Intent(this, GridMainActivity::class.java)
        startActivity(home)
        QuendelTransition.overridePendingTransitionExit(this)
        finish()
    }
}
