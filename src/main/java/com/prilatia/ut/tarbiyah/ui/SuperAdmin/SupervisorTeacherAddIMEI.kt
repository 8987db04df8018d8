/*
 * Lets the user pick a location from an autocomplete field, then shows that location's IMEI
 * numbers on a Supervisor tab and its teachers' IMEI entries on a Teacher tab. At start the field
 * holds a single "Select Location" entry, and the location list is then loaded through
 * retrofitClient. Picking a suggestion sets locationId and requests that location's IMEI details.
 * The reply becomes a string list for mSuperVisorFragment and a teacher list for mTeacherFragment,
 * and each list gets a placeholder entry when its data is missing. The tab layout and the view
 * pager are linked both ways, so tapping a tab or swiping changes the page.
 */
package com.prilatia.ut.tarbiyah.ui.SuperAdmin

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.SupervisorTeacherImeiAdaptor
import com.prilatia.ut.tarbiyah.model.GetLocationIMEIDetailResponseModel
import com.prilatia.ut.tarbiyah.ui.Fragment.SupervisorFragment
import com.prilatia.ut.tarbiyah.ui.Fragment.TeacherFragment
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.google.android.material.tabs.TabLayout

import daar.ut.tarbiyah.model.GetLocationTeacherListResponseModel

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.activity_supervisor_teacher_add_imei.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragments do not load their own data here; they receive it through refreshImeiData and
 * refreshData, which are called from getImeiDetail.
 */
