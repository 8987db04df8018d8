/*
 * Shows one server-generated report in a list and can save the same report as a PDF file. onCreate
 * reads the report type, date range, student id and teacher id from the intent extras, sets the
 * title and a display name for that type, and calls generateReports. generateReports hands its
 * JSON reply to createModelObject, which picks a model and adapter from the reply's own "type"
 * field. The PDF menu item runs downloadReport with the same five parameters, and writeToDisk
 * saves the reply body under the public Documents folder. writeToDisk also records pdfFilePath,
 * which the snackbar's View action reads later, and typeName is shared between the title setup,
 * the single-student branch and the PDF file name.
 */
package com.prilatia.ut.tarbiyah.ui.supervisor.reports

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.reports.StudentAttendanceListAdapter
import com.prilatia.ut.tarbiyah.adapter.reports.StudentFeeListAdapter
import com.prilatia.ut.tarbiyah.adapter.reports.StudentListAdapter
import com.prilatia.ut.tarbiyah.adapter.reports.StudentSalesListAdapter
import com.prilatia.ut.tarbiyah.adapter.reports.TeamGradeListAdapter
import com.prilatia.ut.tarbiyah.adapter.reports.attendance.DefaulterListAdapter
import com.prilatia.ut.tarbiyah.adapter.reports.attendance.RvStudentAttendanceAdapter
import com.prilatia.ut.tarbiyah.model.reports.attendance.AttendanceModel
import com.prilatia.ut.tarbiyah.model.reports.fee_defaulter.AllFeeDefaulterModel
import com.prilatia.ut.tarbiyah.model.reports.fees.AllFeesModel
import com.prilatia.ut.tarbiyah.model.reports.individual_student_attenedance.SingleStudentAttendanceModel
import com.prilatia.ut.tarbiyah.model.reports.sales.AllSalesModel
import com.prilatia.ut.tarbiyah.model.reports.students.StudentsReportsModel
import com.prilatia.ut.tarbiyah.model.reports.team_grade.AllTeamGradeModel
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Random

import kotlinx.android.synthetic.main.activity_show_report.*

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Screen for one of eight report kinds, chosen by the "TYPE" extra. It loads the report when
 * created and saves it as a PDF when the PDF menu item is picked.
 */
