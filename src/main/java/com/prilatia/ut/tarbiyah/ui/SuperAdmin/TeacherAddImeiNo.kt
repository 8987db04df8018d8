/*
 * Shows one teacher's IMEI numbers in a list and lets the user add, edit or delete them. The
 * numbers arrive in the launching intent as one comma-separated string. Every change joins the
 * adapter's current list into a new comma-separated string and sends it in one request, so the
 * server gets the whole set each time, not a single change. Only after the server answers with
 * status "1" is the list rebuilt from that same string and a new adapter installed. The text "No
 * Imei Added." stands in for an empty list, and the add path removes it before joining.
 */
package com.prilatia.ut.tarbiyah.ui.SuperAdmin

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.RvViewIMEIAdaptor
import com.prilatia.ut.tarbiyah.model.CommonResponseModel
import com.prilatia.ut.tarbiyah.model.GetLocationIMEIDetailResponseModel
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dmax.dialog.SpotsDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles clicks on the add button and on views with the btnEdit and btnDelete ids, whose tags
 * carry the row index they act on.
 */
class TeacherAddImeiNo : BaseActivity(), View.OnClickListener {

    /**
     * Replaced on every refresh; its list is what each add, edit and delete joins from.
     */
    private lateinit var mImeiAdaptor: RvViewIMEIAdaptor
    /**
     * Set from the intent in inIt and sent as user_id with every change.
     */
    var teacherId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_add_imei_no)
        inIt()
    }


    private fun inIt() {
        // The activity needs a "teacherData" extra of this type, because the non-null cast throws
        // if it is missing.
        val teacherImeiDetail = intent.getSerializableExtra("teacherData") as GetLocationIMEIDetailResponseModel.TeacherImeiDetail
        teacherId = teacherImeiDetail.id
        var imeiArray = ArrayList<String>()
        // An empty string gives the placeholder row, "A,B" is split into [A, B], and a value with
        // no comma becomes a single row.
        if (teacherImeiDetail.imei.isEmpty()) {
            imeiArray.add("No Imei Added.")
        } else {
            if (teacherImeiDetail.imei.contains(",")) {
                imeiArray = teacherImeiDetail.imei.split(",") as ArrayList<String>
            } else {
                imeiArray.add(teacherImeiDetail.imei)
            }
        }
        refreshTeacherImeiData(imeiArray)
        findViewById<FloatingActionButton>(R.id.floatingActionButtonAdd).setOnClickListener(this)
    }

    /**
     * Each call builds a new adapter and layout manager over the given list instead of changing
     * the old adapter's data.
     */
    fun refreshTeacherImeiData(teacherImeiArray: ArrayList<String>) {
        mImeiAdaptor = RvViewIMEIAdaptor(this, this, teacherImeiArray, this)
        findViewById<RecyclerView>(R.id.rvTeacherIMEI).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvTeacherIMEI).adapter = mImeiAdaptor
        mImeiAdaptor.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.floatingActionButtonAdd -> {
                //Add at first index(0)
                if (mImeiAdaptor.getIMEIArray().isNotEmpty() && mImeiAdaptor.getIMEIArray()[0] == "No Imei Added.") {
                    // Removes the placeholder so it is not joined into the string that is sent as
                    // a real IMEI.
                    mImeiAdaptor.getIMEIArray().removeAt(0)
                }
                showImeiDialog(-1)
            }
            R.id.btnEdit -> {
                // The tag is cast to Int and used as an index into the adapter's list.
                val itemIndex = v.tag as Int
                showImeiDialog(itemIndex)
            }
            R.id.btnDelete -> {
                val itemIndex = v.tag as Int
                deleteConfirmation(itemIndex)
            }
        }
    }


    private fun showImeiDialog(selectedPosition: Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
        builder.setCancelable(true)
        val inflater: LayoutInflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.dialog_add_imei, null)
        builder.setView(dialogLayout)
        val mAlertDialog: AlertDialog = builder.create()
        val etNumber: EditText = dialogLayout.findViewById<EditText>(R.id.edTvImei)
        val btnAdd: Button = dialogLayout.findViewById<Button>(R.id.btSubmit)
        val btnCancel: Button = dialogLayout.findViewById<Button>(R.id.btCancel)
        val tvTitle: TextView = dialogLayout.findViewById<Button>(R.id.tvToolTitle)

        // A non-negative position means edit, so the field is filled with the current value; -1
        // means add.
        if (selectedPosition >= 0) {
            etNumber.setText(mImeiAdaptor.getIMEIArray().get(selectedPosition))
            tvTitle.text = getString(R.string.update_imei_here)
        } else {
            tvTitle.text = getString(R.string.add_imei_num)
        }

        btnAdd.setOnClickListener {
            var imeiData = etNumber.text.toString().trim()
            if (imeiData.isEmpty()) {
                Toast.makeText(this, resources.getString(R.string.imeiError), Toast.LENGTH_LONG).show()
            } else {
                // A copy is joined, so the shown list keeps every entry until the server has the
                // change.
                val imeiArray = ArrayList(mImeiAdaptor.getIMEIArray())
                // When editing, the old value is dropped so the typed text replaces it. For
                // example, editing index 1 of [A, B, C] to X leaves [A, C].
                if (selectedPosition >= 0) {
                    imeiArray.removeAt(selectedPosition)
                }
                val imeiSize = imeiArray.size
                if (!imeiArray.isEmpty()) {
                    // The typed value always comes first, with the remaining entries appended
                    // after it. So the edit above sends "X,A,C", and adding D to [A, B] sends
                    // "D,A,B".
                    for (i in 0 until imeiSize) {
                        imeiData = "$imeiData,${imeiArray.get(i)}"
                    }
                }
                mAlertDialog.dismiss()
                doAddUpdateDeleteIMEI(imeiData, teacherId)
            }
        }
        btnCancel.setOnClickListener {
            mAlertDialog.dismiss()
        }
        mAlertDialog.show()
    }

    /**
     * Used by add, edit and delete alike: it sends the full joined list as imei with a fixed
     * user_type of teacher.
     */
    private fun doAddUpdateDeleteIMEI(imeiData: String, userId: String) {
        val dialog = SpotsDialog(this)
        // Both callbacks hide this progress dialog before showing any result.
        AppProgressDialog.show(dialog)
        val param = HashMap<String, String>()
        param["imei"] = imeiData
        param["user_id"] = userId
        param["user_type"] = "teacher"
        // RetrofitService.retrofit must already be set up, because the !! throws on null.
        val call = RetrofitService.retrofit!!.addUpdateDeleteImei(param)
        call.enqueue(object : Callback<CommonResponseModel> {
            override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                AppProgressDialog.hide(dialog)
                AppAlerts()
                        .showAlertMessage(this@TeacherAddImeiNo, getString(R.string.alert_title_sorry), t.message ?: getString(R.string.NetworkError))
            }

            override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
                AppProgressDialog.hide(dialog)
                if (response.isSuccessful) {
                    // Only status "1" counts as success; any other status shows the server's
                    // message in an alert.
                    if (response.body()!!.status == "1") {
                        var imeiArray = ArrayList<String>()
                        // Parses the sent string the same way inIt does. After the last entry is
                        // deleted, "" therefore brings back the placeholder row.
                        if (imeiData.isEmpty()) {
                            imeiArray.add("No Imei Added.")
                        } else {
                            if (imeiData.contains(",")) {
                                imeiArray = imeiData.split(",") as ArrayList<String>
                            } else {
                                imeiArray.add(imeiData)
                            }
                        }
                        Toast.makeText(this@TeacherAddImeiNo, response.body()!!.message, Toast.LENGTH_LONG).show()
                        // The list is rebuilt from the string that was sent, not from anything in
                        // the response.
                        refreshTeacherImeiData(imeiArray)
                    } else {
                        AppAlerts()
                                .showAlertMessage(this@TeacherAddImeiNo, getString(R.string.alert_title_sorry), response.body()!!.message)
                    }
                } else {
                    // Error responses carry no parsed body; fall back to the HTTP status message
                    AppAlerts()
                            .showAlertMessage(this@TeacherAddImeiNo, getString(R.string.alert_title_sorry), response.body()?.message ?: response.message())
                }
            }
        })
    }

    private fun deleteConfirmation(selectedPosition: Int) {
        // The delete request is sent only from the listener passed to this confirmation alert.
        AppAlerts().showAlertWithAction(
                this,
                getString(R.string.alert_title_confirm),
                getString(R.string.confirm_del_imei),
                getString(R.string.positive_btn_yes),
                getString(R.string.negative_btn_no),
                DialogInterface.OnClickListener { dialogInterface, i ->
                    var imeiData = ""
                    // Joins every entry except the one at selectedPosition, with commas only
                    // between entries. Deleting index 1 of [A, B, C] sends "A,C", and deleting the
                    // only entry sends an empty string.
                    val imeiSize = mImeiAdaptor.getIMEIArray().size
                    if (!mImeiAdaptor.getIMEIArray().isEmpty()) {
                        for (i in 0 until imeiSize) {
                            if (i != selectedPosition) {
                                if (imeiData.isEmpty()) {
                                    imeiData = mImeiAdaptor.getIMEIArray().get(i)
                                } else {
                                    imeiData = "$imeiData,${mImeiAdaptor.getIMEIArray().get(i)}"
                                }
                            }
                        }
                    }
                    doAddUpdateDeleteIMEI(imeiData, teacherId)
                }, true
        )
    }
}
