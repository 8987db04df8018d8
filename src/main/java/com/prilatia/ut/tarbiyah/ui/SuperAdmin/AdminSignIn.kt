/*
 * Lets a user sign in either as a supervisor, by choosing a location, or as a teacher, by choosing
 * a location and then a teacher there; the "from" intent extra picks the mode. The activity is the
 * Retrofit callback for both list requests, so the shared requestType field tells onResponse
 * whether a downloaded list holds locations or teachers, and it must be set before each enqueue.
 * Typing in either autocomplete box clears the chosen id and refilters names. Only tapping a
 * dropdown item sets locationId or teacherId, by matching the tapped text back to the downloaded
 * list. Submit checks those ids and sends the login with the device id; on success it stores
 * session preferences and opens the home screen for the role.
 */
package com.prilatia.ut.tarbiyah.ui.SuperAdmin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.prilatia.ut.tarbiyah.GridMainActivity
import com.prilatia.ut.tarbiyah.GridSuperVisorActivity
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse

import daar.ut.tarbiyah.model.GetLocationTeacherListResponseModel

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.activity_admin_sign_in.*

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One instance handles the location request, the teacher request and the Submit button click.
 */
class AdminSignIn : BaseActivity(),Callback<GetLocationTeacherListResponseModel>,View.OnClickListener{

