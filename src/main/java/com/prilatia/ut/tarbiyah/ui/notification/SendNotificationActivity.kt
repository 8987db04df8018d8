/*
 * Loads the teacher's students from the server into a selectable RecyclerView and forwards the
 * chosen ids to SendSmsActivity. onCreate calls fetchAllStudent, which builds SelectStudentAdapter
 * with studentList and this activity as its callback. The search field filters the adapter on
 * every keystroke. The select-all menu item toggles isAllChecked, and updateChecked then marks
 * each student in studentList to match; itemCheckedStatus clears that tick again when the adapter
 * reports true. The done item joins the selected ids with commas and starts SendSmsActivity with
 * them in the STUDENT_IDS extra.
 */
package com.prilatia.ut.tarbiyah.ui.notification

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.SelectStudentAdapter
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.ui.interfaces.NotifyItemUnchecked
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse
import retrofit2.Response

class SendNotificationActivity : BaseActivity(), View.OnClickListener, NotifyItemUnchecked {
    /**
     * Null until a fetch succeeds with at least one student, so updateChecked does nothing before
     * then.
     */
    private var studentList: ArrayList<Datum>? = null
    private var searchView : SearchView? = null
    /**
     * Set together with studentList, so it is non-null whenever studentList is; search and the
     * done item reach it only through safe calls.
     */
    private var studentListAdapter : SelectStudentAdapter? = null
    /**
     * Written only in onOptionsItemSelected, so it stays null until the first menu tap and
     * itemCheckedStatus ignores calls before that.
     */
    private var menuItem: MenuItem? = null
    /**
     * Mirrors the select-all tick; updateChecked copies it into every student's isSelected.
     */
    private var isAllChecked : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.notification)
        fetchAllStudent()
    }


    private fun fetchAllStudent(){
        // Without a network nothing is requested and no message is shown, so the list stays empty.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val retrofitClient = retrofitClient
            retrofitClient?.let {
                // The teacher id stored under "TeacherId" decides which students the server
                // returns.
                val teacherId = AppPreference.getStringPreference(mContext, "TeacherId")
                val getAllStudent = it.allStudentByTeacher(teacherId)
                getAllStudent?.let {
                    RetrofitService.getAllStudent(getDialog(mContext),
                            getAllStudent, object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            // The body is cast to the model, and data!! throws if the body is
                            // null.
                            val data: AllStudentModel? = result.body() as AllStudentModel?
                            if (data!!.status == "1") {
                                // A status of "1" with an empty list leaves both the list and the
                                // adapter null, so the screen shows nothing.
                                if (data.data.size > 0) {
                                    studentList = data.data as ArrayList<Datum>?
                                    studentListAdapter = SelectStudentAdapter(mContext, studentList, this@SendNotificationActivity, this@SendNotificationActivity)
                                    val layoutManager = LinearLayoutManager(applicationContext)
                                    // The layout manager is attached before the adapter so the
                                    // rows can be laid out as soon as the adapter is set.
                                    findViewById<RecyclerView>(R.id.rvSelectStudent).layoutManager = layoutManager
                                    findViewById<RecyclerView>(R.id.rvSelectStudent).adapter = studentListAdapter
                                    studentListAdapter?.notifyDataSetChanged()
                                }
                            }else{
                                // Any status other than "1" shows the server's message instead of
                                // a list.
                                showToast(mContext, data.message)
                            }
                        }
                        override fun onResponseFailed(error: String) {
                            // Failures are only logged; the user sees an empty list.
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_notification, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // This local val shadows the menuItem field, which is left unchanged here.
        val menuItem = menu.findItem(R.id.action_search)
        searchView = menuItem.actionView as SearchView
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Int.MAX_VALUE lets the expanded search field fill the whole toolbar width.
        searchView!!.maxWidth = Int.MAX_VALUE
        search(searchView!!)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Holds the last item tapped, which may be action_done. itemCheckedStatus therefore checks
        // the item id before unticking it.
        menuItem = item
        val id: Int = item.itemId

        // The item's tick and isAllChecked flip together: an unticked item becomes ticked,
        // isAllChecked becomes true, and updateChecked then selects every student.
        if (id == R.id.actionSelectAll) {
            if (item.isChecked) {
                item.setChecked(false)
                isAllChecked = false
            } else {
                item.setChecked(true)
                isAllChecked = true
            }

            updateChecked()
        }
        if (id == R.id.action_done) {
            val studentIds: String = allSelectedStudentId()
            // An empty string means no student is selected, so a toast is shown and no screen
            // opens.
            if (studentIds.isNotEmpty()) {
                // SendSmsActivity reads its ids from the same "STUDENT_IDS" key.
                startActivity(Intent(mContext, SendSmsActivity::class.java).putExtra("STUDENT_IDS", studentIds))
                QuendelTransition.overridePendingTransitionEnter(this)
            }else{
                showToast(mContext, getString(R.string.no_student_selected))
            }
        }
        return super.onOptionsItemSelected(item)
    }


    private fun search(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView itself; filtering already
            // runs in onQueryTextChange.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Before the list loads the adapter is null, so typing filters nothing.
                studentListAdapter?.filter?.filter(query)
                return true
            }
        })
    }


    // Comma-separated ids of the selected students
    private fun allSelectedStudentId(): String{
        // With no adapter yet this is an empty list, and the method returns "".
        val selectedStudentArray = studentListAdapter?.selectedStudentList() ?: ArrayList()
        var id = ""
        var index = 0
        for (i in selectedStudentArray.indices){
            val student = selectedStudentArray[i]
            if (student.isSelected) {
                // index counts only selected students, so the first match gets no leading comma
                // even after unselected entries. With ids 4 and 9 selected, id goes "4" and then
                // "4,9".
                id = if (index == 0){
                    student.id
                } else {
                    "$id,${student.id}"
                }
                index += 1
            }
        }
        return id
    }


    /**
     * Acts only on true and only when the last tapped item is ticked; isAllChecked is cleared even
     * when that item is not select-all. The student selections themselves are left as they are.
     */
    override fun itemCheckedStatus(itemStatus: Boolean) {
        if (itemStatus){
            if (menuItem != null) {
                if (menuItem!!.isChecked) {
                    if (menuItem != null){
                        if (menuItem!!.itemId == R.id.actionSelectAll){
                            menuItem!!.setChecked(false)
                        }
                    }
                    isAllChecked = false
                }
            }
        }
    }

    /**
     * Sets every student's isSelected to isAllChecked, then redraws the list; nothing happens
     * while studentList is null or empty.
     */
    private fun updateChecked() {
        if (studentList != null){
            if (studentList!!.size > 0){
                val lastIndex = studentList!!.size - 1
                if (isAllChecked) {
                    for (i in studentList!!.indices) {
                        studentList!![i].isSelected = true
                        if (i == lastIndex) {
                            break
                        }
                    }
                } else {
                    if (!isAllChecked) {
                        for (i in studentList!!.indices) {
                            studentList!![i].isSelected = false
                            if (i == lastIndex) {
                                break
                            }
                        }
                    }
                }
                // The adapter is notified after every flag has changed so that all checkboxes
                // redraw at once.
                studentListAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The exit animation is set right after super finishes the activity.
        QuendelTransition.overridePendingTransitionExit(this)
    }

    override fun onClick(v: View?) {
    }
}
