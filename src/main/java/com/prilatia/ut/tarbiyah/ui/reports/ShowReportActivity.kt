/*
 * Shows one of several server-built reports as a list and lets the user save the same report as a
 * PDF. onCreate reads the report type, date range and student id from the launching intent, sets
 * the title and calls generateReports. generateReports posts those values with the stored teacher
 * id, and createModelObject parses the JSON reply with Gson into the matching model and attaches
 * an adapter to the single RecyclerView. The PDF menu item calls downloadReport, which sends the
 * same values to a second endpoint; writeToDisk streams the reply into the public Documents
 * folder, and openSnackBar then offers to open the file through pdfFilePath, a path built from
 * typeName.
 */
package com.prilatia.ut.tarbiyah.ui.reports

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
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.prilatia.ut.tarbiyah.utils.AppPreference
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
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class ShowReportActivity : BaseActivity(), View.OnClickListener {
    private val TAG = "RETROFIT_DOWNLOAD"
    /**
     * Empty until writeToDisk builds a file name. The snackbar's View action reads it, and the
     * snackbar appears only after a successful write.
     */
    private var pdfFilePath : String = ""
    /**
     * Report code from the "TYPE" extra, "1" to "8". It is sent with both the list request and the
     * PDF request, but the list layout is chosen by the type the server echoes back.
     */
    private var type : String = ""
    /**
     * Part of the PDF file name. It is set from the type in onCreate and, for the single-student
     * report, replaced by that student's name once the list loads.
     */
    private var typeName : String = ""
    /**
     * The date and student fields are passed unchanged to both requests.
     */
    private var fromDate : String = ""
    private var toDate : String = ""
    private var studentId : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_show_report)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)

        // Each extra falls back to "" both when the intent has no extras bundle and when the key
        // is missing, so these fields are never null.
        type = if (intent.extras != null) intent.extras!!.getString("TYPE") ?: "" else ""
        fromDate = if (intent.extras != null) intent.extras!!.getString("FROM_DATE") ?: "" else ""
        toDate = if (intent.extras != null) intent.extras!!.getString("TO_DATE") ?: "" else ""
        studentId = if (intent.extras != null) intent.extras!!.getString("STUDENT_ID") ?: "" else ""

        // A type outside "1" to "8" leaves the default title and makes no request, so the screen
        // stays empty.
        when (type) {
            "1" -> {
                title = getString(R.string.students)
                typeName = "Students"
                generateReports()
            }
            "2" -> {
                title = getString(R.string.sale)
                typeName = "Sale"
                generateReports()
            }
            "3" -> {
                title = getString(R.string.fee_credit)
                typeName = "Fee Credit"
                generateReports()
            }
            "4" -> {
                title = getString(R.string.fee_defaulter)
                typeName = "Fee Defaulter"
                generateReports()
            }
            "5" -> {
                title = getString(R.string.attendance)
                typeName = "Attendance"
                generateReports()
            }
            "6" -> {
                title = getString(R.string.single_student_attendance)
                typeName = "Single Student Attendance"
                generateReports()
            }
            "7" -> {
                title = getString(R.string.team_grade)
                typeName = "Team Grade"
                generateReports()
            }
            "8" -> {
                title = getString(R.string.student_grade)
                typeName = "Student Grade"
                generateReports()
            }

        }
    }

    /**
     * Fetches the report as JSON for the current filters and hands a reply with status "1" to
     * createModelObject. With no network, or when retrofitClient is null, nothing is requested and
     * no message is shown.
     */
    private fun generateReports() {
        val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")

        if (NetworkHandler.isNetworkAvailable(mContext)) {

            retrofitClient?.generateReports(
                type,
                fromDate,
                toDate,
                studentId,
                teacherId
            )?.let {


                RetrofitService.getResponseBody(

                    SpotsDialog(mContext), it,
                    object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {

                            // The body is read whole as a string and parsed as JSON. A status
                            // other than "1" is ignored without feedback.
                            val resStr = (result.body() as ResponseBody).string()
                            val jsObj = JSONObject(resStr)
                            if (jsObj.getString("status") == "1") {

                                // This local name shadows the field, so the reply's own type, not
                                // the requested one, picks the branch in createModelObject.
                                val type = jsObj.getString("type")

                                createModelObject(type, jsObj)

                            }

                        }

                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })

            }

        }
    }

    /**
     * Each branch deserializes the whole reply into the model for that report, then replaces the
     * RecyclerView's layout manager and adapter. A type with no branch leaves the list as it was.
     */
    private fun createModelObject(type: String?, jsObj: JSONObject) {

        when (type) {
            "1" -> {

                val studentsReportsModel = Gson().fromJson(jsObj.toString(), StudentsReportsModel::class.java)

                val adapter = StudentListAdapter(mContext, studentsReportsModel.data, this)
                val mLayoutManager = LinearLayoutManager(applicationContext)
                findViewById<RecyclerView>(R.id.rvReports).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.rvReports).adapter = adapter
                adapter.notifyDataSetChanged()

            }
            "2" -> {

                val allSaleModel = Gson().fromJson(jsObj.toString(), AllSalesModel::class.java)

                val adapter = StudentSalesListAdapter(mContext, allSaleModel.data, this)
                val mLayoutManager = LinearLayoutManager(applicationContext)
                findViewById<RecyclerView>(R.id.rvReports).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.rvReports).adapter = adapter
                adapter.notifyDataSetChanged()

            }
            "3" -> {

                val allFeesModel = Gson().fromJson(jsObj.toString(), AllFeesModel::class.java)

                val adapter = StudentFeeListAdapter(mContext, allFeesModel.data, this)
                val mLayoutManager = LinearLayoutManager(applicationContext)
                findViewById<RecyclerView>(R.id.rvReports).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.rvReports).adapter = adapter
                adapter.notifyDataSetChanged()

            }
            "4" -> {

                val allFeeDefaulterModel = Gson().fromJson(jsObj.toString(), AllFeeDefaulterModel::class.java)

                val adapter = DefaulterListAdapter(mContext, allFeeDefaulterModel.data, this)
                val mLayoutManager = LinearLayoutManager(applicationContext)
                findViewById<RecyclerView>(R.id.rvReports).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.rvReports).adapter = adapter
                adapter.notifyDataSetChanged()

            }
            "5" -> {

                val attendanceModel = Gson().fromJson(jsObj.toString(), AttendanceModel::class.java)

                val adapter = RvStudentAttendanceAdapter(mContext, this, attendanceModel.data )
                val mLayoutManager = LinearLayoutManager(applicationContext)
                findViewById<RecyclerView>(R.id.rvReports).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.rvReports).adapter = adapter
                adapter.notifyDataSetChanged()

            }
            "6" -> {

                val singleStudentAttendanceModel = Gson().fromJson(jsObj.toString(), SingleStudentAttendanceModel::class.java)

                // An empty data array leaves the student card hidden and the list untouched.
                // Otherwise only the first entry is shown.
                if (singleStudentAttendanceModel.data.size > 0){

                    findViewById<CardView>(R.id.cardSingleStudent).visibility = View.VISIBLE

                    // Replacing typeName here makes a later PDF of this report carry the student's
                    // name instead of "Single Student Attendance".
                    typeName = singleStudentAttendanceModel.data[0].name

                    // The label and the value are joined by plain concatenation, so any separator
                    // must be part of the string resource.
                    findViewById<TextView>(R.id.tvName).text = getString(R.string.name)+ singleStudentAttendanceModel.data[0].name

                    findViewById<TextView>(R.id.tvId).text = getString(R.string.id) + singleStudentAttendanceModel.data[0].studentId

                    val adapter = StudentAttendanceListAdapter(mContext, singleStudentAttendanceModel.data[0].attendance, this)
                    val mLayoutManager = LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(R.id.rvReports).layoutManager = mLayoutManager
                    findViewById<RecyclerView>(R.id.rvReports).adapter = adapter
                    adapter.notifyDataSetChanged()

                }
            }
            "7" -> {

                val allTeamGradeModel = Gson().fromJson(jsObj.toString(), AllTeamGradeModel::class.java)


                // Team and student grades share one model and one adapter. Only the "team" or
                // "student" string passed here tells them apart.
                val adapter = TeamGradeListAdapter(mContext,"team", allTeamGradeModel.data, this)
                // Grade reports use a two-column vertical grid, unlike the single-column lists of
                // the other types.
                val mLayoutManager = GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false)
                findViewById<RecyclerView>(R.id.rvReports).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.rvReports).adapter = adapter
                adapter.notifyDataSetChanged()

            }
            "8" -> {

                val allTeamGradeModel = Gson().fromJson(jsObj.toString(), AllTeamGradeModel::class.java)

                val adapter = TeamGradeListAdapter(mContext,"student", allTeamGradeModel.data, this)
                val mLayoutManager = GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false)
                findViewById<RecyclerView>(R.id.rvReports).layoutManager = mLayoutManager
                findViewById<RecyclerView>(R.id.rvReports).adapter = adapter
                adapter.notifyDataSetChanged()

            }

        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_pdf, menu)
        // Returning true makes the menu, with its PDF item, visible.
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the PDF item starts a download; the others, such as the home arrow, go to the
        // base class.
        if (item.itemId == R.id.action_pdf) downloadReport()
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {

    }

    /**
     * Requests the PDF for the same filters used for the list. Like generateReports, it does
     * nothing without network, and a failed call is only logged.
     */
    private fun downloadReport() {
        val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")

        if (NetworkHandler.isNetworkAvailable(mContext)) {

            retrofitClient?.downloadReports(
                type,
                fromDate,
                toDate,
                studentId,
                teacherId
            )?.let {


                RetrofitService.getResponseBody(

                    SpotsDialog(mContext), it,
                    object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {

                            val response = result.body() as ResponseBody
                            Log.v(TAG, "server contacted and has file")
                            // The snackbar appears only when writeToDisk reports that every byte
                            // was written and both streams closed.
                            val writtenToDisk = writeToDisk(response)
                            Log.v(TAG, "file downloaded " + writtenToDisk)
                            if (writtenToDisk) openSnackBar()

                        }

                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })

            }

        }

    }

    /**
     * Streams the response body into a new PDF under Documents/DaarUtTarbiyah in public external
     * storage and records its path in pdfFilePath. Returns true only when the copy, the flush and
     * both closes finish without an IOException.
     */
    private fun writeToDisk(body: ResponseBody): Boolean {
        try {
            val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),  "DaarUtTarbiyah")
            var success = true
            if (!folder.exists()) {
                success = folder.mkdirs()
            }
            // A failed mkdirs is only logged; opening the FileOutputStream then throws, the inner
            // catch returns false, and no snackbar appears.
            if (!success) {
                Log.v(TAG, "Oops! Failed create " + "ProfileImage" + " directory")
            }

            val r = Random()
            // nextInt(1001) yields 0 to 1000, and %04d pads it to four digits, so 42 becomes
            // "0042". Repeated downloads with the same filters usually get distinct names rather
            // than FileOutputStream overwriting the earlier file.
            val randomNo = r.nextInt(1001)
            val noDigit4 = String.format("%04d", randomNo)
            // For a sale report the name is "Report_Sale_", then fromDate, "_", toDate and a
            // suffix such as "_0042", with ".pdf" added below. Empty dates leave adjacent
            // underscores.
            val pdfFilename = "Report_"+typeName+"_"+fromDate+"_"+toDate+"_"+noDigit4

            val pdfFile = File(folder.path + File.separator + pdfFilename+".pdf")
            // Stored before writing starts, so it holds this path even if the write fails, though
            // the snackbar is shown only on success.
            pdfFilePath = folder.path + File.separator + pdfFilename+".pdf"

            Log.e("jay_pdfFilePath",pdfFilePath)

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // Each read fills at most this buffer, and the loop copies only the count actually
                // returned.
                val fileReader = ByteArray(9999999)

                // OkHttp returns -1 when the length is unknown, so the logged total may read "of
                // -1". This affects only the log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(pdfFile)

                while (true) {
                    // read blocks until some bytes arrive and returns -1 at the end of the stream,
                    // which ends the loop.
                    val read = inputStream!!.read(fileReader)

                    if (read == -1) {
                        break
                    }

                    outputStream.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()

                    Log.v(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize)
                }

                outputStream.flush()

                // The finally block still runs after this return. If a close throws an
                // IOException, that exception replaces the return and the outer catch yields
                // false.
                return true
            } catch (e: IOException) {
                return false
            } finally {

                if (inputStream != null) {
                    inputStream.close()
                }

                if (outputStream != null) {
                    outputStream.close()
                }
            }
        } catch (e: IOException) {
            // Catches IOExceptions that escape the inner block, including those thrown while
            // closing the streams.
            return false
        }

    }

    /**
     * Shows an indefinite snackbar whose View action opens the saved PDF at pdfFilePath in an
     * external viewer.
     */
    private fun openSnackBar(){

        val snackbar = Snackbar.make(findViewById<LinearLayout>(R.id.frameLayout_new), getString(R.string.report_dowloaded), Snackbar.LENGTH_INDEFINITE)
                .setAction("View") {
                    val file = File(pdfFilePath)
                    val target = Intent(Intent.ACTION_VIEW)
                    // Above API 23 the file is shared as a FileProvider content URI with a read
                    // grant. Older versions get a plain file URI with the PDF type set explicitly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        try {
                            // Any exception, such as no app for the intent or a file outside the
                            // provider's configured paths, is printed and reported with a toast.
                            val pdfUri = FileProvider.getUriForFile(mContext, "com.prilatia.ut.tarbiyah.fileprovider", file)
                            target.setData(pdfUri)
                            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivity(target)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showToast(mContext, getString(R.string.no_app_found))
                        }
                    } else {
                        try {
                            target.setDataAndType(Uri.fromFile(file), "application/pdf")
                            // NO_HISTORY keeps the viewer out of the back stack once the user
                            // leaves it.
                            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            startActivity(target)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showToast(mContext, getString(R.string.no_app_found))
                        }
                    }

                }
        snackbar.setActionTextColor(resources.getColor(R.color.colorAccentIndigo))
        snackbar.show()

    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed, which finishes the activity, so the transition applies
        // to that exit.
        QuendelTransition.overridePendingTransitionExit(this)
    }

}
