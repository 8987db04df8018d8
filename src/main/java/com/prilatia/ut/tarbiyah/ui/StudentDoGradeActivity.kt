/*
 * Lets a teacher enter a point value for one student and send it to the server. onCreate reads the
 * student from the intent and the teacher from preferences, then inIt shows the previous total and
 * wires the buttons. Plus and minus change the number in tvCurrentGradeCounter by one, Clear sets
 * it to 0, and Submit sends that text; on status "1" the server message is shown and the screen
 * closes. The star grid, handled by onClick and setRecyclerRatingbar, keeps its own count in
 * sRate, while submitRatings sends only the counter text.
 */
package com.prilatia.ut.tarbiyah.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.RvAdaptorRatingBar
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.activity_student_do_grade.*

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class StudentDoGradeActivity : BaseActivity(), View.OnClickListener {
    private var rvRatingAdaptor: RvAdaptorRatingBar? = null
    /**
     * One-based number of lit stars, set from the tapped star's zero-based tag.
     */
    private var sRate: Int? = null
    /**
     * One drawable id per star position; onClick rewrites entries and the adapter redraws them.
     */
    var starImages: ArrayList<Int>? = ArrayList()
    var unLikeImage = R.drawable.icf_star_gray
    var likeImage = R.drawable.icf_star_blue
    /**
     * Zero-based position of the last tapped star.
     */
    private var cClickCount = 0
    private var teacherId: String = ""
    private var studentId: String = ""
    override fun onClick(v: View) {
        // The tag must be an Int position. Tapping tag 3 among 51 stars lights indices 0 to 3,
        // greys 4 to 50, and sets sRate to 4.
        cClickCount = v.tag as Int
        val size = starImages!!.size
        for (i in 0 until size) {
            if (cClickCount < i) {
                starImages!![i] = unLikeImage
            } else {
                starImages!![i] = likeImage
            }
            // Every position is refreshed on each tap, since any star may change colour.
            rvRatingAdaptor!!.notifyItemChanged(i)
        }
        sRate = cClickCount + 1
        Toast.makeText(this, sRate.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_do_grade)
        val toolbar = findViewById<Toolbar>(R.id.toolbarStudentDoGrade)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.grade_your_student)
        // The "student_id" extra is required; if it is missing, !! throws when the screen opens.
        studentId = intent.getStringExtra("student_id")!!
        // Sent together with studentId on every submission.
        teacherId = AppPreference.getStringPreference(mContext, "TeacherId")
        Log.e("dev_id", studentId + "  " + teacherId)
        inIt()
    }

    private fun inIt() {
        // If "currentGrading" is absent, string concatenation shows the word null.
        val text = "Total Points :- " + intent.getStringExtra("currentGrading")
        tvPreviousGrade.text = text
        setClickListeners()
    }

    private fun setClickListeners() {
        imgIncreaseGrade.setOnClickListener {
            // The counter is parsed from its own text each time and has no bounds, e.g. minus at 0
            // gives -1; text that is not an integer throws NumberFormatException.
            val i = tvCurrentGradeCounter.text.toString().toInt() + 1
            tvCurrentGradeCounter.text = i.toString()
        }
        imgDecreaseGrade.setOnClickListener {
            val i = tvCurrentGradeCounter.text.toString().toInt() - 1
            tvCurrentGradeCounter.text = i.toString()
        }

        btnClear.setOnClickListener {
            tvCurrentGradeCounter.text = "0"
        }

        btnSubmit.setOnClickListener {
            submitRatings()
        }
    }

    private fun setRecyclerRatingbar() {
        // 0..50 is inclusive, so 51 grey stars are added, shown six per row in nine rows.
        for (i in 0..50) {
            starImages!!.add(R.drawable.icf_star_gray)
        }
        rvRatingBar.layoutManager = GridLayoutManager(this, 6)
        rvRatingAdaptor = RvAdaptorRatingBar(this, this, starImages, this)
        rvRatingBar.adapter = rvRatingAdaptor
    }


    /* Submit student rating */
    private fun submitRatings() {
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            // The trimmed counter text is sent as the grade string without further checks.
            val sGrade = tvCurrentGradeCounter.text.toString().trim()

            retrofitClient?.let { client ->
                client.submitStudentRatings(studentId, sGrade, teacherId)?.let {
                    RetrofitService.getResponseBody(SpotsDialog(mContext),
                        it, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val body = result.body() as ResponseBody
                                val jsonObject = JSONObject(body.string())
                                // On status "1" the message is shown and the screen closes;
                                // otherwise the message is shown and the user can resubmit.
                                if (jsonObject.getString("status") == "1") {
                                    showToast(mContext, jsonObject.getString("message"))
                                    onBackPressed()
                                } else showToast(mContext, jsonObject.getString("message"))
                            }

                            override fun onResponseFailed(error: String) {
                                Log.v("RESPONSE_ERROR", error)
                                showToast(mContext, error)
                            }
                        })
                }

            }


        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the exit animation applies to this closing screen.
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
