/*
 * Records one fee payment for a student passed in through the launching intent. The fee-type
 * spinner drives the screen: its choice sets feeType, shows or hides the receipt field, month grid
 * and submit button, and fills the amount from the student's admission or monthly fields. The
 * submit button checks the inputs, asks for confirmation, and then calls submitFee, which works
 * out the total and posts it through the Retrofit client. Month ticks live only in monthAdapter,
 * so allSelectedMonth returns real ids only after initMonthView has run for the tuition type.
 */
package com.prilatia.ut.tarbiyah.ui

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.SelectMonthAdapter
import com.prilatia.ut.tarbiyah.adapter.add_fee.FeeTypeAdapter
import com.prilatia.ut.tarbiyah.enums.FeeType
import com.prilatia.ut.tarbiyah.model.month.Month
import com.prilatia.ut.tarbiyah.model.month.MonthModel
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.google.gson.Gson
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class AddTuitionFeeActivity : BaseActivity(), View.OnClickListener {
    private var mDialog: SpotsDialog? = null
    private var monthAdapter: SelectMonthAdapter? = null
    /**
     * Months parsed from monthJson; replaced each time initMonthView runs.
     */
    private var monthList: ArrayList<Month>? = null
    private var monthModel: MonthModel? = null
    private var student: Datum? = null

    /**
     * Twelve months with ids "1" to "12", all unselected; these ids are what allSelectedMonth
     * joins and what is sent as the month list.
     */
    private val monthJson = "{\"Month\":[{\"id\":\"1\",\"name\":\"January\",\"selected\":false}," +
            "{\"id\":\"2\",\"name\":\"February\",\"selected\":false}," +
            "{\"id\":\"3\",\"name\":\"March\",\"selected\":false}," +
            "{\"id\":\"4\",\"name\":\"April\",\"selected\":false}," +
            "{\"id\":\"5\",\"name\":\"May\",\"selected\":false}," +
            "{\"id\":\"6\",\"name\":\"June\",\"selected\":false}," +
            "{\"id\":\"7\",\"name\":\"July\",\"selected\":false}," +
            "{\"id\":\"8\",\"name\":\"August\",\"selected\":false}," +
            "{\"id\":\"9\",\"name\":\"September\",\"selected\":false}," +
            "{\"id\":\"10\",\"name\":\"October\",\"selected\":false}," +
            "{\"id\":\"11\",\"name\":\"November\",\"selected\":false}," +
            "{\"id\":\"12\",\"name\":\"December\",\"selected\":false}]}"

    /**
     * Index 0 is a prompt entry, which is why the year listener maps position 0 to an empty
     * selectedYear.
     */
    private var yearList: ArrayList<String>? = arrayListOf()
    /**
     * Empty means no fee type chosen, otherwise "Admission" or "Tuition"; the submit checks and
     * the amount multiplication in submitFee compare against these exact strings.
     */
    private var feeType = ""
    /**
     * Stays empty until a real year is picked, and is sent unchanged by submitFee for both fee
     * types.
     */
    private var selectedYear = ""

    val calendar = Calendar.getInstance()
    val dateFormat = SimpleDateFormat("yyyy", Locale.ENGLISH)  //year
    /**
     * Four-digit year string fixed when the activity is constructed; onCreate parses it to build
     * the neighbouring years.
     */
    val currentYear = dateFormat.format(calendar.time)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_tuition_fees)

        val spnType = findViewById<Spinner>(R.id.spnType)
        val spnYear = findViewById<Spinner>(R.id.spnYear)

        // Later code dereferences student with !!, so the screen expects the "STUDENT" extra to be
        // present.
        student = intent.extras?.getParcelable("STUDENT")
        yearList = ArrayList()
        // For a current year N the list reads prompt, N-1, N, N+1, so spinner positions 1 to 3 map
        // straight to years.
        yearList!!.add(0, "Select Year")
        yearList!!.add(1, (currentYear.toInt() - 1).toString())
        yearList!!.add(2, (currentYear.toInt()).toString())
        yearList!!.add(3, (currentYear.toInt() + 1).toString())

        showToast(mContext, yearList.toString())



        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.add_fee)

        mDialog = SpotsDialog(mContext)

        val mAdapter = FeeTypeAdapter(this, FeeType.values())
        spnType?.adapter = mAdapter
        // Positions are handled as 0 = none, 1 = admission, 2 = tuition; any other position leaves
        // the views and feeType as they were.
        spnType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("not implemented")
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        findViewById<RecyclerView>(R.id.rvMonth).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl3).visibility = View.GONE
                        feeType = ""
                    }
                    1 -> {
                        findViewById<RecyclerView>(R.id.rvMonth).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl3).visibility = View.GONE
                        feeType = "Admission"
                        // A sponsored admission hides the receipt field and the submit button and
                        // shows only the type word in the amount field, so nothing can be
                        // submitted for it.
                        if (student!!.admission_fee_type=="Sponsored"){
                            findViewById<EditText>(R.id.etReceiptNumber).visibility = View.GONE
                            findViewById<Button>(R.id.btnSubmit).visibility = View.GONE
                            findViewById<Button>(R.id.btnSubmit).isEnabled = false
                            findViewById<EditText>(R.id.etAmount).setText(student!!.admission_fee_type)
                        }
                        else{
                            findViewById<EditText>(R.id.etReceiptNumber).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btnSubmit).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btnSubmit).isEnabled = true
                            // The field shows amount then type, e.g. amount "500" and type "X"
                            // give "500 (X)"; this text is display only and is not what gets sent.
                            findViewById<EditText>(R.id.etAmount).setText(student!!.admission_fee_amount +" ("+ student!!.admission_fee_type+")")
                        }
                    }
                    2 -> {
                        feeType = "Tuition"
                        if (student!!.monthly_fee_type=="Sponsored"){
                            findViewById<EditText>(R.id.etReceiptNumber).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rvMonth).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl3).visibility = View.GONE
                            findViewById<Button>(R.id.btnSubmit).visibility = View.GONE
                            findViewById<Button>(R.id.btnSubmit).isEnabled = false
                            findViewById<EditText>(R.id.etAmount).setText(student!!.monthly_fee_type)
                        }
                        else{
                            findViewById<EditText>(R.id.etReceiptNumber).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rvMonth).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rl3).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btnSubmit).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btnSubmit).isEnabled = true
                            findViewById<EditText>(R.id.etAmount).setText(student!!.monthly_fee_amount+" ("+ student!!.monthly_fee_type+")")
                        }
                        // Runs for sponsored and paying tuition alike, and rebuilds the adapter
                        // each time, so month ticks made earlier are cleared when tuition is
                        // picked again.
                        initMonthView()

                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged()

        val mAdapter1 = ArrayAdapter(this,R.layout.row_spn_fee,yearList)
        spnYear?.adapter = mAdapter1
        spnYear?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                TODO("not implemented")
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        selectedYear = ""
                    }
                    else -> {
                        // Copies the visible year string, e.g. position 2 gives the current year.
                        selectedYear = yearList!!.get(position)
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged()

        findViewById<EditText>(R.id.etName).setText(student!!.name)
        findViewById<EditText>(R.id.etStudentId).setText(student!!.studentId)

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {

            val studentName = findViewById<EditText>(R.id.etName).text.toString().trim()
            val studentId = findViewById<EditText>(R.id.etStudentId).text.toString().trim()
            val feeReceipt = findViewById<EditText>(R.id.etReceiptNumber).text.toString().trim()
            // The amount is taken from the student record rather than from etAmount, because that
            // field holds the formatted "amount (type)" text; with no fee type chosen this falls
            // to the monthly amount, but the fee-type check below then blocks submission.
            val feeAmount = if (feeType == "Admission") {
                student?.admission_fee_amount!!
            } else {
                student?.monthly_fee_amount!!
            }

            // Checks run in this order and stop at the first failure: receipt, amount, fee type,
            // then for tuition the months and the year.
            if (feeReceipt.equals("")) {
                showToast(getString(R.string.receipt_num_empty))
            } else if (feeAmount.equals("")) {
                showToast(getString(R.string.amount_empty))
            } else if (feeType.equals("")) {
                showToast(getString(R.string.select_fee_type))
            }
            else if (feeType.equals("Tuition")){
                // Tuition needs at least one ticked month and a chosen year before the
                // confirmation dialog appears.
                if (allSelectedMonth().length == 0) {
                    BaseActivity.showToast(mContext, getString(R.string.no_month_selected))
                }
                else if (selectedYear.length == 0) {
                    BaseActivity.showToast(mContext, getString(R.string.no_year_selected))
                }
                else{
                    val mAlert = AppAlerts()

                    mAlert.showAlertWithAction(this@AddTuitionFeeActivity, "", getString(R.string.confirm_add_fee_msg), getString(R.string.positive_btn_yes), getString(R.string.negative_btn_no), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // The month string is read again when Yes is tapped rather than
                            // reusing the value checked above.
                            submitFee(feeReceipt, feeAmount, allSelectedMonth())
                        }
                    }, true)
                }
            }
            else if (feeType.equals("Admission")){
                val mAlert = AppAlerts()

                mAlert.showAlertWithAction(this@AddTuitionFeeActivity, "", getString(R.string.confirm_add_fee_msg), getString(R.string.positive_btn_yes), getString(R.string.negative_btn_no), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Admission sends an empty month list; selectedYear is still whatever the
                        // year spinner holds.
                        submitFee(feeReceipt, feeAmount, "")
                    }
                }, true)
            }

        }
    }

    /**
     * Parses monthJson into fresh Month objects and shows them in a three-column grid, handing
     * this activity to SelectMonthAdapter.
     */
    private fun initMonthView() {
        val gson = Gson()
        monthList = gson.fromJson(monthJson, MonthModel::class.java).month
        monthAdapter = SelectMonthAdapter(mContext, monthList, this)
        val mLayoutManager = GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.rvMonth).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rvMonth).adapter = monthAdapter
        monthAdapter?.notifyDataSetChanged()
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * After the default back handling, the exit transition is applied; submitFee also reaches this
     * path when the server's message is dismissed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    /**
     * Joins the ids of the months the adapter reports as selected, in list order, e.g. March and
     * May give "3,5". Returns "" when none are ticked, or when monthAdapter is null, because the
     * !! throws and the catch swallows it.
     */
    fun allSelectedMonth(): String {
        var monthList = java.util.ArrayList<Month>()
        var response = ""
        try {
            monthList = monthAdapter?.selectedMonth()!!
            var index = 0
            // index counts only selected months, so the first selected id gets no leading comma.
            for (mModel in monthList) {
                if (mModel.selected) {
                    response = if (index == 0)
                        mModel.id
                    else
                        response + "," + mModel.id
                    index++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return response
    }

    fun submitFee(feeReceipt: String, feeAmount: String, allSelectedMonth: String) {

        // The teacher id is read from the "TeacherId" preference and sent with the fee.
        val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")

        // With no network the method returns without a request or any message.
        if (NetworkHandler.isNetworkAvailable(mContext)) {

            var amount = feeAmount
            // Tuition is charged once per selected month
            if (feeType == "Tuition") {
                // e.g. feeAmount "500" with months "3,5,7" gives 3 × 500 = "1500"; a single month
                // has no comma and keeps the amount as is. toInt throws if the stored amount is
                // not a whole number.
                if (allSelectedMonth.contains(",")) {
                    amount = (feeAmount.toInt() * (allSelectedMonth.split(",").size)).toString()
                }
            }

            // Arguments go in this order: teacher, fee type, student id, month ids, year, total
            // amount, receipt number; a null retrofitClient gives a null call and nothing is sent.
            val call: Call<ResponseBody>? = retrofitClient?.submitFee(teacherId, feeType, student?.id!!, allSelectedMonth, selectedYear, amount, feeReceipt)
            call?.let {
                // A new SpotsDialog is handed to RetrofitService for this request, and the result
                // comes back through the WebResponse callbacks.
                RetrofitService.getResponseBody(SpotsDialog(mContext), call, object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>) {
                        val response = result.body() as ResponseBody
                        // The body is read as JSON; getString throws if "status" or "message" is
                        // missing.
                        val resObj = JSONObject(response.string())
                        val status = resObj.getString("status")
                        // Status "1" and every other status take the same path: show the server's
                        // message, then leave the screen when it is dismissed.
                        if (status == "1") {
                            val mAlert = AppAlerts()
                            mAlert.showAlertMessage(this@AddTuitionFeeActivity, "", resObj.getString("message"), object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // onBackPressed closes the activity with the exit transition,
                                    // so the user returns to the previous screen after any server
                                    // reply.
                                    onBackPressed()
                                }
                            })

                        } else {
                            val mAlert = AppAlerts()
                            mAlert.showAlertMessage(this@AddTuitionFeeActivity, "", resObj.getString("message"), object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    onBackPressed()
                                }
                            })
                        }
                    }
                    override fun onResponseFailed(error: String) {
                        // Failures are shown, and the screen stays open for another attempt.
                        Log.v("RESPONSE_ERROR", error)
                        // The error text is also logged under the "RESPONSE_ERROR" tag before
                        // being shown.
                        showToast(error)
                    }

                })
            }
        }
    }
}
