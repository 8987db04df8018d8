/*
 * Lets the user pick a report type from a spinner, shows or hides the date and student rows to
 * suit that type, and on Generate checks the inputs that type needs before starting
 * ShowReportActivity with TYPE, FROM_DATE, TO_DATE and STUDENT_ID extras. The type spinner's
 * listener stores the chosen position in reportPosition and calls one init method, which toggles
 * the llDate and llStudents rows. The Generate handler reads reportPosition, not the visible rows,
 * to decide which checks apply. Dates come from pickDate writing into the two date TextViews, and
 * studentId comes from a student spinner that fetchAllStudent fills only for the single-student
 * type.
 */
package com.prilatia.ut.tarbiyah.ui.reports

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse

import java.util.ArrayList
import java.util.Calendar

import retrofit2.Response

/**
 * Holds the form state between the two spinners and the Generate button. Listeners write the
 * fields, and only the Generate handler reads them.
 */
class ReportActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned at the start of initViews; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var spinner: Spinner
    /**
     * Replaced in initViews by the reports_type string array, whose indices are the positions the
     * listeners switch on.
     */
    private var reportTypeArray = arrayOf("")
    private var reportType = ""
    /**
     * dateFrom and dateTo are overwritten from the date TextViews on every Generate press, so an
     * empty string means that view showed no text at that moment.
     */
    private var dateFrom = ""
    private var dateTo = ""
    /**
     * Starts empty, and the placeholder student row also carries an empty id, so the
     * single-student check fails until a real student is selected. It is not cleared when the
     * report type changes; only position 3 reads it.
     */
    private var studentId = ""

    /**
     * Position 0 is the first spinner entry, and Generate treats it as no report chosen.
     */
    private var reportPosition: Int = 0

    /**
     * The layout must be set before initViews, because initViews looks up every view by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.reports)

        initViews()
    }

    private fun initViews() {
        spinner = findViewById(R.id.spnType)

        // Both date fields share one picker, and the chosen date is written back into the field
        // that was tapped.
        findViewById<TextView>(R.id.tvFromDate).setOnClickListener {
            pickDate(findViewById(R.id.tvFromDate))
        }
        findViewById<TextView>(R.id.tvToDate).setOnClickListener {
            pickDate(findViewById(R.id.tvToDate))
        }

        reportTypeArray = resources.getStringArray(R.array.reports_type)
        val adapter = ArrayAdapter(this, R.layout.spinner_item_team, reportTypeArray)
        spinner.adapter = adapter

        // The when block has no branch for 0, so choosing the first entry only resets
        // reportPosition and leaves the rows as the previous type set them.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("not implemented")
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, p3: Long) {
                reportPosition = position
                when (position) {
                    1 -> initStudent()
                    2 -> initAttendance()
                    // Position 3 does not toggle rows here; they change only after the student
                    // list loads.
                    3 -> initSingleStudent()
                    4 -> initSale()
                    5 -> initFeeCredit()
                    6 -> initFeeDefaulter()
                    7 -> initTeamGrade()
                    8 -> initStudentGrade()
                }
            }
        }
        adapter.notifyDataSetChanged()

        // The TYPE extra is not the spinner position: positions 1 through 8 send 1, 5, 6, 2, 3, 4,
        // 7 and 8. For example, position 2 with both dates filled opens ShowReportActivity with
        // TYPE "5".
        findViewById<Button>(R.id.btnGenerate).setOnClickListener {
            dateFrom = findViewById<TextView>(R.id.tvFromDate).text.toString()
            dateTo = findViewById<TextView>(R.id.tvToDate).text.toString()

            when (reportPosition) {
                0 -> showToast(mContext, getString(R.string.no_report_selected))
                // Positions 1 and 6 skip the date checks and send empty dates and student id,
                // matching initStudent and initFeeDefaulter, which hide both rows.
                1 -> {
                    startActivity(
                        Intent(mContext, ShowReportActivity::class.java)
                            .putExtra("TYPE", "$reportPosition")
                            .putExtra("FROM_DATE", "")
                            .putExtra("TO_DATE", "")
                            .putExtra("STUDENT_ID", "")
                    )
                    QuendelTransition.overridePendingTransitionEnter(this@ReportActivity)
                }

                2 -> {
                    // The checks run in order and stop at the first failure, so if both dates are
                    // empty only the from-date toast appears.
                    when {
                        dateFrom.isEmpty() -> showToast(mContext, getString(R.string.select_from_date))
                        dateTo.isEmpty() -> showToast(mContext, getString(R.string.select_to_date))
                        else -> {
                            startActivity(
                                Intent(mContext, ShowReportActivity::class.java)
                                    .putExtra("TYPE", "5")
                                    .putExtra("FROM_DATE", dateFrom)
                                    .putExtra("TO_DATE", dateTo)
                                    .putExtra("STUDENT_ID", "")
                            )
                            QuendelTransition.overridePendingTransitionEnter(this@ReportActivity)
                        }
                    }
                }
                // Position 3 needs both dates and a selected student. The "$studentId" template
                // yields the same text as studentId.
                3 -> {
                    when {
                        dateFrom.isEmpty() -> showToast(mContext, getString(R.string.select_from_date))
                        dateTo.isEmpty() -> showToast(mContext, getString(R.string.select_to_date))
                        studentId.isEmpty() -> showToast(mContext, getString(R.string.no_student_selected))
                        else -> {
                            startActivity(
                                Intent(mContext, ShowReportActivity::class.java)
                                    .putExtra("TYPE", "6")
                                    .putExtra("FROM_DATE", dateFrom)
                                    .putExtra("TO_DATE", dateTo)
                                    .putExtra("STUDENT_ID", "$studentId")
                            )
                            QuendelTransition.overridePendingTransitionEnter(this@ReportActivity)
                        }
                    }
                }
                4 -> {
                    when {
                        dateFrom.isEmpty() -> showToast(mContext, getString(R.string.select_from_date))
                        dateTo.isEmpty() -> showToast(mContext, getString(R.string.select_to_date))
                        else -> {
                            startActivity(
                                Intent(mContext, ShowReportActivity::class.java)
                                    .putExtra("TYPE", "2")
                                    .putExtra("FROM_DATE", dateFrom)
                                    .putExtra("TO_DATE", dateTo)
                                    .putExtra("STUDENT_ID", "")
                            )
                            QuendelTransition.overridePendingTransitionEnter(this@ReportActivity)
                        }
                    }
                }
                5 -> {
                    when {
                        dateFrom.isEmpty() -> showToast(mContext, getString(R.string.select_from_date))
                        dateTo.isEmpty() -> showToast(mContext, getString(R.string.select_to_date))
                        else -> {
                            startActivity(
                                Intent(mContext, ShowReportActivity::class.java)
                                    .putExtra("TYPE", "3")
                                    .putExtra("FROM_DATE", dateFrom)
                                    .putExtra("TO_DATE", dateTo)
                                    .putExtra("STUDENT_ID", "")
                            )
                            QuendelTransition.overridePendingTransitionEnter(this@ReportActivity)
                        }
                    }
                }
                6 -> {
                    startActivity(
                        Intent(mContext, ShowReportActivity::class.java)
                            .putExtra("TYPE", "4")
                            .putExtra("FROM_DATE", "")
                            .putExtra("TO_DATE", "")
                            .putExtra("STUDENT_ID", "")
                    )
                    QuendelTransition.overridePendingTransitionEnter(this@ReportActivity)
                }
                7 -> {
                    when {
                        dateFrom.isEmpty() -> showToast(mContext, getString(R.string.select_from_date))
                        dateTo.isEmpty() -> showToast(mContext, getString(R.string.select_to_date))
                        else -> {
                            startActivity(
                                Intent(mContext, ShowReportActivity::class.java)
                                    .putExtra("TYPE", "7")
                                    .putExtra("FROM_DATE", dateFrom)
                                    .putExtra("TO_DATE", dateTo)
                                    .putExtra("STUDENT_ID", "")
                            )
                            QuendelTransition.overridePendingTransitionEnter(this@ReportActivity)
                        }
                    }
                }
                8 -> {
                    when {
                        dateFrom.isEmpty() -> showToast(mContext, getString(R.string.select_from_date))
                        dateTo.isEmpty() -> showToast(mContext, getString(R.string.select_to_date))
                        else -> {
                            startActivity(
                                Intent(mContext, ShowReportActivity::class.java)
                                    .putExtra("TYPE", "8")
                                    .putExtra("FROM_DATE", dateFrom)
                                    .putExtra("TO_DATE", dateTo)
                                    .putExtra("STUDENT_ID", "")
                            )
                            QuendelTransition.overridePendingTransitionEnter(this@ReportActivity)
                        }
                    }
                }
            }
        }

        // Cancel goes through onBackPressed, so it gets the same exit transition as the system
        // back action.
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Shows the date row and hides the student row. initAttendance, initSale, initFeeCredit and
     * initTeamGrade follow the same pattern.
     */
    private fun initStudentGrade() {
        val llDate = findViewById<LinearLayout>(R.id.llDate)
        val llStudents = findViewById<LinearLayout>(R.id.llStudents)

        llDate.visibility = View.VISIBLE
        llStudents.visibility = View.GONE
    }

    /**
     * Hides both rows, since the type using this sends no dates or student.
     */
    private fun initStudent() {
        findViewById<LinearLayout>(R.id.llStudents).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llDate).visibility = View.GONE
    }

    private fun initAttendance() {
        val llStudents = findViewById<LinearLayout>(R.id.llStudents)
        val llDate = findViewById<LinearLayout>(R.id.llDate)
        llDate.visibility = View.VISIBLE
        llStudents.visibility = View.GONE
    }

    /**
     * Leaves row visibility to initStudentSpinner. That runs only after a successful fetch with a
     * non-empty list, so without network or on failure the rows keep their previous state.
     */
    private fun initSingleStudent() {
        fetchAllStudent()
    }

    private fun initSale() {
        val llStudents = findViewById<LinearLayout>(R.id.llStudents)
        val llDate = findViewById<LinearLayout>(R.id.llDate)
        llDate.visibility = View.VISIBLE
        llStudents.visibility = View.GONE
    }

    private fun initFeeCredit() {
        val llStudent = findViewById<LinearLayout>(R.id.llStudents)
        val llDate = findViewById<LinearLayout>(R.id.llDate)
        llDate.visibility = View.VISIBLE
        llStudent.visibility = View.GONE
    }

    private fun initFeeDefaulter() {

        val llStudent = findViewById<LinearLayout>(R.id.llStudents)
        val llDate = findViewById<LinearLayout>(R.id.llDate)

        llStudent.visibility = View.GONE
        llDate.visibility = View.GONE
    }

    private fun initTeamGrade() {
        val llStudent = findViewById<LinearLayout>(R.id.llStudents)
        val llDate = findViewById<LinearLayout>(R.id.llDate)
        llDate.visibility = View.VISIBLE
        llStudent.visibility = View.GONE
    }

    /**
     * The dialog opens on today's date. Calendar.MONTH and the picker's monthOfYear are both
     * zero-based, which is why the callback adds one before formatting.
     */
    private fun pickDate(etDate: TextView) {
        val calendar = Calendar.getInstance()

        // Getting Current Date, month & year from the calendar
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            mContext,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                // Display Selected date in textview as dd-MM-yyyy
                val currentDate = (if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth).toString()+"-"+((if(monthOfYear + 1 < 10) "0${monthOfYear + 1}" else monthOfYear + 1).toString())+"-"+year.toString()
                // Example: dayOfMonth 5 and monthOfYear 2 give "05-03-" followed by the year. Days
                // and months of 10 or more are written without padding.
                etDate.text = currentDate
            }, year, month, day
        )
        datePickerDialog.show()


    }

    private fun genarateReports(type: String, fromDate: String, toDate: String, stuId: String) {
        AppPreference.getStringPreference(mContext, "TeacherId")
    }

    /**
     * Does nothing and shows no message when the network check fails or when retrofitClient or the
     * call is null. The teacher id is read from preferences on each call, so the list reflects the
     * currently stored TeacherId.
     */
    private fun fetchAllStudent() {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofit = retrofitClient
            retrofit?.let { retro ->
                val id = AppPreference.getStringPreference(mContext, "TeacherId")
                val call = retro.allStudentByTeacher(id)
                call?.let {
                    RetrofitService.getAllStudent(getDialog(mContext), it, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val model = result.body() as AllStudentModel
                            // Only status "1" counts as success; any other status shows the
                            // server's message and leaves the rows unchanged.
                            if (model.status == "1") {
                                // An empty list is ignored, and the student rows keep their
                                // previous visibility.
                                if (model.data.size > 0) {
                                    // The cast to ArrayList lets the placeholder be inserted in
                                    // place, which also changes the list held by the model.
                                    val studentList = model.data as ArrayList<Datum>

                                    val studentModel = Datum()
                                    // Prepend a placeholder entry unless the list already has one
                                    if (studentList[0].name != "Select Student") {
                                        studentModel.name = "Select Student"
                                        studentModel.id = ""
                                        studentModel.studentId = ""

                                        // At index 0 the placeholder becomes the spinner's default
                                        // selection, so studentId stays empty until a real student
                                        // is picked.
                                        studentList.add(0, studentModel)
                                    }

                                    initStudentSpinner(studentList)
                                }
                            } else {
                                showToast(mContext, model.message)
                            }
                        }

                        // A failure is shown, and the student rows stay hidden or unchanged.
                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                            showToast(mContext, error)
                        }
                    })
                }
            }
        }
    }

    /**
     * Shows both rows, because the single-student report needs dates as well as a student.
     * ArrayAdapter renders each Datum with its toString().
     */
    private fun initStudentSpinner(studentList: ArrayList<Datum>) {
        findViewById<LinearLayout>(R.id.llDate).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llStudents).visibility = View.VISIBLE

        val adapter = ArrayAdapter(this, R.layout.spinner_item_team, studentList)
        findViewById<Spinner>(R.id.spnStudent).adapter = adapter
        findViewById<Spinner>(R.id.spnStudent).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
                TODO("not implemented")
            }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // Spinner positions index the same list that backs the adapter, so position 0
                // selects the placeholder and sets studentId to "".
                studentId = studentList[position].id
            }
        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * The exit transition runs after super.onBackPressed so it applies to the closing of this
     * activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this@ReportActivity)
    }
}