class SupervisorTeacherAddIMEI : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Both fragments are assigned in initial before any request is made, so the IMEI response can
     * always write to them.
     */
    lateinit var mSuperVisorFragment: SupervisorFragment
    lateinit var mTeacherFragment: TeacherFragment
    lateinit var mProgressDialog: SpotsDialog

    lateinit var locationAdaptor: ArrayAdapter<String>
    /**
     * This list is replaced as a whole when the location request succeeds and stays empty until
     * then, so any text typed earlier filters to an empty suggestion list.
     */
    var locationList = arrayListOf<GetLocationTeacherListResponseModel.LocationTeacherDetail>()
    /**
     * Every text change clears this id. It is set again only when the clicked suggestion's text
     * equals a location name.
     */
    var locationId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supervisor_teacher_add_imei)
        showHomeBackOnToolbar(toolbars)
        initial()
    }

    /**
     * The placeholder adapter is set before the network request, so the field has something to
     * show while the request runs. The custom tab views come last because getTabAt only returns
     * tabs once setupWithViewPager has created them.
     */
    private fun initial() {
        mProgressDialog = SpotsDialog(this)
        // After a rotation or process death the fragment manager has already restored both tabs,
        // and those are the ones the pager shows.
        mSuperVisorFragment = supportFragmentManager.fragments.filterIsInstance<SupervisorFragment>().firstOrNull() ?: SupervisorFragment(this, this)
        mTeacherFragment = supportFragmentManager.fragments.filterIsInstance<TeacherFragment>().firstOrNull() ?: TeacherFragment(this, this)
        setAutoCompleteData()
        getLocationList()

        var fragmentList = ArrayList<Fragment>()
        fragmentList.add(mSuperVisorFragment)
        fragmentList.add(mTeacherFragment)
        tabLayoutLocation.setOnTabSelectedListener(this)
        tabLayoutLocation.tabGravity = TabLayout.GRAVITY_FILL
        var adaptor = SupervisorTeacherImeiAdaptor(supportFragmentManager, fragmentList)
        viewPagerAddImei.adapter = adaptor
        tabLayoutLocation.setupWithViewPager(viewPagerAddImei)
        createTabIcons()
    }

    private fun getLocationList() {
        // This creates a new dialog that replaces the one built in initial; getImeiDetail reuses
        // whichever instance is left here.
        mProgressDialog = SpotsDialog(this)
        AppProgressDialog.show(mProgressDialog)
        // This throws if the retrofitClient from BaseActivity is null.
        val retrofitClient = retrofitClient!!
        retrofitClient.getLocationList().enqueue(object : Callback<GetLocationTeacherListResponseModel> {
            override fun onFailure(call: Call<GetLocationTeacherListResponseModel>, t: Throwable) {
                AppProgressDialog.hide(mProgressDialog)
            }

            override fun onResponse(call: Call<GetLocationTeacherListResponseModel>, response: Response<GetLocationTeacherListResponseModel>) {
                AppProgressDialog.hide(mProgressDialog)
                if (response.isSuccessful) {
                    // Only status "1" fills the list. Any other status, like a failed call, just
                    // hides the dialog and leaves the "Select Location" adapter in place.
                    if ((response.body()!!).status == "1") {
                        locationList = (response.body()!!).data!!
                        setLocationData()
                    }
                }
            }
        })
    }

    /**
     * Rebuilds the adapter from the location names in response order, which removes the "Select
     * Location" entry.
     */
    private fun setLocationData() {
        var locationTvList = ArrayList<String>()
        for (index in 0 until locationList.size) {
            locationTvList.add(locationList[index].location)
        }
        locationAdaptor = ArrayAdapter(this, android.R.layout.simple_list_item_1, locationTvList)
        actvLocationCode.setAdapter(locationAdaptor)
        locationAdaptor.notifyDataSetChanged()
    }

    private fun setAutoCompleteData() {
        var locationTvList = ArrayList<String>()
        locationTvList.add("Select Location")

        locationAdaptor = ArrayAdapter(this, android.R.layout.simple_list_item_1, locationTvList)
        actvLocationCode.setAdapter(locationAdaptor)
        locationAdaptor.notifyDataSetChanged()

        // beforeTextChanged opens the dropdown on every edit, using the adapter that is current
        // before onTextChanged swaps in the filtered one.
        actvLocationCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                actvLocationCode.showDropDown()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString() != null) {
                    // Any edit discards an earlier selection, so a location has to be chosen from
                    // the suggestions again before getImeiDetail can use a new id.
                    locationId = ""
                    // Case-insensitive filter of the location names by the typed text
                    var searchList = ArrayList<String>()
                    for (index in 0 until locationList.size) {
                        if (locationList[index].location.toLowerCase().contains(s.toString().toLowerCase())) {
                            searchList.add(locationList[index].location)
                        }
                    }
                    // For example, with the locations "North Hall" and "Northeast", typing "nor"
                    // keeps both names and typing "east" keeps only "Northeast".
                    locationAdaptor = ArrayAdapter(this@SupervisorTeacherAddIMEI, android.R.layout.simple_list_item_1, searchList)
                    actvLocationCode.setAdapter(locationAdaptor)
                    locationAdaptor.notifyDataSetChanged()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        actvLocationCode.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(actvLocationCode.windowToken, 0)
                // The match uses the clicked row's visible text rather than position p2, because
                // the adapter holds the filtered list, whose positions differ from those in
                // locationList.
                var selectedLocTv: String = (p1 as TextView).text.toString().trim()
                for (index in 0 until locationList.size) {
                    if (locationList[index].location == selectedLocTv) {
                        locationId = locationList[index].id

                        // The loop does not stop at the first match, so each location with this
                        // exact name starts its own request.
                        getImeiDetail()
                    }
                }
            }
        }
    }

    private fun getImeiDetail() {
        // This reuses the dialog instance left by getLocationList.
        AppProgressDialog.show(mProgressDialog)
        val retrofitClient = retrofitClient!!
        retrofitClient.getImeiById(locationId).enqueue(object : Callback<GetLocationIMEIDetailResponseModel> {
            override fun onFailure(call: Call<GetLocationIMEIDetailResponseModel>, t: Throwable) {
                AppProgressDialog.hide(mProgressDialog)
            }

            override fun onResponse(call: Call<GetLocationIMEIDetailResponseModel>, response: Response<GetLocationIMEIDetailResponseModel>) {
                AppProgressDialog.hide(mProgressDialog)
                // A non-2xx reply has no body; the lists stay as they are, as on a failure.
                if (!response.isSuccessful) return
                var imeiList = arrayListOf<String>()
                // The IMEI field holds a comma-separated list; a placeholder is shown when empty
                if ((response.body()!!).data!!.imei != null) {
                    if ((response.body()!!).data!!.imei!!.isEmpty()) {
                        imeiList.add("No Imei Added.")
                    } else {
                        if ((response.body()!!).data!!.imei!!.contains(",")) {
                            // For example, "A,B" becomes ["A", "B"]. Items are not trimmed, so "A,
                            // B" gives " B" as the second entry.
                            imeiList = ((response.body()!!).data!!.imei!!.split(",")) as ArrayList<String>
                        } else {
                            imeiList.add((response.body()!!).data!!.imei!!)
                        }
                    }
                } else {
                    imeiList.add("No Imei Added.")
                }
                // locationId is read when the response arrives, so it is the value the field holds
                // at that moment.
                mSuperVisorFragment.refreshImeiData(imeiList, locationId)

                var teacherImeiList = arrayListOf<GetLocationIMEIDetailResponseModel.TeacherImeiDetail>()
                // A null or empty teacher list is replaced by a single placeholder entry with an
                // empty id and imei.
                if (!(response.body()!!).data!!.teachers
                                .isNullOrEmpty()) {
                    teacherImeiList = (response.body()!!).data!!.teachers!!
                } else {
                    var noTeacherData = GetLocationIMEIDetailResponseModel.TeacherImeiDetail()
                    noTeacherData.id = ""
                    noTeacherData.imei = ""
                    noTeacherData.name = "There is no Teacher."
                    teacherImeiList.add(noTeacherData)
                }
                mTeacherFragment.refreshData(teacherImeiList)
            }
        })
    }

    /**
     * Index 0 is labelled Supervisor and index 1 Teacher, which matches the order the fragments
     * were added to fragmentList in initial.
     */
    private fun createTabIcons() {
        var tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as TextView
        tabOne.text = "Supervisor"
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.supervisor, 0, 0)
        tabLayoutLocation.getTabAt(0)!!.customView = tabOne
        var tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as TextView
        tabTwo.text = "Teacher"
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.teacher_login, 0, 0)
        tabLayoutLocation.getTabAt(1)!!.customView = tabTwo
    }

    override fun onTabReselected(p0: TabLayout.Tab?) {
    }

    override fun onTabUnselected(p0: TabLayout.Tab?) {
    }

    /**
     * The !! throws if a null tab is passed in.
     */
    override fun onTabSelected(p0: TabLayout.Tab?) {
        viewPagerAddImei.currentItem = (p0!!.position)
    }
}
