/*
 * Builds a supervisor's report screen: a teacher spinner filled from the server, a batch spinner
 * filled from the chosen teacher's batches, a report-type spinner that shows or hides the date and
 * student rows, and a Generate button that checks the inputs and opens ShowReportActivity with the
 * choices as intent extras. Choices flow through shared fields: a teacher pick sets teacherId and
 * rebuilds batchList, a batch pick sets batchId, and a report pick sets reportPosition. The
 * single-student report also fetches that batch's students to set studentId. A report type acts
 * only once a batch is chosen, and a batch acts only once a teacher is chosen. The counters
 * openCount and batchOpenCount let the first onItemSelected call of the type and batch spinners
 * pass without a warning.
 */
package com.prilatia.ut.tarbiyah.ui.supervisor.reports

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
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.model.supervisor.teacher.AllTeacherModel
import com.prilatia.ut.tarbiyah.model.supervisor.teacher.TeacherDatum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse
import java.util.Calendar
import retrofit2.Response

class TeacherReportsActivity : BaseActivity() {
    /**
     * Report-type spinner; its position is copied into reportPosition and decides which rows and
     * intent extras apply.
     */
    private var spinner: Spinner? = null
    /**
     * Id of the chosen batch, sent as the TEACHER_ID extra; it is empty until a batch past the
     * placeholder is picked and is cleared again whenever another teacher is picked.
     */
    var batchId :String = ""
    /**
     * Replaced in initViews by R.array.reports_type, whose order defines positions 0 to 8 used by
     * both when blocks.
     */
    private var reportTypeArray = arrayOf("")
    /**
     * Copied from the from-date TextView on each Generate click; an empty string means no date was
     * picked.
     */
    private var dateFrom = ""
    private var dateTo = ""
    /**
     * Batches of the chosen teacher with a placeholder at index 0, so index i matches position i
     * of the batch spinner; initSpnBatches sets it to an empty list before any teacher is chosen.
     */
    lateinit var batchList: ArrayList<TeacherDatum.BatchDetail>
    /**
     * Last position picked in the report-type spinner; 0 is the no-report entry, and Generate
     * switches on this value.
     */
    private var reportPosition = 0
    /**
     * Id of the picked student, used only by the single-student report; the placeholder entry sets
     * it to an empty string.
     */
    private var studentId: String = ""
    /**
     * Id of the chosen teacher; it stays empty until a teacher past the placeholder is picked, and
     * the batch listener refuses picks while it is empty.
     */
    private var teacherId: String = ""
    /**
     * Counts report-type selection callbacks; the missing-batch warning is shown only from the
     * second one on.
     */
    private var openCount = 0
    /**
     * Stays 0 until the batch spinner's first selection callback, which only raises it to 1; later
     * callbacks act on the pick.
     */
    var batchOpenCount: Int = 0

