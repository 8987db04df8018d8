/*
 * Lets a super admin send a message to teachers, supervisors or both at chosen locations. On
 * creation the screen wires its views, shows a placeholder location and fetches the real location
 * list. A successful fetch replaces locationList and puts a "Select All" entry at index 0, which
 * the id and name join loops skip. Row checkboxes and the three recipient checkboxes all report to
 * onCheckedChanged, which stores selection in each location's isSelected flag and in the two
 * recipient flags. Submit reads the message, joins the selected ids, validates, checks the network
 * and posts the request; a status of "1" closes the screen.
 */
package com.prilatia.ut.tarbiyah.ui.SuperAdmin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.RvLocationAutoCompleteAdaptor
import com.prilatia.ut.tarbiyah.model.SendNotificationResponseModel
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.CustomAutoCompleteView
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition

import daar.ut.tarbiyah.model.GetLocationTeacherListResponseModel

import dmax.dialog.SpotsDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also serves as the Retrofit callback for the location list request started in fetchLocationList.
 */
class SendNotificationActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener, Callback<GetLocationTeacherListResponseModel> {

    /**
     * Replaced every time the shown list changes, so onCheckedChanged always reads the adapter
     * currently attached to the dropdown.
     */
    lateinit var mLocationAdaptor: RvLocationAutoCompleteAdaptor
    /**
     * Master list; index 0 holds either the placeholder or "Select All", and isSelected on its
     * entries feeds both submit and the hint text.
     */
    var locationList = ArrayList<GetLocationTeacherListResponseModel.LocationTeacherDetail>()
    var isSendToSuperVisor = false
    var isSendToTeacher = false
    /**
     * Comma-joined ids of the selected locations, rebuilt from locationList on every submit.
     */
    var locationId = ""
    var message = ""
    lateinit var mProgressDialog: SpotsDialog
    /**
     * False only for the moment when code, not the user, unchecks the "All" box.
     */
    var isCheckByUser = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_notification2)
        inIt()
    }

    private fun inIt() {
        findViewById<ImageView>(R.id.imgBackArrow).setOnClickListener { onBackPressed() }
        findViewById<CheckBox>(R.id.chkBoxAll).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.chkBoxTeacher).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.chkBoxSupervisor).setOnCheckedChangeListener(this)
        // Runs before the fetch so mLocationAdaptor and the placeholder exist even if the request
        // fails or is still pending.
        setAutoCompleteData()
        fetchLocationList()
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // Must come before isValidInput, which checks the fields this call fills.
            getUserInput()
            if (isValidInput()) {
                if (NetworkHandler.isNetworkAvailable(this)) {
                    sendNotification()
                } else {
                    AppAlerts().showAlertMessage(this, getString(R.string.alert_title_sorry), resources.getString(R.string.NetworkError))
                }
            }
        }
    }

    private fun sendNotification() {
        mProgressDialog = SpotsDialog(this)
        AppProgressDialog.show(mProgressDialog)

        // Keys are sent exactly as written; "ids" carries the comma-joined string built in
        // getUserInput.
        var jsonObject = HashMap<String, Any>()
        jsonObject.put("ids", locationId)
        jsonObject.put("isTeacher", isSendToTeacher)
        jsonObject.put("isSupervisor", isSendToSuperVisor)
        jsonObject.put("messag", message)

        retrofitClient!!.sendFCMBySuperAdmin(jsonObject).enqueue(object : Callback<SendNotificationResponseModel?> {
            override fun onFailure(call: Call<SendNotificationResponseModel?>, t: Throwable) {
                AppProgressDialog.hide(mProgressDialog)
                AppAlerts().showAlertMessage(this@SendNotificationActivity, getString(R.string.alert_title_sorry), t.message!!)
            }

            override fun onResponse(call: Call<SendNotificationResponseModel?>, response: Response<SendNotificationResponseModel?>) {
                AppProgressDialog.hide(mProgressDialog)
                if (response.isSuccessful) {
                    // Only status "1" counts as success; any other status shows the server's
                    // message and keeps the screen open.
                    if (response.body()!!.status == "1") {
                        Toast.makeText(this@SendNotificationActivity, getString(R.string.messages_sent), Toast.LENGTH_LONG).show()
                        onBackPressed()
                    } else {
                        AppAlerts().showAlertMessage(this@SendNotificationActivity, getString(R.string.alert_title_sorry), response.body()!!.message)
                    }
                } else {
                    AppAlerts().showAlertMessage(this@SendNotificationActivity, getString(R.string.alert_title_sorry), response.message())
                }
            }
        })
    }

    /**
     * Checks run in order and only the first failure is reported, so a missing recipient type
     * hides a missing location or message.
     */
    private fun isValidInput(): Boolean {
        if (!isSendToSuperVisor && !isSendToTeacher) {
            Toast.makeText(this, resources.getString(R.string.superVisorSelectionError), Toast.LENGTH_LONG).show()
            return false
        } else if (locationId.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.locationSelectionError), Toast.LENGTH_LONG).show()
            return false
        } else if (message.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.messageError), Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * Example: with [Select All, A(id 5, selected), B(id 9, selected)], locationId becomes "5,9";
     * with nothing selected it stays empty and validation rejects it.
     */
    private fun getUserInput() {
        message = findViewById<EditText>(R.id.edtMessage).text.toString().trim()
        locationId = ""
        // Index 0 is the placeholder / "Select All" entry, so it is skipped
        for (i in 0 until locationList.size) {
            if (i > 0 && locationList[i].isSelected) {
                if (locationId.isEmpty()) {
                    locationId = locationList[i].id
                } else {
                    locationId = locationId+","+locationList[i].id
                }
            }
        }
    }

    private fun setAutoCompleteData() {
        // Its id is never sent because index 0 is skipped, so before the fetch succeeds submit
        // always fails with the location error.
        var placeholder = GetLocationTeacherListResponseModel.LocationTeacherDetail()
        placeholder.id = "Select Location"
        placeholder.location = "Select Location"
        placeholder.name = "Select Location"
        placeholder.isSelected = false
        locationList.add(placeholder)

        mLocationAdaptor = RvLocationAutoCompleteAdaptor(this, this, locationList, R.layout.row_location_list, this)
        findViewById<CustomAutoCompleteView>(R.id.actvLocationCode).setAdapter(mLocationAdaptor)
        mLocationAdaptor.notifyDataSetChanged()
        // Threshold 0, together with showDropDown in beforeTextChanged, opens the list on any
        // edit, even before a character is typed.
        findViewById<CustomAutoCompleteView>(R.id.actvLocationCode).threshold = 0
        findViewById<CustomAutoCompleteView>(R.id.actvLocationCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                findViewById<CustomAutoCompleteView>(R.id.actvLocationCode).showDropDown()
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.toString().isNotEmpty()) {
                    // Cleared here, but getUserInput rebuilds it on submit anyway.
                    locationId = ""
                    // Filter locations by the typed text and prepend a "Select All" entry
                    var mLocation = ArrayList<GetLocationTeacherListResponseModel.LocationTeacherDetail>()
                    // Case-insensitive substring match over the master list: typing "nor" on
                    // [Select All, North, Norway, South] keeps North and Norway. The kept entries
                    // are the same objects as in locationList, so ticking them updates the master
                    // list too.
                    for (i in 0..locationList.size - 1) {
                        if (i > 0) {
                            if (locationList[i].location.toLowerCase().contains(p0.toString().toLowerCase())) {
                                mLocation.add(locationList[i])
                            }
                        }
                    }
                    // A new "Select All" object is made on each keystroke; it is not
                    // locationList[0], so its isSelected is tracked on its own.
                    var mLocationTemp = GetLocationTeacherListResponseModel.LocationTeacherDetail()
                    mLocationTemp.id = "0"
                    mLocationTemp.isSelected = false
                    mLocationTemp.location = "Select All"
                    mLocationTemp.name = "Select All"
                    mLocation.add(0, mLocationTemp)

                    mLocationAdaptor = RvLocationAutoCompleteAdaptor(this@SendNotificationActivity, this@SendNotificationActivity, mLocation, R.layout.row_location_list, this@SendNotificationActivity)
                    findViewById<CustomAutoCompleteView>(R.id.actvLocationCode).setAdapter(mLocationAdaptor)
                    mLocationAdaptor.notifyDataSetChanged()

                } else {
                    // Empty text shows the full master list again, with its own "Select All" at
                    // index 0.
                    mLocationAdaptor = RvLocationAutoCompleteAdaptor(this@SendNotificationActivity, this@SendNotificationActivity, locationList, R.layout.row_location_list, this@SendNotificationActivity)
                    findViewById<CustomAutoCompleteView>(R.id.actvLocationCode).setAdapter(mLocationAdaptor)
                    mLocationAdaptor.notifyDataSetChanged()
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })
    }

    /**
     * Location rows (id checkBoxLocation) are handled here along with the recipient boxes. Row
     * changes are applied only while the adapter's isFromView is false.
     */
    override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {
        when (view!!.id) {
            R.id.checkBoxLocation -> {
                // The tag is the row's index in the adapter's current list, which may be filtered,
                // so the master list is matched by id rather than by index.
                val index = view.tag as Int
                if (!mLocationAdaptor.isFromView) {
                    var locationId = mLocationAdaptor.locationList[index].id
                    for (i in 0..locationList.size - 1) {
                        // Ticking index 0 sets every entry of locationList, including entries
                        // hidden by the current filter.
                        if (index == 0) {
                            locationList[i].isSelected = isChecked
                        } else {
                            if (locationId == locationList[i].id) {
                                locationList[i].isSelected = isChecked
                                // Unticking any single location also unticks the master "Select
                                // All" entry.
                                if (isChecked == false) {
                                    locationList[0].isSelected = isChecked
                                }
                            }
                        }
                    }
                    // Applies the same change to the adapter's list, whose index 0 may be a
                    // separate "Select All" object when a filter is active.
                    if (index == 0) {
                        for (i in 0..mLocationAdaptor.locationList.size - 1) {
                            mLocationAdaptor.locationList[i].isSelected = isChecked
                        }
                    } else {
                        mLocationAdaptor.locationList[index].isSelected = isChecked
                        if (isChecked == false) {
                            mLocationAdaptor.locationList[0].isSelected = isChecked
                        }
                    }
                    mLocationAdaptor.notifyDataSetChanged()
                    // Refreshes the hint so it names the current selection even though the text
                    // field may be empty.
                    setSelectedLocation()
                }
            }

            R.id.chkBoxAll -> {
                // Checking "All" sets both flags and ticks both boxes; their own handlers then run
                // and set the same values again.
                if (isCheckByUser) {
                    isSendToTeacher = isChecked
                    isSendToSuperVisor = isChecked
                    findViewById<CheckBox>(R.id.chkBoxSupervisor).isChecked = isChecked
                    findViewById<CheckBox>(R.id.chkBoxTeacher).isChecked = isChecked
                }
            }

            R.id.chkBoxSupervisor -> {
                isSendToSuperVisor = isChecked
                if (!isChecked) {
                    // Uncheck "All" without propagating the change back to the other boxes
                    isCheckByUser = false
                    // Unticking one recipient type unticks "All", but ticking both back does not
                    // tick "All" again.
                    findViewById<CheckBox>(R.id.chkBoxAll).isChecked = isChecked
                    isCheckByUser = true
                }
            }

            R.id.chkBoxTeacher -> {
                isSendToTeacher = isChecked
                if (!isChecked) {
                    isCheckByUser = false
                    findViewById<CheckBox>(R.id.chkBoxAll).isChecked = isChecked
                    isCheckByUser = true
                }
            }
        }
    }

    /**
     * Builds the hint from the names of the selected locations, for example "North,Norway", and
     * falls back to "Select Location" when nothing is selected.
     */
    private fun setSelectedLocation() {
        var location = ""
        for (i in 0..locationList.size - 1) {
            if (i > 0 && locationList[i].isSelected) {
                if (location.isEmpty()) {
                    location = locationList[i].location
                } else {
                    location = location+","+locationList[i].location
                }
            }
        }
        if (location.isEmpty()) {
            location = "Select Location"
        }
        findViewById<CustomAutoCompleteView>(R.id.actvLocationCode).hint = location
    }

    private fun fetchLocationList() {
        // The dialog is hidden in onFailure or onResponse of this class.
        mProgressDialog = SpotsDialog(this)
        AppProgressDialog.show(mProgressDialog)

        val call = RetrofitService.retrofit?.getLocationList()
        call?.enqueue(this)
    }

    override fun onFailure(call: Call<GetLocationTeacherListResponseModel>, t: Throwable) {
        AppProgressDialog.hide(mProgressDialog)
        Toast.makeText(this, t.message, Toast.LENGTH_LONG).show()
    }

    override fun onResponse(call: Call<GetLocationTeacherListResponseModel>, response: Response<GetLocationTeacherListResponseModel>) {
        AppProgressDialog.hide(mProgressDialog)
        if (response.isSuccessful) {
            if (response.body()!!.status == "1") {
                // The response's list becomes the master list, so the placeholder and any earlier
                // selections are dropped.
                locationList = response.body()!!.data!!
                var mLocation = GetLocationTeacherListResponseModel.LocationTeacherDetail()
                mLocation.id = "0"
                mLocation.isSelected = false
                mLocation.location = "Select All"
                mLocation.name = "Select All"
                // Inserting at 0 shifts every fetched entry up by one, which matches the i > 0
                // checks elsewhere.
                locationList.add(0, mLocation)
                // A new adapter is needed because locationList now refers to a different list
                // object.
                mLocationAdaptor = RvLocationAutoCompleteAdaptor(this, this, locationList, R.layout.row_location_list, this)
                findViewById<CustomAutoCompleteView>(R.id.actvLocationCode).setAdapter(mLocationAdaptor)
                mLocationAdaptor.notifyDataSetChanged()
            } else {
                Toast.makeText(this, response.body()!!.message, Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(this, response.message(), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reached from the back arrow, the system back action and a successful send; it adds the exit
     * transition after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
