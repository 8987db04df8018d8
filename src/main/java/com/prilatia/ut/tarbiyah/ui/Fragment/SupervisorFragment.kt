/*
 * Lets a supervisor view, add, edit and delete the IMEI numbers of the selected location, shown in
 * a RecyclerView through RvViewIMEIAdaptor. The add button and the adapter's edit and delete
 * buttons all go to onClick, which opens the input dialog or a delete confirmation. Each change
 * becomes one comma-separated string that holds the location's full resulting list, and
 * doAddUpdateDeleteIMEI sends it. The shown list is rebuilt from that same string only when the
 * server answers with status "1". locationId is shared state: it stays empty until refreshImeiData
 * receives a location, and adding is refused while it is empty.
 */
package com.prilatia.ut.tarbiyah.ui.Fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.RvViewIMEIAdaptor
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import dmax.dialog.SpotsDialog

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import com.prilatia.ut.tarbiyah.model.CommonResponseModel

class SupervisorFragment() : Fragment(), View.OnClickListener {
    private lateinit var mContext:Context
    private lateinit var mActivity:Activity

    // The system restores the fragment through the constructor without arguments.
    constructor(context: Context, activity: Activity) : this() {
        mContext = context
        mActivity = activity
    }
    /**
     * Empty until a caller passes a location to refreshImeiData; while it is empty the add button
     * only shows an error.
     */
    var locationId : String = ""
    /**
     * A new adapter replaces this one on every refresh; edits and deletes read positions and
     * values from its current IMEI list.
     */
    lateinit var mImeiAdaptor:RvViewIMEIAdaptor
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_supervisor, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taken from the host activity here because the no-argument constructor leaves mContext
        // unset, and the dialogs are built on it.
        mContext = activity!!
        initial()
    }

    private fun initial() {
        // The placeholder row is shown until a real list arrives; refreshImeiData gets the current
        // locationId, so that value stays as it was.
        val emptyArray = ArrayList<String>()
        emptyArray.add("Location Not Selected")
        refreshImeiData(emptyArray, locationId)
        requireView().findViewById<FloatingActionButton>(R.id.floatingActionButtonAdd).setOnClickListener(this)
    }
    /**
     * Builds a fresh adapter over imeiList and attaches it with a new layout manager; the fragment
     * is passed in as the click listener, so row buttons call back into onClick. requireView
     * throws if this runs before the view exists.
     */
    fun refreshImeiData(imeiList : ArrayList<String>, locationId : String) {
        this.locationId = locationId
        mImeiAdaptor = RvViewIMEIAdaptor(requireContext(), requireActivity(), imeiList, this)
        requireView().findViewById<RecyclerView>(R.id.rvSupervisorIMEI).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvSupervisorIMEI).adapter = mImeiAdaptor
        mImeiAdaptor.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.floatingActionButtonAdd -> {
                if (locationId.isEmpty()) {
                    Toast.makeText(requireContext(),resources.getString(R.string.locationSelectionError),Toast.LENGTH_LONG).show()
                } else {
                    // The placeholder that an empty server list produces is removed from the
                    // adapter's list before the dialog opens, so it is not joined into the string
                    // sent on submit; this happens even if the dialog is then cancelled.
                    if (mImeiAdaptor.getIMEIArray().isNotEmpty() && mImeiAdaptor.getIMEIArray()[0] == "No Imei Added.") {
                        mImeiAdaptor.getIMEIArray().removeAt(0)
                    }
                    showImeiDialog(-1)
                }
            }
            R.id.btnEdit -> {
                // Edit and delete buttons carry their row position as an Int tag; a tag that is
                // not an Int would throw here.
                showImeiDialog(v.tag as Int)
            }
            R.id.btnDelete -> {
                deleteConfirmation(v.tag as Int)
            }
        }
    }


    /**
     * selectedPosition is -1 for adding and a row index for editing; when editing, the field is
     * filled in with that row's value.
     */
    private fun showImeiDialog(selectedPosition: Int) {
        val dialogBuild = AlertDialog.Builder(mContext)
        dialogBuild.setCancelable(true)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_add_imei, null)
        dialogBuild.setView(view)
        val dialog = dialogBuild.create()

        val edImei = view.findViewById<EditText>(R.id.edTvImei)
        val btnSubmit = view.findViewById<Button>(R.id.btSubmit)
        val btnCancel = view.findViewById<Button>(R.id.btCancel)
        val tvTitle = view.findViewById<Button>(R.id.tvToolTitle)
        if (selectedPosition >= 0) {
            edImei.setText(mImeiAdaptor.getIMEIArray()[selectedPosition])
            tvTitle.text = getString(R.string.update_imei)
        } else {
            tvTitle.text = getString(R.string.add_imei)
        }


        btnSubmit.setOnClickListener {
            var newString = edImei.text.toString().trim()
            // If the input is blank after trimming, an error is shown and the dialog stays open.
            if (newString.isEmpty()) {
                Toast.makeText(requireContext(), resources.getString(R.string.imeiError),Toast.LENGTH_LONG).show()
            } else {
                // A copy is joined, so the shown list keeps every entry until the server has the
                // change.
                val imeiArray = ArrayList(mImeiAdaptor.getIMEIArray())
                if (selectedPosition >= 0) {
                    // The old value is dropped from the copy before the request, so it is not
                    // sent twice.
                    imeiArray.removeAt(selectedPosition)
                }
                // The new value goes first, then the other entries in order: editing position 0 of
                // [A, B] to C sends "C,B", and adding D to [A, B] sends "D,A,B".
                if (imeiArray.isNotEmpty()) {
                    val arrSize = imeiArray.size
                    for (i in 0 until arrSize) {
                        newString += ",${imeiArray[i]}"
                    }
                }
                dialog.dismiss()
                doAddUpdateDeleteIMEI(newString, locationId)
            }
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // Sends the complete comma-separated IMEI list of the location to the server
    private fun doAddUpdateDeleteIMEI(newString: String, locationId: String) {
        val dialog = SpotsDialog(requireContext())
        AppProgressDialog.show(dialog)

        val params = HashMap<String, String>()
        params["imei"] = newString
        params["user_id"] = locationId
        params["user_type"] = "supervisor"

        val apiService = RetrofitService.retrofit
        val call = apiService!!.addUpdateDeleteImei(params)
        call.enqueue(object : Callback<CommonResponseModel> {
            override fun onResponse(
                call: Call<CommonResponseModel>,
                response: Response<CommonResponseModel>
            ) {
                // The spinner is hidden before the context check, so it closes even if the
                // fragment has detached.
                AppProgressDialog.hide(dialog)
                // The screen may be gone by the time the reply comes.
                context ?: return
                if (response.isSuccessful) {
                    // Only status "1" counts as success; any other status shows the server's
                    // message and leaves the list unchanged.
                    if (response.body()!!.status == "1") {
                        val imeiArray = ArrayList<String>()
                        // The list is rebuilt from the string that was sent: "" becomes the "No
                        // Imei Added." placeholder, and "A,C" becomes [A, C].
                        if (newString.isEmpty()) {
                            imeiArray.add("No Imei Added.")
                        } else if (newString.contains(",")) {
                            imeiArray.addAll(newString.split(","))
                        } else {
                            imeiArray.add(newString)
                        }
                        Toast.makeText(requireContext(),response.body()!!.message,Toast.LENGTH_LONG).show()
                        refreshImeiData(imeiArray, locationId)
                    } else {
                        AppAlerts().showAlertMessage(requireContext(),getString(R.string.alert_title_sorry),response.body()!!.message)
                    }
                } else {
                    // For an HTTP error, the body's message is used if there is one; otherwise the
                    // HTTP status message is shown.
                    AppAlerts().showAlertMessage(
                        requireContext(),
                        getString(R.string.alert_title_sorry),
                        response.body()?.message ?: response.message()
                    )
                }
            }

            override fun onFailure(call: Call<CommonResponseModel>, throwable: Throwable) {
                AppProgressDialog.hide(dialog)
                context ?: return
                AppAlerts().showAlertMessage(
                    requireContext(),
                    getString(R.string.alert_title_sorry),
                    throwable.message ?: getString(R.string.NetworkError)
                )

            }
        })

    }

    /**
     * On Yes, every entry except selectedPosition is joined with commas and sent. Deleting
     * position 1 of [A, B, C] sends "A,C", and deleting the only entry sends an empty string.
     */
    private fun deleteConfirmation(selectedPosition: Int) {

        AppAlerts().showAlertWithAction(
            requireContext(),
            getString(R.string.alert_title_confirm),
            getString(R.string.confirm_del_imei),
            getString(R.string.positive_btn_yes),
            getString(R.string.negative_btn_no),
            DialogInterface.OnClickListener { _, _ ->
                val arrSize = mImeiAdaptor.getIMEIArray().size
                var newString = ""
                for (i in 0 until arrSize) {
                    if (i != selectedPosition) {
                        if (newString.isEmpty()) {
                            newString = mImeiAdaptor.getIMEIArray()[i]
                        } else {
                            newString += ",${mImeiAdaptor.getIMEIArray()[i]}"
                        }
                    }
                }
                doAddUpdateDeleteIMEI(newString, locationId)

            },
            true
        )


    }
}