    /**
     * Expected to be "teacher" or "superVisor"; it decides whether the teacher box is shown,
     * whether a teacher list is fetched, and which id is sent at login.
     */
    var from = ""
    /**
     * Replaced with a new dialog on every request, so onResponse and onFailure hide whichever
     * dialog was assigned last.
     */
    lateinit var mProgressDialog: SpotsDialog
    lateinit var locationAdaptor: ArrayAdapter<String>
    lateinit var teacherAdaptor: ArrayAdapter<String>
    /**
     * Read by onResponse to decide which list the response fills.
     */
    var requestType = ""
    /**
     * Holds the full server list; filtering builds name lists from it but never changes it.
     */
    var locationList = ArrayList<GetLocationTeacherListResponseModel.LocationTeacherDetail>()
    var teacherList = ArrayList<GetLocationTeacherListResponseModel.LocationTeacherDetail>()
    /**
     * An empty string means nothing has been chosen from the dropdown yet; isValidInput and the
     * teacher box's touch listener both rely on this.
     */
    var locationId = ""
    var teacherId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_sign_in)
        inIt()
    }

    private fun inIt() {
        // The caller must supply the "from" extra; the !! makes its absence throw here.
        from = intent.getStringExtra("from")!!

        // Any other value leaves the teacher box as the layout defines it.
        if (from == "teacher") {
            actvTeachersList.visibility = View.VISIBLE
        }else if (from == "superVisor"){
            actvTeachersList.visibility = View.GONE

        }

        // Adapters and listeners are installed before the location request is sent, so the boxes
        // are wired up when the data arrives.
        setAutoCompleteData()
        setClickListeners()
        fetchLocationList()

        imgBackArrow.setOnClickListener { onBackPressed() }
    }


    private fun setClickListeners() {
        btnSubmit.setOnClickListener(this)
        // Returning true consumes the touch, so the box only opens its dropdown; the toast warns
        // that teachers load only after a location is picked.
        actvTeachersList.setOnTouchListener { v, event ->
            actvTeachersList.showDropDown()
            if (locationId.isEmpty()){
                Toast.makeText(this@AdminSignIn, getString(R.string.select_location_first), Toast.LENGTH_LONG).show()
            }
            true
        }

        actvLocationCode.setOnTouchListener { v, event ->
            actvLocationCode.showDropDown()
            true
        }
    }

    private fun fetchLocationList() {
        // A fresh dialog per request, assigned to the shared field that the callbacks hide.
        mProgressDialog = SpotsDialog(this@AdminSignIn)
        AppProgressDialog.show(mProgressDialog)
        // Makes onResponse store the result in locationList.
        requestType = "location"

        (RetrofitService.retrofit?.getLocationList())?.enqueue(this)
    }

    private fun setAutoCompleteData() {
        var data1 = ArrayList<String>()
        // Placeholder entry shown until the locations arrive; it matches nothing in locationList,
        // so tapping it leaves locationId empty.
        data1.add("Select Location")
        locationAdaptor = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1, data1)
        actvLocationCode!!.setAdapter(locationAdaptor)
        locationAdaptor!!.notifyDataSetChanged()

        var data2 = ArrayList<String>()
        data2.add("Select Teacher")
        teacherAdaptor = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1, data2)
        actvTeachersList!!.setAdapter(teacherAdaptor)
        teacherAdaptor!!.notifyDataSetChanged()

        actvLocationCode!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                actvLocationCode.showDropDown()
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val text = p0.toString()
                // Any edit drops the earlier choice: picking a location and then deleting one
                // letter leaves locationId empty until an item is tapped again.
                locationId = ""
                val filteredLocations = ArrayList<String>()
                for (i in locationList.indices) {
                    // Case-insensitive substring match, e.g. typing "NORTH" keeps "North Campus";
                    // empty text keeps every location.
                    if (locationList[i].location.toLowerCase().contains(text.toLowerCase())) {
                        filteredLocations.add(locationList.get(i).location)
                    }
                }
                // A new adapter with only the matching names replaces the old one on every
                // keystroke.
                locationAdaptor = ArrayAdapter(
                        this@AdminSignIn,
                        android.R.layout.simple_list_item_1, filteredLocations)
                actvLocationCode!!.setAdapter(locationAdaptor)
                locationAdaptor!!.notifyDataSetChanged()
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })

        actvLocationCode!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(actvLocationCode.windowToken, 0)
                // The tapped row's text is used instead of position because the adapter holds
                // filtered names, so position does not index locationList.
                var itemSelected: String = (view as TextView).text.toString().trim()

                // Every entry is compared; if two locations share a name, the later one's id is
                // the one kept.
                for (i in locationList.indices) {
                    if (locationList[i].location.equals(itemSelected)) {
                        locationId = locationList[i].id
                        // Supervisors need only the location, so the teacher list is fetched only
                        // in teacher mode.
                        if (from == "teacher") {
                            requestType = "teacher"
                            fetchTeacherList()
                        }
                    }
                }
            }
        }

        actvTeachersList!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                actvTeachersList.showDropDown()
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val text = p0.toString()
                // Same rule as for locations: typing clears the teacher choice until a row is
                // tapped.
                teacherId = ""
                val filteredTeachers = ArrayList<String>()
                for (i in teacherList.indices) {
                    // Case-insensitive substring match on teacher names; empty text keeps all of
                    // them.
                    if (teacherList.get(i).name.toLowerCase().contains(text.toLowerCase())) {
                        filteredTeachers.add(teacherList.get(i).name)
                    }
                }
                teacherAdaptor = ArrayAdapter(
                        this@AdminSignIn,
                        android.R.layout.simple_list_item_1, filteredTeachers)
                actvTeachersList!!.setAdapter(teacherAdaptor)
                teacherAdaptor!!.notifyDataSetChanged()
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        })

        actvTeachersList!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(actvTeachersList.windowToken, 0)
                // Matching by text for the same reason as the location box: the dropdown shows a
                // filtered list.
                var itemSelected: String = (view as TextView).text.toString().trim()

                for (i in teacherList.indices) {
                    if (teacherList[i].name.equals(itemSelected)) {
                        // Duplicate teacher names resolve to the last matching entry's id.
                        teacherId = teacherList.get(i).id
                    }
                }
            }
        }
    }

    /**
     * Network or parsing failure: the dialog closes and the error text is shown, and both lists
     * keep their earlier contents.
     */
    override fun onFailure(call: Call<GetLocationTeacherListResponseModel>, t: Throwable) {
        AppProgressDialog.hide(mProgressDialog)
        Toast.makeText(this@AdminSignIn, t.message, Toast.LENGTH_LONG).show()
    }

    override fun onResponse(call: Call<GetLocationTeacherListResponseModel>, response: Response<GetLocationTeacherListResponseModel>) {
        AppProgressDialog.hide(mProgressDialog)
        // A non-2xx response or a status other than "1" is ignored without a message, and the
        // lists stay as they were.
        if (response.isSuccessful) {
            if (response.body()!!.status.equals("1")) {
                // Which list receives the data depends only on requestType at the moment the
                // response arrives.
                if (requestType == "location") {
                    locationList = response.body()!!.data!!
                    setLocationData()
                } else if (requestType == "teacher") {
                    teacherList = response.body()!!.data!!
                    setTeacherData()
                }
            }
        }
    }

    private fun setTeacherData() {
        var data = ArrayList<String>()
        // The box is made visible again because teacher data arrives only in teacher mode.
        actvTeachersList.visibility = View.VISIBLE
        // For an empty list the range 0..-1 is empty, so the dropdown ends up with no entries.
        for (i in 0..teacherList.size - 1) {
            data.add(teacherList.get(i).name)
        }

        teacherAdaptor = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1, data)
        actvTeachersList!!.setAdapter(teacherAdaptor)
        teacherAdaptor!!.notifyDataSetChanged()
    }

    private fun setLocationData() {
        var data = ArrayList<String>()
        // Names are copied in server order; the index in this list matches the index in
        // locationList until the user filters.
        for (i in 0..locationList.size - 1) {
            data.add(locationList.get(i).location)
        }
        locationAdaptor = ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1, data)
        actvLocationCode!!.setAdapter(locationAdaptor)
        locationAdaptor!!.notifyDataSetChanged()
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btnSubmit -> {
                // Nothing is sent unless the needed ids were set by dropdown taps.
                if (isValidInput()) {
                    if (from == "superVisor") {
                        // A supervisor signs in with the location id as the user id, and a teacher
                        // with the teacher id.
                        performLogin(locationId, "supervisor");
                    } else if (from == "teacher") {
                        performLogin(teacherId, "teacher");
                    }
                }
            }
        }
    }

    private fun isValidInput(): Boolean {
        // The location is checked first, so a teacher with neither field chosen sees only the
        // location message.
        if (locationId.isEmpty()) {
            Toast.makeText(this@AdminSignIn, getString(R.string.enter_valid_loc_code), Toast.LENGTH_LONG).show()
            return false
        } else if (from == "teacher" && teacherId.isEmpty()) {
            Toast.makeText(this@AdminSignIn, getString(R.string.enter_valid_teacher_name), Toast.LENGTH_LONG).show()
            return false
        }

        return true
    }

    private fun fetchTeacherList() {
        if (NetworkHandler.isNetworkAvailable(this)) {
            mProgressDialog = SpotsDialog(this@AdminSignIn)
            AppProgressDialog.show(mProgressDialog)
            // Set again here, in addition to the item-click handler, so the response is always
            // stored as teachers.
            requestType = "teacher"

            (RetrofitService.retrofit?.getTeacherList(locationId))?.enqueue(this)
        } else {
            Toast.makeText(this, resources.getString(R.string.NetworkError), Toast.LENGTH_LONG).show()
        }
    }

    // Returns "0" when the device id is unavailable or the permission is not yet granted
    fun getDeviceIMEI(): String {
        var deviceId = ""
        val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request code 1; the permission result is not awaited, so this call continues with an
            // empty id.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1)
        } else {
            // manager.deviceId can be null, which is turned into an empty string and then replaced
            // below.
            deviceId = manager.deviceId ?: ""
        }

        if (deviceId.isEmpty()) {
            deviceId = "0"
        }
        return deviceId
    }

    private fun performLogin(userId: String, type: String) {
        // When no network is available, the login request is not sent.
        if (NetworkHandler.isNetworkAvailable(this)) {
            (RetrofitService.retrofit?.doAdminLogin(userId, type, getDeviceIMEI()))
                    ?.also { call ->
                        RetrofitService.getResponseBody(SpotsDialog(this@AdminSignIn), call,
                                object : WebResponse {
                                    override fun onResponseSuccess(result: Response<*>) {
                                        // The body is read as raw JSON; getString throws if a key
                                        // such as "status" or "message" is missing.
                                        val jsonObject = JSONObject((result.body() as ResponseBody).string())
                                        if (jsonObject.getString("status") == ("1")) {
                                            // "superAdmin" is stored as UserType for both roles
                                            // before the branch below.
                                            AppPreference.setStringPreference(this@AdminSignIn, "UserType", "superAdmin")
                                            var userType = jsonObject.getString("user_type")
                                            // The server's user_type picks the home screen, not
                                            // the "from" extra; any other value stores nothing
                                            // more and stays on this screen.
                                            if (userType == ("teacher")) {
                                                AppPreference.setBooleanPreference(this@AdminSignIn, "isLogin", true)
                                                // Teachers are stored under TId and Batch, while
                                                // supervisors store their id under TeacherId.
                                                AppPreference.setStringPreference(this@AdminSignIn, "TId", jsonObject.getString("id"))
                                                AppPreference.setStringPreference(this@AdminSignIn, "Batch", jsonObject.getString("batch"))

                                                val message = jsonObject.getString("message")
                                                showToast(this@AdminSignIn, message)
                                                startActivity(Intent(this@AdminSignIn, GridMainActivity::class.java))
                                                QuendelTransition.overridePendingTransitionEnter(this@AdminSignIn)
                                                // Finishing removes sign-in from the back stack, so
                                                // Back from the home screen does not return here.
                                                finish()
                                            } else if (userType == ("supervisor")) {
                                                AppPreference.setBooleanPreference(this@AdminSignIn, "isLogin", true)
                                                AppPreference.setStringPreference(this@AdminSignIn, "TeacherId", jsonObject.getString("id"))

                                                val message = jsonObject.getString("message")
                                                showToast(this@AdminSignIn, message)
                                                startActivity(Intent(this@AdminSignIn, GridSuperVisorActivity::class.java))
                                                QuendelTransition.overridePendingTransitionEnter(this@AdminSignIn)
                                                finish()
                                            }
                                        } else {
                                            val message = jsonObject.getString("message")
                                            showToast(this@AdminSignIn, message)
                                        }

                                    }

                                    override fun onResponseFailed(error: String) {
                                        // Failures are only logged; the user sees no message.
                                        Log.v("RESPONSE_ERROR", error)
                                    }
                                })
                    }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed so the exit animation applies to the finishing activity.
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