class ShowReportActivity : BaseActivity(), View.OnClickListener {
    /**
     * Report code, "1" to "8" for the known kinds. It picks the title here and is sent to the
     * server both to build the list and to download the PDF.
     */
    private var type = ""
    /**
     * Used only in the PDF file name. It is set from the type in onCreate and replaced by the
     * student's name once a type "6" reply arrives, so a later download of that report is named
     * after the student.
     */
    private var typeName = ""
    /**
     * These four hold the empty string when the extra is missing and are passed unchanged, in the
     * same order, to both server calls.
     */
    private var teacherId = ""
    private var fromDate = ""
    private var toDate = ""
    private var stuId = ""
    private var TAG = "RETROFIT_DOWNLOAD"
    /**
     * Full path of the last PDF written. The View action of the snackbar opens it, so it must be
     * set before that snackbar can be shown.
     */
    private var pdfFilePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_report)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)

        // Both a missing extras bundle and a missing key give the empty string, so no value here
        // is ever null.
        type = intent.extras?.getString("TYPE") ?: ""
        teacherId = intent.extras?.getString("TEACHER_ID") ?: ""
        fromDate = intent.extras?.getString("FROM_DATE") ?: ""
        toDate = intent.extras?.getString("TO_DATE") ?: ""
        stuId = intent.extras?.getString("STUDENT_ID") ?: ""

        // An unknown or empty type leaves the default title and an empty typeName, so the file
        // name becomes "Report__<from>_<to>_NNNN.pdf". The request is still sent.
        when (type) {
            "1" -> {
                title = getString(R.string.students)
                typeName = "Students"
            }
            "2" -> {
                title = getString(R.string.sale)
                typeName = "Sale"
            }
            "3" -> {
                title = getString(R.string.fee_credit)
                typeName = "Fee Credit"
            }
            "4" -> {
                title = getString(R.string.fee_defaulter)
                typeName = "Fee Defaulter"
            }
            "5" -> {
                title = getString(R.string.attendance)
                typeName = "Attendance"
            }
            "6" -> {
                title = getString(R.string.single_student_attendance)
                typeName = "Single Student Attendance"
            }
            "7" -> {
                title = getString(R.string.team_grade)
                typeName = "Team Grade"
            }
            "8" -> {
                title = getString(R.string.student_grade)
                typeName = "Student Grade"
            }
        }

        // The report is requested each time the activity is created, including after a
        // configuration change.
        generateReports()
    }

    private fun generateReports() {
        // With no network, or no client because onBackPressed cleared it, nothing is requested and
        // nothing is shown to the user.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val client = retrofitClient
            if (client != null) {
                val responseCall = client.generateReports(
                    type,
                    fromDate,
                    toDate,
                    stuId,
                    teacherId
                )

                if (responseCall != null) {
                    RetrofitService.getResponseBody(
                        SpotsDialog(mContext),
                        responseCall,
                        object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                // The body is read once as a whole string and parsed. The
                                // "status", "type" and "message" keys must be present, or
                                // getString throws JSONException.
                                val jsonResponse =
                                    JSONObject((result.body() as ResponseBody).string())
                                // Only status "1" builds the list. Any other status shows the
                                // server's "message" as a toast and leaves the screen empty.
                                if (jsonResponse.getString("status") == "1") {
                                    // The layout is chosen from the reply's "type", not from the
                                    // type that was requested.
                                    val responseType = jsonResponse.getString("type")
                                    createModelObject(responseType, jsonResponse)
                                } else {
                                    showToast(
                                        mContext, jsonResponse.getString("message")
                                    )
                                }
                            }

                            // A failed call is only logged, so the user sees no error.
                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                            }
                        }
                    )
                }
            }
        }
    }

    private fun downloadReport() {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val client = retrofitClient
            if (client != null) {
                val responseCall = client.downloadReports(
                    type,
                    fromDate,
                    toDate,
                    stuId,
                    teacherId
                )

                if (responseCall != null) {
                    RetrofitService.getResponseBody(
                        SpotsDialog(mContext),
                        responseCall,
                        object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                // The raw body is written as it arrives. The snackbar with the
                                // View action appears only when the whole stream was saved without
                                // an IOException.
                                val body: ResponseBody = result.body() as ResponseBody
                                Log.v(TAG, "server contacted and has file")
                                val writtenToDisk = writeToDisk(body)
                                Log.v(TAG, "file downloaded $writtenToDisk")
                                if (writtenToDisk) openSnackBar()
                            }

                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Copies the download into a new PDF file and returns true, or returns false on any
     * IOException. A null body makes the !! below throw a NullPointerException, which neither
     * catch handles.
     */
    private fun writeToDisk(body: ResponseBody?): Boolean {
        try {
            // todo change the file location/name according to your needs
            val docDir = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS
                ), "DaarUtTarbiyah"
            )
            // A failed mkdirs is only logged. Opening the output stream then throws
            // FileNotFoundException, an IOException, so the method returns false.
            if (!docDir.exists()) {
                if (!docDir.mkdirs())
                    Log.v(TAG, "Oops! Failed create ProfileImage directory")
            }

            // nextInt(1001) gives 0 to 1000, and %04d pads it to four digits. For example,
            // typeName "Sale", from "A", to "B" and draw 7 give "Report_Sale_A_B_0007.pdf", and a
            // draw of 1000 gives "..._1000.pdf".
            val r = Random()
            val randomNo = r.nextInt(1001)
            val noDigit4 = String.format("%04d", randomNo)
            val repName = "Report_$typeName"+"_$fromDate"+"_$toDate"+"_${noDigit4}"

            val pdfFile = File(
                docDir.path + File.separator +
                        repName + ".pdf"
            )
            // Set before any bytes are written, so it changes even when writing later fails. The
            // snackbar is shown only on success, so it then points at a complete file.
            pdfFilePath = docDir.path + File.separator + repName + ".pdf"

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // Each read fills at most this buffer and returns how many bytes it got. Only that
                // count is written out.
                val fileReader = ByteArray(9999999)
                // OkHttp's contentLength is -1 when the size is unknown. The value is used only in
                // the progress log line.
                val fileSize = body!!.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(pdfFile)

                while (true) {
                    val read = inputStream!!.read(fileReader)
                    // read returns -1 only at the end of the stream, which ends the loop normally.
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()

                    Log.v(
                        TAG, "file download: $fileSizeDownloaded of $fileSize"
                    )
                }

                // Flushed before returning true so that all buffered bytes reach the file.
                outputStream.flush()

                return true
            } catch (e: IOException) {
                return false
            } finally {
                // Both streams are closed whether the copy succeeded or threw. An IOException
                // thrown by close itself reaches the outer catch and returns false.
                inputStream?.close()
                if (outputStream != null) {
                    outputStream.close()
                }
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * The snackbar stays until it is dismissed. Its View action opens the file at pdfFilePath in
     * another app.
     */
    private fun openSnackBar() {
        val llSnackBar: LinearLayout = findViewById(R.id.frameLayout_new)
        Snackbar
            .make(llSnackBar, getString(R.string.report_dowloaded), Snackbar.LENGTH_INDEFINITE)
            .setAction("View") {
                val path: File = File(pdfFilePath)
                val intent = Intent(Intent.ACTION_VIEW)
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    try {
                        val uri: Uri = FileProvider.getUriForFile(mContext, "com.prilatia.ut.tarbiyah.fileprovider",
                            path)
                        intent.setData(uri)
                        // setFlags replaces all flags, so this intent carries only the read grant.
                        // Unlike the older branch, it sets no MIME type.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Reached when no app handles the intent or the path is outside the
                        // provider's paths. Both cases show the same no-app toast.
                        showToast(mContext, getString(R.string.no_app_found))
                    }
                } else {
                    try {
                        // Below API 24 a plain file URI typed as PDF is allowed.
                        // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack.
                        intent.setDataAndType(Uri.fromFile(path), "application/pdf")
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showToast(mContext, getString(R.string.no_app_found))
                    }
                }
            }
            .setActionTextColor(resources.getColor(R.color.colorAccentIndigo))
            .show()
    }

    /**
     * Each branch parses the whole reply again with Gson into the type's model, builds a new
     * adapter and replaces the previous layout manager and adapter. An unknown type leaves the
     * list as it was.
     */
    private fun createModelObject(responseType: String, jsonResponse: JSONObject) {
        when (responseType) {
            "1" -> {
                val studentsReportsModel = Gson().fromJson(
                    jsonResponse.toString(), StudentsReportsModel::class.java
                )
                val studentListAdapter = StudentListAdapter(
                    mContext, studentsReportsModel.data, this
                )
                val layoutManager = LinearLayoutManager(getApplicationContext())
                rvReports.layoutManager = layoutManager
                rvReports.adapter = studentListAdapter
                studentListAdapter.notifyDataSetChanged()
            }
            "2" -> {
                val allSalesModel = Gson().fromJson(
                    jsonResponse.toString(), AllSalesModel::class.java
                )
                val studentSalesListAdapter = StudentSalesListAdapter(
                    mContext, allSalesModel.data, this
                )
                val layoutManager = LinearLayoutManager(getApplicationContext())
                rvReports.layoutManager = layoutManager
                rvReports.adapter = studentSalesListAdapter
                studentSalesListAdapter.notifyDataSetChanged()
            }
            "3" -> {
                val feesModel = Gson().fromJson(
                    jsonResponse.toString(), AllFeesModel::class.java
                )
                val studentFeeListAdapter = StudentFeeListAdapter(
                    mContext, feesModel.data, this
                )
                val layoutManager = LinearLayoutManager(getApplicationContext())
                rvReports.layoutManager = layoutManager
                rvReports.adapter = studentFeeListAdapter
                studentFeeListAdapter.notifyDataSetChanged()
            }
            "4" -> {
                val feesDefaulterModel = Gson().fromJson(
                    jsonResponse.toString(), AllFeeDefaulterModel::class.java
                )
                val defaulterListAdapter = DefaulterListAdapter(
                    mContext, feesDefaulterModel.data, this
                )
                val layoutManager = LinearLayoutManager(getApplicationContext())
                rvReports.layoutManager = layoutManager
                rvReports.adapter = defaulterListAdapter
                defaulterListAdapter.notifyDataSetChanged()
            }
            "5" -> {
                val attendanceModel = Gson().fromJson(
                    jsonResponse.toString(), AttendanceModel::class.java
                )
                val studentAttendanceAdapter = RvStudentAttendanceAdapter(
                    mContext, this, attendanceModel.data
                )
                val layoutManager = LinearLayoutManager(getApplicationContext())
                rvReports.layoutManager = layoutManager
                rvReports.adapter = studentAttendanceAdapter
                studentAttendanceAdapter.notifyDataSetChanged()
            }
            "6" -> {
                val attendanceSingleStudentModel = Gson().fromJson(
                    jsonResponse.toString(), SingleStudentAttendanceModel::class.java
                )
                val studentAttendanceModelItem = attendanceSingleStudentModel.data
                // An empty data list leaves the student card hidden and the list unchanged.
                // Otherwise only the first entry's name, id and attendance are shown.
                if (studentAttendanceModelItem.size > 0) {
                    cardSingleStudent.visibility = View.VISIBLE
                    // This overwrites the display name set in onCreate, so PDFs downloaded after
                    // this reply use the student's name in their file name.
                    typeName = studentAttendanceModelItem[0].name
                    tvName.text = "${getString(R.string.name)} $typeName"
                    tvId.text = "${getString(R.string.id)} ${studentAttendanceModelItem[0].studentId}"
                    val studentAttendanceAdapter = StudentAttendanceListAdapter(
                        mContext, studentAttendanceModelItem[0].attendance, this
                    )
                    val layoutManager = LinearLayoutManager(getApplicationContext())
                    rvReports.layoutManager = layoutManager
                    rvReports.adapter = studentAttendanceAdapter
                    studentAttendanceAdapter.notifyDataSetChanged()
                }
            }
            "7" -> {
                // Types "7" and "8" use the same model, adapter and two-column grid. They differ
                // only in the mode string passed to the adapter, "" for team and "student" for
                // student grades.
                val teamGradeModel = Gson().fromJson(
                    jsonResponse.toString(), AllTeamGradeModel::class.java
                )
                val teamGradeListAdapter = TeamGradeListAdapter(
                    mContext,
                    "",
                    teamGradeModel.data,
                    this
                )
                val layoutManager =
                    GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
                rvReports.layoutManager = layoutManager
                rvReports.adapter = teamGradeListAdapter
                teamGradeListAdapter.notifyDataSetChanged()
            }
            "8" -> {
                val teamGradeModel = Gson().fromJson(
                    jsonResponse.toString(), AllTeamGradeModel::class.java
                )
                val teamGradeListAdapter = TeamGradeListAdapter(
                    mContext, "student", teamGradeModel.data, this
                )
                val layoutManager =
                    GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
                rvReports.layoutManager = layoutManager
                rvReports.adapter = teamGradeListAdapter
                teamGradeListAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Clearing the client after leaving makes later calls to generateReports or downloadReport
        // on this instance do nothing.
        retrofitClient = null
        QuendelTransition.overridePendingTransitionExit(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the PDF action that onOptionsItemSelected turns into downloadReport.
        menuInflater.inflate(R.menu.menu_pdf, menu)
        return true
    }

    /**
     * The PDF item starts a download; every item then gets the default handling, so the home arrow
     * goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_pdf) downloadReport()
        return super.onOptionsItemSelected(item)
    }

    private fun cratePdf() {
        showToast(mContext, getString(R.string.pdf_in_process))
    }

    override fun onClick(v: View?) {
    }

    private fun openImageFrag(img: String, imgType: String) {
    }
}
