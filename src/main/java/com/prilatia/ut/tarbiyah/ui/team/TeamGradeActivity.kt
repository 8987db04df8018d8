/*
 * Lets the user set a star grade for a team and submit it to the server. Team name, batch name,
 * team id, the TEACHER_ID value and an existing grade come from intent extras in onCreate, before
 * initViews seeds the rating bar with that grade. The rating bar, the no-rate button and the
 * initial parse all write ratingCount, which submitRatings sends with teamId and tId. A reply with
 * status "1" closes the screen with the custom exit transition.
 */
package com.prilatia.ut.tarbiyah.ui.team

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.prilatia.ut.tarbiyah.utils.RatingBar
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class TeamGradeActivity : BaseActivity() {
    /**
     * Holds the grade that submitRatings sends, so every path that changes the stars must also
     * update this field.
     */
    private var ratingCount: Int = 0
    private var teamName: String = ""
    private var batchName: String = ""
    private var teamId: String = ""
    private var tId: String = ""
    private var gradePoint: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_grade)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)

        // Missing extras become empty strings rather than null.
        teamName = intent.extras?.getString("TEAM_NAME") ?: ""
        batchName = intent.extras?.getString("BATCH_NAME") ?: ""
        teamId = intent.extras?.getString("TEAM_ID") ?: ""
        tId = intent.extras?.getString("TEACHER_ID") ?: ""
        gradePoint = intent.extras?.getString("RATING_COUNT") ?: ""
        title = teamName

        initViews()
    }

    private fun initViews() {
        try {
            // For example, "3" gives three stars, while "", "3.5" or any other non-integer throws,
            // is caught, and leaves ratingCount at 0.
            ratingCount = Integer.parseInt(gradePoint)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<RatingBar>(R.id.ratingBar).setStar(ratingCount.toFloat())
        // The selection label stays hidden until the user first changes the bar.
        findViewById<RatingBar>(R.id.ratingBar).setOnRatingChangeListener { selectedCount ->
            ratingCount = selectedCount
            findViewById<TextView>(R.id.tvGradePoint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvGradePoint).text = "You have selected $ratingCount Stars"
        }

        findViewById<Button>(R.id.btnDialogNoRate).setOnClickListener {
            // Clears the grade: no stars, and the selection label hidden.
            ratingCount = 0
            findViewById<RatingBar>(R.id.ratingBar).setStar(0.0f)
            findViewById<TextView>(R.id.tvGradePoint).visibility = View.GONE
        }

        findViewById<Button>(R.id.btnDialogCancel).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btnDialogCreate).setOnClickListener {
            submitRatings()
        }
    }

    private fun submitRatings() {
        // With no network, or when retrofitClient or its call is null, the tap does nothing and
        // shows no message.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val call: Call<ResponseBody>? = retrofitClient?.submitTeamRatings(
                teamId, ratingCount.toString(), tId
            )
            if (call != null) {
                RetrofitService.getResponseBody(
                    SpotsDialog(mContext),
                    call,
                    object : WebResponse {
                        override fun onResponseSuccess(result: Response<*>) {
                            val response: ResponseBody = result.body() as ResponseBody
                            val jsonObject = JSONObject(response.string())
                            // The reply body must be JSON with "status" and "message". Only "1"
                            // closes the screen; any other status shows the message and keeps the
                            // screen open, so the user can submit again.
                            if (jsonObject.getString("status") == "1") {
                                showToast(mContext, jsonObject.getString("message"))
                                onBackPressed()
                            } else {
                                showToast(mContext, jsonObject.getString("message"))
                            }
                        }

                        override fun onResponseFailed(error: String) {
                            // A failed request is only logged, and the screen stays as it was.
                            Log.v("RESPONSE_ERROR", error)
                        }
                    })
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super, so the exit animation applies to the finish that super starts.
        QuendelTransition.overridePendingTransitionExit(this)
    }
}
