/*
 * Lists a supervisor's teachers, opens the add or edit screen, and deletes a teacher after the
 * user confirms. Every onResume reloads the list from the server, so coming back from the add or
 * edit screen refreshes it. Row buttons call back into onClick, which reads the row position from
 * the view's tag and indexes teacherList. A successful delete removes that entry locally and
 * redraws the list without reloading it.
 */
package com.prilatia.ut.tarbiyah.ui.supervisor.teacher

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.supervisor.TeacherListAdapter
import com.prilatia.ut.tarbiyah.model.supervisor.teacher.AllTeacherModel
import com.prilatia.ut.tarbiyah.model.supervisor.teacher.TeacherDatum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse
import dmax.dialog.SpotsDialog
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class TeacherActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until a load returns status "1" with at least one teacher; onClick and
     * doDeleteTeacher dereference it and teacherList with !!.
     */
    private var teacherListAdapter: TeacherListAdapter? = null
    private var teacherList: ArrayList<TeacherDatum>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher)
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
    }

    private fun fetchAllTeacher(){
        // The supervisor id is read under the preference key "TeacherId", the same key the delete
        // request uses.
        val supervisorId = AppPreference.getStringPreference(mContext, "TeacherId")
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            // With no retrofitClient the method returns without making a request or showing any
            // message.
            val call = retrofitClient?.allTeacher(supervisorId) ?: return
            RetrofitService.allTeacherList(getDialog(mContext), call, object : WebResponse {
                override fun onResponseSuccess(result: Response<*>) {
                    val allTeacherModel = result.body() as AllTeacherModel
                    when (allTeacherModel.status) {
                        "1" -> {

                            // An empty result leaves the previous list and adapter in place, so
                            // rows from an earlier load stay on screen.
                            if (allTeacherModel.data.size > 0) {
                                teacherList = allTeacherModel.data as ArrayList<TeacherDatum>?
                                teacherListAdapter = TeacherListAdapter(mContext, teacherList, this@TeacherActivity)
                                val mLayoutManager =LinearLayoutManager(applicationContext)
                                findViewById<RecyclerView>(R.id.rvTeacher).layoutManager = mLayoutManager
                                findViewById<RecyclerView>(R.id.rvTeacher).adapter = teacherListAdapter
                                teacherListAdapter?.notifyDataSetChanged()
                            }
                        }
                        else -> {
                            // Any status other than "1" shows the server's message and leaves the
                            // current list unchanged.
                            showToast(mContext, allTeacherModel.message)
                        }
                    }
                }

                override fun onResponseFailed(error: String) {
                    Log.v("RESPONSE_ERROR", error)
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_view_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection

        when {
            // Only the add item is handled here; every item, this one included, still passes to
            // the superclass.
            item.itemId == R.id.menu_add -> {
                val addTeacher =
                    Intent(mContext, AddTeacherActivity::class.java).putExtra("FROM", "Add")
                startActivity(addTeacher)
                QuendelTransition.overridePendingTransitionEnter(this)
            }

        }

        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        // The adapter must tag each clicked view with its Int row position; a null view or a
        // non-Int tag throws here.
        val pos: Int = v?.tag as Int
        when (v.id) {
            R.id.imgEdit -> {
                val addTeacher =
                    Intent(mContext, AddTeacherActivity::class.java).putExtra("FROM", "Edit")

                // The edit screen receives the selected teacher under "TEACHER_DATA" and the mode
                // "Edit" under "FROM".
                startActivity(addTeacher.putExtra("TEACHER_DATA",teacherList!![pos] ))
                QuendelTransition.overridePendingTransitionEnter(this)
            }

            R.id.imgDelete -> {
                val title = getString(R.string.alert_title_del_teacher)
                val msg = getString(R.string.confirm_del_teacher, teacherList!![pos].name)
                val positiveOp = getString(R.string.positive_btn_yes)
                val negativeOp = getString(R.string.negative_btn_no)
                showAlertWithAction(mContext,
                    title,
                    msg,
                    true,
                    positiveOp,
                    negativeOp,
                    { _, _ ->
                        val id = teacherList!![pos].id
                        // This runs only when the user taps the positive button; the negative
                        // button has no action.
                        val supervisorId =
                            AppPreference.getStringPreference(mContext, "TeacherId")
                        this.doDeleteTeacher(pos, id, supervisorId)
                    },
                    null
                )
            }
        }
    }

    private fun doDeleteTeacher(position: Int, id: String, supervisorId: String) {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val call = retrofitClient?.deleteTeacher(supervisorId, id) ?: return
            // Builds its own progress dialog instead of calling getDialog as the list load does.
            RetrofitService.getResponseBody(SpotsDialog(mContext), call, object : WebResponse {
                override fun onResponseSuccess(result: Response<*>) {
                    val resp = result.body() as ResponseBody
                    // The body is read as raw JSON text, and status and message come from its
                    // keys; getString throws if either key is missing.
                    val json = resp.string()
                    val jsonObject = JSONObject(json)
                    when (jsonObject.getString("status")) {
                        "1" -> {
                            showToast(mContext, jsonObject.getString("message"))
                            // Removes the item at the position captured at click time. For
                            // example, position 2 in a five-item list removes the third teacher
                            // and leaves four. If a reload replaced the list before the response
                            // arrived, that index may point to a different teacher.
                            teacherList!!.remove(teacherList!![position])
                            teacherListAdapter!!.notifyDataSetChanged()
                        }
                        else -> {
                            showToast(mContext, jsonObject.getString("message"))
                        }
                    }
                }

                override fun onResponseFailed(error: String) {
                    Log.v("RESPONSE_ERROR", error)
                }
            })
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the exit animation after the activity begins finishing.
        QuendelTransition.overridePendingTransitionExit(this)

    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate makes the list refresh each time the screen returns
        // to the foreground.
        fetchAllTeacher()
    }
}