    /**
     * Sets up the layout, the toolbar back button and the title, then wires every view and starts
     * the teacher request in initViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_reports)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.reports)
        initViews()
    }

    /**
     * Wires the spinners and buttons. fetchAllTeacher is started before initSpnBatches, and the
     * teacher spinner is filled only inside its response callback; initSpnBatches gives batchList
     * its empty starting value, which the batch listener needs before it indexes the list.
     */
    private fun initViews() {
        fetchAllTeacher()
        initSpnBatches()
        spinner = findViewById(R.id.spnType)
        // Each date row opens a picker that writes the chosen date back into that same TextView,
        // where Generate later reads it.
        findViewById<TextView>(R.id.tvFromDate).setOnClickListener { pickDate(findViewById<TextView>(R.id.tvFromDate)) }
        findViewById<TextView>(R.id.tvToDate).setOnClickListener { pickDate(findViewById<TextView>(R.id.tvToDate)) }
        reportTypeArray = resources.getStringArray(R.array.reports_type)
        val adapter = ArrayAdapter(this, R.layout.spinner_item_team, reportTypeArray)
        spinner!!.adapter = adapter
        spinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                reportPosition = position
                // Rows change only once a batch is chosen; positions 1 to 8 each call one helper,
                // and position 0 falls through the when with no change.
                if (batchId.isEmpty().not()) {
                    when (position) {
                        1 -> initStudent()
                        2 -> initAttendance()
                        3 -> initSingleStudent()
                        4 -> initSale()
                        5 -> initFeeCredit()
                        6 -> initFeeDefaulter()
                        7 -> initTeamGrade()
                        8 -> initStudentGrade()
                    }
                } else {
                    // The first callback comes without a user pick, so the toast starts at
                    // openCount 1. Resetting to position 0 also sets reportPosition back to 0
                    // through this listener, so Generate then reports that no report is selected.
                    if (openCount > 0) {
                        showToast(
                            mContext, getString(R.string.select_batch_first)
                        )
                        spinner!!.setSelection(0, true)
                    }
                }
                openCount++
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                TODO("not implemented")
            }
        }
        adapter.notifyDataSetChanged()
        // Maps the type position to the TYPE extra: 1 sends "1", 2 sends "5", 3 sends "6", 4 sends
        // "2", 5 sends "3", 6 sends "4", 7 sends "7" and 8 sends "8". TEACHER_ID always carries
        // batchId, and both dates are read again from the TextViews on each click.
        findViewById<Button>(R.id.btnGenerate).setOnClickListener(View.OnClickListener {// generate button on click
            dateFrom = findViewById<TextView>(R.id.tvFromDate).text.toString()
            dateTo = findViewById<TextView>(R.id.tvToDate).text.toString()
            when (reportPosition) {
                0 -> showToast(
                    mContext, getString(R.string.no_report_selected)
                )
                // Position 1 needs no dates and sends empty FROM_DATE, TO_DATE and STUDENT_ID.
                1 -> {
                    val showReportIntent = Intent(
                        mContext,
                        ShowReportActivity::class.java
                    ).putExtra("TYPE", reportPosition.toString()).putExtra("TEACHER_ID", batchId).putExtra("FROM_DATE", "").putExtra("TO_DATE","").putExtra("STUDENT_ID", "")
                    startActivity(showReportIntent)
                    QuendelTransition.overridePendingTransitionEnter(this)
                }
                2 -> {
                    // Checks run from date first, then to date, and only the first missing one is
                    // reported.
                    if (dateFrom.length == 0) {
                        showToast(mContext, getString(R.string.select_from_date))
                    } else if (dateTo.length == 0) {
                        showToast(mContext, getString(R.string.select_to_date))
                    } else {
                        val showReportIntent = Intent(
                            mContext,
                            ShowReportActivity::class.java
                        ).putExtra("TYPE", "5").putExtra("TEACHER_ID", batchId).putExtra(
                            "FROM_DATE", dateFrom
                        ).putExtra("TO_DATE", dateTo).putExtra("STUDENT_ID", "")
                        startActivity(showReportIntent)
                        QuendelTransition.overridePendingTransitionEnter(this)
                    }
                }
                3 -> {
                    if (dateFrom.isEmpty()) {
                        showToast(mContext, getString(R.string.select_from_date))
                    } else if (dateTo.isEmpty()) {
                        showToast(mContext, getString(R.string.select_to_date))
                    } else if (studentId.isEmpty()) {
                        showToast(mContext, getString(R.string.no_student_selected))
                    } else {
                        val showReportIntent = Intent(
                            mContext,
                            ShowReportActivity::class.java
                        ).putExtra("TYPE", "6").putExtra("TEACHER_ID", batchId).putExtra(
                            "FROM_DATE", dateFrom
                        ).putExtra("TO_DATE", dateTo).putExtra("STUDENT_ID", studentId)
                        startActivity(showReportIntent)
                        QuendelTransition.overridePendingTransitionEnter(this)
                    }
                }
                4 -> {
                    if (dateFrom.length == 0) {
                        showToast(mContext, getString(R.string.select_from_date))
                    } else if (dateTo.length == 0) {
                        showToast(mContext, getString(R.string.select_to_date))
                    } else {
                        val showReportIntent = Intent(
                            mContext,
                            ShowReportActivity::class.java
                        ).putExtra("TYPE", "2").putExtra("TEACHER_ID", batchId).putExtra(
                            "FROM_DATE", dateFrom
                        ).putExtra("TO_DATE", dateTo).putExtra("STUDENT_ID", "")
                        startActivity(showReportIntent)
                        QuendelTransition.overridePendingTransitionEnter(this)
                    }
                }
                5 -> {
                    if (dateFrom.isEmpty()) {
                        showToast(mContext, getString(R.string.select_from_date))
                    } else if (dateTo.isEmpty()) {
                        showToast(mContext, getString(R.string.select_to_date))
                    } else {
                        val showReportIntent = Intent(
                            mContext,
                            ShowReportActivity::class.java
                        ).putExtra("TYPE", "3").putExtra("TEACHER_ID", batchId).putExtra(
                            "FROM_DATE", dateFrom
                        ).putExtra("TO_DATE", dateTo).putExtra("STUDENT_ID", "")
                        startActivity(showReportIntent)
                        QuendelTransition.overridePendingTransitionEnter(this)
                    }
                }
                // Like position 1, this report is sent without dates; its rows were hidden by
                // initFeeDefaulter.
                6 -> {
                    val showReportIntent = Intent(
                        mContext,
                        ShowReportActivity::class.java
                    ).putExtra("TYPE", "4").putExtra("TEACHER_ID", batchId).putExtra("FROM_DATE", "").putExtra("TO_DATE","").putExtra("STUDENT_ID", "")
                    startActivity(showReportIntent)
                    QuendelTransition.overridePendingTransitionEnter(this)
                }
                7 -> {
                    if (dateFrom.isEmpty()) {
                        showToast(mContext, getString(R.string.select_from_date))
                    } else if (dateTo.isEmpty()) {
                        showToast(mContext, getString(R.string.select_to_date))
                    } else {
                        val showReportIntent = Intent(
                            mContext,
                            ShowReportActivity::class.java
                        ).putExtra("TYPE", "7").putExtra("TEACHER_ID", batchId).putExtra(
                            "FROM_DATE", dateFrom
                        ).putExtra("TO_DATE", dateTo).putExtra("STUDENT_ID", "")
                        startActivity(showReportIntent)
                        QuendelTransition.overridePendingTransitionEnter(this)
                    }
                }
                8 -> {
                    if (dateFrom.length == 0) {
                        showToast(mContext, getString(R.string.select_from_date))
                    } else if (dateTo.isEmpty()) {
                        showToast(mContext, getString(R.string.select_to_date))
                    } else {
                        val showReportIntent = Intent(
                            mContext,
                            ShowReportActivity::class.java
                        ).putExtra("TYPE", "8").putExtra("TEACHER_ID", batchId).putExtra(
                            "FROM_DATE", dateFrom
                        ).putExtra("TO_DATE", dateTo).putExtra("STUDENT_ID", "")
                        startActivity(showReportIntent)
                        QuendelTransition.overridePendingTransitionEnter(this)
                    }
                }
            }
        })
        // Cancel goes through the overridden onBackPressed, so it also gets the exit transition.
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Shows only the placeholder until a teacher is picked; setTeacherBatchData later swaps in a
     * new adapter, but this listener stays on the spinner.
     */
    private fun initSpnBatches() {
        batchList = ArrayList()
        val batches = java.util.ArrayList<String>()
        batches.add(getString(R.string.select_batche))

        val adapter = ArrayAdapter(this, R.layout.spinner_item_team, batches)
        findViewById<Spinner>(R.id.spnBatches).adapter = adapter
        findViewById<Spinner>(R.id.spnBatches).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    // The first callback after the adapter is set only raises batchOpenCount;
                    // every later one needs a teacher first.
                    if (batchOpenCount > 0) {
                        if (teacherId.length != 0) {
                            // Position 0 is the placeholder whose id is "0"; skipping it keeps
                            // batchId empty after a teacher change. Since batchList holds the
                            // placeholder at index 0, p2 indexes the same batch, e.g. position 2
                            // is the second real batch.
                            if (p2 > 0) {
                                batchId = batchList[p2].id
                                // A new batch has its own students: the single-student report
                                // lists them again and its student is picked again.
                                studentId = ""
                                if (reportPosition == 3) initSingleStudent()
                            }
                        } else {
                            Toast.makeText(
                                this@TeacherReportsActivity,
                                getString(R.string.select_teacher_first),
                                Toast.LENGTH_LONG
                            ).show()

                        }
                    } else {
                        batchOpenCount++
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {

                }
            }

    }

    /**
     * Used for report position 1, which needs neither dates nor a student, so both rows are
     * hidden.
     */
    private fun initStudent() {
        val llStudent = findViewById<LinearLayout>(R.id.llStudents)
        val llDate = findViewById<LinearLayout>(R.id.llDate)
        llStudent.visibility = View.GONE
        llDate.visibility = View.GONE

    }


    /**
     * Positions 2, 4, 5, 7 and 8 share this show-date, hide-student pattern, and Generate requires
     * both dates for each of them.
     */
    private fun initAttendance() {
        findViewById<LinearLayout>(R.id.llDate).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llStudents).visibility = View.GONE
    }

    /**
     * Rows are not changed here; the date and student rows appear only once fetchAllStudent gets a
     * non-empty student list.
     */
    private fun initSingleStudent() {
        fetchAllStudent()

    }

    private fun initSale() {
        findViewById<LinearLayout>(R.id.llDate).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llStudents).visibility = View.GONE
    }

    private fun initFeeCredit() {
        findViewById<LinearLayout>(R.id.llDate).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llStudents).visibility = View.GONE
    }

    /**
     * Position 6 sends no dates, so both rows are hidden as for position 1.
     */
    private fun initFeeDefaulter() {
        findViewById<LinearLayout>(R.id.llStudents).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llDate).visibility = View.GONE
    }

    private fun initStudentGrade() {
        findViewById<LinearLayout>(R.id.llDate).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llStudents).visibility = View.GONE
    }

    private fun initTeamGrade() {
        findViewById<LinearLayout>(R.id.llDate).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llStudents).visibility = View.GONE
    }

    /**
     * Opens a DatePickerDialog at today's date and writes the pick into etDate as day-month-year
     * with a zero-padded day and month. The dialog counts months from 0, hence the +1: day 5 with
     * monthOfYear 2 gives "05-03-" followed by the year.
     */
    private fun pickDate(etDate: TextView) {
        val cldr = Calendar.getInstance()
        var currentDate = ""
        val day = cldr.get(Calendar.DAY_OF_MONTH)
        val month = cldr[Calendar.MONTH]
        val year = cldr[Calendar.YEAR]

        val datePickerDialog = DatePickerDialog(
            mContext, { _, year1, monthOfYear, dayOfMonth ->

                val monthVal = monthOfYear + 1
                currentDate = if (dayOfMonth < 10) {
                    ("0$dayOfMonth") + "-"
                } else {
                    "$dayOfMonth-"
                }

                currentDate += if (monthVal < 10) {
                    ("0$monthVal") + "-"
                } else {
                    "$monthVal-"
                }

                // The year is appended without padding.
                currentDate += year1
                etDate.text = currentDate
            },
            year,
            month,
            day
        )
        datePickerDialog.show()
    }

    private fun genarateReports(type: String, fromDate: String, toDate: String, stuId: String) {
        val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")
    }

    /**
     * Requests the students of the current batchId. Nothing happens without a network, client or
     * call, and a failed request is only logged, so the student spinner keeps its previous list in
     * those cases.
     */
    private fun fetchAllStudent() {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val mApiService = retrofitClient
            if (mApiService != null) {
                val call = mApiService.allStudentByTeacher(batchId)
                if (call != null) {
                    RetrofitService.getAllStudent(getDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(msg: Response<*>) {
                            val model = msg.body() as AllStudentModel
                            // Status "1" is the success value checked here; any other status shows
                            // the server's message, and an empty data list changes nothing.
                            if (model.status == "1") {
                                if (model.data.size > 0) {
                                    val placeholder = Datum()
                                    val studentArray: ArrayList<Datum> = model.data as ArrayList<Datum>
                                    // The placeholder is added at most once, so a list whose first
                                    // entry is already "Select Student" gets no second one. Its
                                    // empty id lets Generate detect that no student was picked.
                                    // The insert changes model.data itself, since the cast does
                                    // not copy the list.
                                    if (studentArray[0].name != "Select Student") {
                                        placeholder.name = "Select Student"
                                        placeholder.id = ""
                                        placeholder.studentId = ""
                                        studentArray.add(0, placeholder)
                                    }
                                    initStudentSpinner(studentArray)
                                }
                            } else {
                                showToast(mContext, model.message)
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
     * Loads the teachers for the id stored under the preference key "TeacherId" and fills the
     * teacher spinner; its guards and error handling work as in fetchAllStudent.
     */
    private fun fetchAllTeacher() {
        val supervisorId =
            AppPreference.getStringPreference(
                mContext, "TeacherId"
            )
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val mApiService = retrofitClient
            if (mApiService != null) {
                val call = mApiService.allTeacher(supervisorId)
                if (call != null) {
                    RetrofitService.allTeacherList(getDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(msg: Response<*>) {
                            val model = msg.body() as AllTeacherModel
                            if (model.status == "1") {
                                if (model.data.size > 0) {
                                    val placeholder = TeacherDatum()
                                    val teacherArray: ArrayList<TeacherDatum> = model.data as ArrayList<TeacherDatum>
                                    // Puts a placeholder with an empty id at index 0 unless the
                                    // first name already equals "Select Teacher", so spinner
                                    // position i matches teacherList index i with the placeholder
                                    // at 0.
                                    if (teacherArray[0].name != "Select Teacher") {
                                        placeholder.name = getString(R.string.select_teacher)
                                        placeholder.id = ""
                                        placeholder.username = ""
                                        teacherArray.add(0, placeholder)
                                    }
                                    initTeacherSpinner(teacherArray)
                                }

                            } else {
                                showToast(mContext, model.message)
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
     * Names are added in list order, so position p2 in the spinner indexes the same TeacherDatum
     * in teacherList.
     */
    private fun initTeacherSpinner(teacherList: ArrayList<TeacherDatum>) {
        val teachers = java.util.ArrayList<String>()
        val teacherSize: Int = teacherList.size
        for (i in 0 until teacherSize) {
            teachers.add(teacherList[i].name)
        }

        val adapter = ArrayAdapter(this, R.layout.spinner_item_team, teachers)
        findViewById<Spinner>(R.id.spnTeacher).adapter = adapter
        findViewById<Spinner>(R.id.spnTeacher).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    // Position 0 is the placeholder and leaves teacherId and the batch list
                    // untouched. Another teacher's batch is picked again from that teacher's list.
                    if (p2 > 0) {
                        teacherId = teacherList[p2].id
                        // With batchId cleared, the report-type spinner ignores picks until a
                        // batch of this teacher is chosen.
                        batchId = ""

                        batchList = ArrayList()
                        batchList.clear()
                        // A copy of the chosen teacher's batches, since setTeacherBatchData
                        // inserts a placeholder into batchList.
                        batchList = ArrayList(teacherList[p2].batch!!)

                        setTeacherBatchData()
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                    TODO("not implemented")
                }
            }
    }


    /**
     * Must run right after batchList is replaced: it puts a placeholder with id "0" at index 0 and
     * builds the spinner names in the same order, keeping list and spinner positions aligned.
     * Running it twice on the same list would add a second placeholder.
     */
    private fun setTeacherBatchData() {
        val batchPlaceholder = TeacherDatum.BatchDetail()
        batchPlaceholder.id = "0"
        batchPlaceholder.batch = getString(R.string.select_batche)
        batchList.add(0, batchPlaceholder)
        val batches = java.util.ArrayList<String>()
        val batchSize: Int = batchList.size
        for (i in 0 until batchSize) {
            batches.add(batchList[i].batch)
        }
        val adapter = ArrayAdapter(this, R.layout.spinner_item_team, batches)
        findViewById<Spinner>(R.id.spnBatches).adapter = adapter

        adapter.notifyDataSetChanged()
    }

    /**
     * Shows both the date and student rows, then lists the students; ArrayAdapter displays each
     * Datum through its toString(). The listener maps p2 directly to studentList, so the
     * placeholder at index 0 sets studentId to an empty string.
     */
    private fun initStudentSpinner(studentList: ArrayList<Datum>) {
        findViewById<LinearLayout>(R.id.llDate).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llStudents).visibility = View.VISIBLE

        val adapter = ArrayAdapter(this, R.layout.spinner_item_team, studentList)
        findViewById<Spinner>(R.id.spnStudent).adapter = adapter
        findViewById<Spinner>(R.id.spnStudent).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    studentId = studentList[p2].id
                }
                override fun onNothingSelected(p0: AdapterView<*>?) {
                    TODO("not implemented")
                }
            }
    }

    /**
     * Adds the exit transition after the normal back handling; runs for the back key and for the
     * Cancel button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
