/*
 * Collects a holiday title with a start and end date and sends them, with the teacher id kept in
 * preferences, to the server. The two date fields get their text from a date picker. The submit
 * button checks the title, then the start date, then the end date, and shows a message for the
 * first one that is empty. It calls postHoliday only when all three have text. A reply with status
 * "1" shows the server message and leaves the screen; any other status shows the message and keeps
 * the form open.
 */
package com.prilatia.ut.tarbiyah.ui.holiday

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.widget.Toolbar

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import java.util.Calendar

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class CreateHolidayActivity : BaseActivity() {

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_holiday)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        super.showHomeBackOnToolbar(toolbar)
        super.setTitle(getString(R.string.create_holiday))
        initViews()
    }

    private fun initViews()
    {
        // Each date field opens a picker bound to that same field, so a pick only changes the
        // field that was tapped.
        findViewById<EditText>(R.id.etFromDate).setOnClickListener(View.OnClickListener { pickDate(findViewById(R.id.etFromDate)) })
        findViewById<EditText>(R.id.etToDate).setOnClickListener { pickDate(findViewById(R.id.etToDate)) }

        findViewById<Button>(R.id.btnSubmit).setOnClickListener(View.OnClickListener {
            val holidayTitle: String
            val fromDate: String
            val toDate: String
            holidayTitle = findViewById<EditText>(R.id.etHolidayTitle).text.toString().trim()
            fromDate = findViewById<EditText>(R.id.etFromDate).text.toString().trim()
            toDate = findViewById<EditText>(R.id.etToDate).text.toString().trim()
            // The checks only ask whether the trimmed text is empty; the dates are sent in the
            // form the picker wrote them.
            if (holidayTitle.isEmpty()) {
                showToast(mContext, getString(R.string.enter_holiday_title))
            } else
                if(fromDate.isEmpty()) {
                    showToast(mContext, getString(R.string.select_holiday_start_date))
                } else
                    if(toDate.isEmpty()) {
                        showToast(mContext, getString(R.string.select_holiday_end_date))
                    } else {
                        postHoliday(holidayTitle, fromDate, toDate)
                    }
        })

    }


    private fun postHoliday(holidayTitle: String, fromDate: String, toDate: String) {
        // The teacher id is read before the network check and goes out as the last request
        // argument.
        val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")
        // If this check fails, the method returns without sending anything and without showing a
        // message.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val apiClient = retrofitClient
            // The request is sent only when both the client and the call it builds are non-null;
            // otherwise nothing happens.
            apiClient?.let{
                val call = apiClient.createHolidays(holidayTitle, fromDate, toDate,
                    teacherId)
                call?.let{
                    RetrofitService.getResponseBody(SpotsDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val responseBody = result.body() as ResponseBody?

                            val jsonResult = JSONObject(responseBody!!.string())
                            if (jsonResult.getString("status") == "1") {
                                showToast(mContext, jsonResult.getString("message"))
                                // Leaving goes through the onBackPressed override below, so a
                                // saved holiday closes the screen the same way the back button
                                // does.
                                onBackPressed()
                            } else {
                                showToast(mContext, jsonResult.getString("message"))
                            }

                        }

                        override fun onResponseFailed(error: String) {
                            // On failure the error is only logged, so the form stays as it is.
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }

            }

        }
    }

    private fun pickDate(etDate: EditText) {
        // The picker opens on today's date.
        val calendar = Calendar.getInstance()
        var datemonth = ""
        val mYear = calendar.get(Calendar.YEAR)
        val mMonth = calendar.get(Calendar.MONTH)
        val mDay = calendar.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(mContext,
                { view, year, monthOfYear, dayOfMonth ->
                    // Writes the picked date as dd-MM-yyyy
                    val mon = monthOfYear + 1
                    // Day and month are padded to two digits, with one added to the zero-based
                    // month. For example, dayOfMonth 5 and monthOfYear 2 give "05-03-" followed by
                    // the year.
                    val day = if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString()
                    val month = if (mon < 10) "0$mon" else mon.toString()
                    datemonth = "$day-$month-$year"
                    etDate.setText(datemonth)
                }, mYear, mMonth, mDay)
        datePickerDialog.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The helper is called only after the default back handling has run.
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
