/*
 * Shows the teacher's holidays in a list loaded from the server, and a menu entry opens
 * CreateHolidayActivity. The list is requested in onCreate and in onResume, so coming back from
 * the create screen loads it again. A reply with status "1" and non-empty data builds a new
 * adapter over that data and attaches it to the RecyclerView with a linear layout. A reply with
 * any other status shows the server message.
 */
package com.prilatia.ut.tarbiyah.ui.holiday

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.HolidayListAdapter
import com.prilatia.ut.tarbiyah.model.holiday.AllHolidayModel
import com.prilatia.ut.tarbiyah.model.holiday.Holiday
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse

import retrofit2.Response

class MarkHolidaysActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the last non-empty list the server returned; it stays null until the first such reply.
     */
    private var holidayList: ArrayList<Holiday>? = null
    /**
     * Each successful fetch replaces this adapter instead of updating the old one.
     */
    private var holidayListAdapter: HolidayListAdapter? = null

    override fun onResume() {
        super.onResume()
        fetchHoliday()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_holiday)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        super.showHomeBackOnToolbar(toolbar)
        fetchHoliday()
    }

    override fun onClick(view: View) {

    }

    private fun fetchHoliday() {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val apiClient = retrofitClient
            apiClient?.let {

                // The teacher id from preferences selects whose holidays are requested.
                val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")

                val call =  apiClient.getAllHolidays(teacherId)
                call?.let {
                    RetrofitService.getHolidayList(getDialog(mContext), call, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val resultResponse = result.body() as AllHolidayModel
                            if (resultResponse.status == "1") {
                                // When data is empty, the old list stays on screen and no message
                                // is shown.
                                if (resultResponse.data.size > 0) {
                                    holidayList = resultResponse.data as ArrayList<Holiday>
                                    // The activity itself is passed to the adapter as its click
                                    // listener.
                                    holidayListAdapter = HolidayListAdapter(mContext, holidayList, this@MarkHolidaysActivity)
                                    val layoutManager = LinearLayoutManager(applicationContext)

                                    findViewById<RecyclerView>(R.id.rvHoliday).layoutManager = layoutManager
                                    findViewById<RecyclerView>(R.id.rvHoliday).adapter = holidayListAdapter
                                    holidayListAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                showToast(mContext, resultResponse.message)
                            }

                        }

                        override fun onResponseFailed(error: String) {
                            // Failures are only logged, and the list stays as it was.
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }

            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_view_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the add item is handled here. Every item, this one included, is then passed on to
        // the superclass.
        if (item.itemId == R.id.menu_add) {
            startActivity(Intent(mContext, CreateHolidayActivity::class.java))
            // The helper is called right after the create screen is started.
            QuendelTransition.overridePendingTransitionEnter(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The helper is called only after the default back handling has run, the same as in
        // CreateHolidayActivity.
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
