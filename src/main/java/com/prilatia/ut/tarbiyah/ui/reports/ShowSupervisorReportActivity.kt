/*
 * Shows one of eight supervisor reports in a list or grid and can save the same report as a PDF.
 * onCreate reads the report code, date range and student id from the intent and calls
 * generateReports, which sends them with the teacher id. A reply with status "1" goes through
 * createModelObject, which parses it with Gson and binds the matching adapter to rvReports. The
 * PDF menu item calls downloadReport, which streams the reply into the public Documents folder
 * through writeToDisk and then shows a snackbar that opens the file. writeToDisk stores the saved
 * path in pdfFilePath for that snackbar, and a single-student report replaces typeName with the
 * student's name, so a later PDF is named after that student.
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
import androidx.appcompat.widget.Toolbar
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
import retrofit2.Call
import retrofit2.Response

/**
 * Hosts both the on-screen report and its PDF download, and serves as the click listener that
 * every report adapter receives.
 */
class ShowSupervisorReportActivity : BaseActivity(), View.OnClickListener {
    /**
     * Report code "1" to "8" taken from the intent; both server calls send it, and onCreate uses
     * it to pick the title.
     */
    private var type = ""
    /**
     * Used as the screen title and inside the PDF file name; createModelObject overwrites it for
     * report "6".
     */
    private var typeName = ""
    private var fromDate = ""
    private var toDate = ""
    private var stuId = ""
    /**
     * Log tag for download and file-writing messages.
     */
    private var TAG = "RETROFIT_DOWNLOAD"
    /**
     * Empty until writeToDisk runs; the snackbar's View action opens whatever path it holds, so
     * the file must be written first.
     */
    private var pdfFilePath = ""

    /**
     * Missing extras become empty strings rather than null, so the requests always get a value for
     * each parameter. A code outside "1" to "8" matches no branch, so the title stays unchanged,
     * typeName stays empty and no report is requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_report)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        type = intent.extras?.getString("TYPE") ?: ""
        fromDate = intent.extras?.getString("FROM_DATE") ?: ""
        toDate = intent.extras?.getString("TO_DATE") ?: ""
        stuId = intent.extras?.getString("STUDENT_ID") ?: ""
        when (type) {
            "1" -> {
                title = "Students"
                typeName = "Students"
                generateReports()
            }
            "2" -> {
                title = "Sale"
                typeName = "Sale"
                generateReports()
            }
            "3" -> {
                title = "Fee Credit"
                typeName = "Fee Credit"
                generateReports()
            }
            "4" -> {
                title = "Fee Defaulter"
                typeName = "Fee Defaulter"
                generateReports()
            }
            "5" -> {
                title = "Attendance"
                typeName = "Attendance"
                generateReports()
            }
            "6" -> {
                title = "Single Student Attendance"
                typeName = "Single Student Attendance"
                generateReports()
            }
            "7" -> {
                title = "Team Grade"
                typeName = "Team Grade"
                generateReports()
            }
            "8" -> {
                title = "Student Grade"
                typeName = "Student Grade"
                generateReports()
            }
        }
    }

    /**
     * Adapters get this activity as their listener, but clicks that reach it do nothing.
     */
    override fun onClick(v: View?) {
    }

    /**
     * Does nothing when NetworkHandler reports no connection or when retrofitClient or the call is
     * null. The server response is read as raw text and parsed into a JSONObject, so each report
     * shape is handled later by createModelObject.
     */
    private fun generateReports() {
        // The teacher id comes from the intent extra, here and in downloadReport.
        val teacherId = intent.getStringExtra("TEACHER_ID") ?: ""
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofit = retrofitClient
            retrofit?.let {
                val call: Call<ResponseBody>? = it.generateSupervisorReports(type, fromDate, toDate, stuId, teacherId)
                call?.let { retrofitCall ->
                    RetrofitService.getResponseBody(SpotsDialog(mContext), retrofitCall, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val responseBody: ResponseBody = result.body() as ResponseBody
                            val mainjsonObject = JSONObject(responseBody.string())
                            // Any status other than "1" is dropped without a message, so the list
                            // stays empty.
                            if (mainjsonObject.getString("status") == "1") {
                                // The server's own "type" field chooses the layout, not the code
                                // this activity sent.
                                val responseType: String = mainjsonObject.getString("type")
                                createModelObject(responseType, mainjsonObject)
                            }
                        }

                        // Failures are only logged; the user sees no error.
                        override fun onResponseFailed(error: String) {
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }
            }
        }
    }

    /**
     * Sends the same parameters as generateReports to a different endpoint, whose body is treated
     * as the PDF bytes. The snackbar appears only when writeToDisk returns true.
     */
    private fun downloadReport() {
        val teacherId = intent.getStringExtra("TEACHER_ID") ?: ""
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofit = retrofitClient
            retrofit?.let {
                val call: Call<ResponseBody>? = it.downloadReports(type, fromDate, toDate, stuId, teacherId)
                call?.let { retrofitCall ->
                    RetrofitService.getResponseBody(SpotsDialog(mContext), retrofitCall, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val responseBody: ResponseBody = result.body() as ResponseBody
                            Log.v(TAG, "server contacted and has file")
                            val writtenToDisk = writeToDisk(responseBody)
                            Log.v(TAG, "file downloaded $writtenToDisk")
                            if (writtenToDisk) openSnackBar()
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
     * Copies the response body into Documents/DaarUtTarbiyah and returns true once every byte is
     * written and flushed. It returns false on any IOException, whether from opening the file or
     * during the copy.
     */
    private fun writeToDisk(body: ResponseBody): Boolean {
        try {

            val mediaStorage = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "DaarUtTarbiyah"
            )

            // If the folder cannot be created, the failure is only logged and the code goes on;
            // the FileOutputStream below then throws, and the method returns false.
            if (!mediaStorage.exists() && !mediaStorage.mkdirs()) {
                Log.v(TAG, "Oops! Failed create ProfileImage directory")
            }

            // nextInt(n + 1) with n = 1000 gives 0 to 1000 inclusive; 42 is formatted as "0042",
            // while 1000 stays "1000".
            val generator = Random()
            var n = 1000
            n = generator.nextInt(n + 1)

            // Display a random number in 4 digits.
            var random = String.format("%04d", n)

            // The name is built as Report_<typeName>_<fromDate>_<toDate>_<random>.pdf; for
            // example, a Sale report with suffix 0042 becomes Report_Sale_<from>_<to>_0042.pdf.
            val mediaFile = File(
                mediaStorage.path + File.separator + "Report_" + typeName + "_" + fromDate + "_" + toDate + "_" + random + ".pdf"
            )
            // The same path is kept in the field so the snackbar action can open the file later.
            pdfFilePath = mediaStorage.path + File.separator + "Report_" + typeName + "_" + fromDate + "_" + toDate + "_" + random + ".pdf"
            Log.e("jay_pdfFilePath", pdfFilePath)

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // One buffer is reused on every pass; each read fills at most its length and
                // returns how many bytes it put there.
                val fileReader = ByteArray(9999999)

                // OkHttp reports -1 when the length is unknown; the value is used only in the
                // progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(mediaFile)

                while (true) {
                    // A read of -1 marks the end of the stream and ends the loop; any other count
                    // is written out as it stands.
                    val read = inputStream.read(fileReader)

                    if (read == -1) {
                        break
                    }

                    outputStream.write(fileReader, 0, read)

                    // Running total of bytes written, used only in the progress log below.
                    fileSizeDownloaded += read.toLong()

                    Log.v(TAG, "file download: $fileSizeDownloaded of $fileSize")
                }

                // Flushing before returning true makes sure buffered bytes reach the file before
                // anyone tries to open it.
                outputStream.flush()
                return true
            } catch (e: IOException) {
                return false
            } finally {
                // Runs after either return above, so both streams are closed whether the copy
                // finished or failed.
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
     * The snackbar stays on screen until the user dismisses it or taps View, which opens the file
     * at pdfFilePath.
     */
    private fun openSnackBar() {

        val snackBar = Snackbar.make(
            findViewById<LinearLayout>(R.id.frameLayout_new),
            getString(R.string.report_dowloaded),
            Snackbar.LENGTH_INDEFINITE
        ).setAction("View") { view: View? ->

            val file = File(pdfFilePath)
            // On API levels above M the file is shared as a content URI from the app's
            // FileProvider with read permission granted. Older levels pass a plain file URI with
            // the PDF MIME type.
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                try {
                    // The authority string must match the provider declared in the manifest, or
                    // getUriForFile throws and the catch shows the no-app toast.
                    val uri = FileProvider.getUriForFile(
                        mContext,
                        "com.prilatia.ut.tarbiyah.fileprovider",
                        file
                    )
                    intent.data =
                        uri
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast(mContext, getString(R.string.no_app_found))
                }

            } else {

                try {
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf")
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast(mContext, getString(R.string.no_app_found))
                }


            }


        }
        snackBar.setActionTextColor(resources.getColor(R.color.colorAccentIndigo))
        snackBar.show()

    }

    /**
     * The parameter type shadows the field, so the switch follows the server's reply. Each branch
     * parses the whole JSON again into its own model class, builds the matching adapter and
     * replaces the layout manager and adapter on rvReports.
     */
    private fun createModelObject(type: String?, mainjsonObject: JSONObject) {
        when (type) {
            "1" -> {
                val data = Gson().fromJson(
                    mainjsonObject.toString(),
                    StudentsReportsModel::class.java
                )
                val mAdapter = StudentListAdapter(
                    mContext, data.data,
                    this
                )
                val mLayoutManager = LinearLayoutManager(applicationContext)
                rvReports.layoutManager = mLayoutManager
                rvReports.adapter = mAdapter
                mAdapter.notifyDataSetChanged()
            }
            "2" -> {
                val data = Gson().fromJson(
                    mainjsonObject.toString(),
                    AllSalesModel::class.java
                )
                val mAdapter = StudentSalesListAdapter(
                    mContext, data.data,
                    this
                )
                val mLayoutManager = LinearLayoutManager(applicationContext)
                rvReports.layoutManager = mLayoutManager
                rvReports.adapter = mAdapter
                mAdapter.notifyDataSetChanged()
            }
            "3" -> {
                val data = Gson().fromJson(
                    mainjsonObject.toString(),
                    AllFeesModel::class.java
                )
                val mAdapter = StudentFeeListAdapter(
                    mContext, data.data,
                    this
                )
                val mLayoutManager = LinearLayoutManager(applicationContext)
                rvReports.layoutManager = mLayoutManager
                rvReports.adapter = mAdapter
                mAdapter.notifyDataSetChanged()
            }
            "4" -> {
                val data = Gson().fromJson(
                    mainjsonObject.toString(),
                    AllFeeDefaulterModel::class.java
                )
                val mAdapter = DefaulterListAdapter(
                    mContext, data.data,
                    this
                )
                val mLayoutManager = LinearLayoutManager(applicationContext)
                rvReports.layoutManager = mLayoutManager
                rvReports.adapter = mAdapter
                mAdapter.notifyDataSetChanged()
            }
            "5" -> {
                val data = Gson().fromJson(
                    mainjsonObject.toString(),
                    AttendanceModel::class.java
                )
                // This adapter takes the listener before the data, unlike the other adapters here.
                val mAdapter = RvStudentAttendanceAdapter(
                    mContext,
                    this,
                    data.data
                )
                val mLayoutManager = LinearLayoutManager(applicationContext)
                rvReports.layoutManager = mLayoutManager
                rvReports.adapter = mAdapter
                mAdapter.notifyDataSetChanged()
            }
            "6" -> {
                val data =
                    Gson().fromJson(mainjsonObject.toString(), SingleStudentAttendanceModel::class.java).data
                // An empty list leaves the student card hidden and the list untouched. Otherwise
                // only the first entry is shown, and its name replaces typeName so a later PDF is
                // named after that student.
                if (data.size > 0) {
                    cardSingleStudent.visibility = View.VISIBLE
                    typeName = data[0].name
                    tvName.text = "Name : " + data[0].name
                    tvId.text = "Id : " + data[0].studentId
                    val mAdapter = StudentAttendanceListAdapter(
                        mContext,
                        data[0].attendance,
                        this
                    )
                    val mLayoutManager = LinearLayoutManager(applicationContext)
                    rvReports.layoutManager = mLayoutManager
                    rvReports.adapter = mAdapter
                    mAdapter.notifyDataSetChanged()
                }
            }
            "7" -> {
                // Reports "7" and "8" share the same model and adapter and differ only in the
                // "team" or "student" mode string; both show as a two-column vertical grid.
                val data = Gson().fromJson(
                    mainjsonObject.toString(),
                    AllTeamGradeModel::class.java
                )
                val mAdapter = TeamGradeListAdapter(
                    mContext, "team",
                    data.data,
                    this
                )
                val mLayoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
                rvReports.layoutManager = mLayoutManager
                rvReports.adapter = mAdapter
                mAdapter.notifyDataSetChanged()
            }
            "8" -> {
                val data = Gson().fromJson(
                    mainjsonObject.toString(),
                    AllTeamGradeModel::class.java
                )
                val mAdapter = TeamGradeListAdapter(
                    mContext, "student",
                    data.data,
                    this
                )

                val mLayoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
                rvReports.layoutManager = mLayoutManager
                rvReports.adapter = mAdapter
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Inflates the menu that contains the action_pdf item handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_pdf, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the PDF item starts a download; the home arrow goes back.
        if (item.itemId == R.id.action_pdf) downloadReport()
        return super.onOptionsItemSelected(item)
    }

    /**
     * The exit transition is requested after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
