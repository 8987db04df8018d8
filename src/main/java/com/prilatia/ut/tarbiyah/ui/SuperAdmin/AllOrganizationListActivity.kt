/*
 * Shows the organizations returned by the server in a RecyclerView and lets the user add, edit or
 * delete one. fetchOrganizationList does the loading, and onResume calls it, so the list is
 * refreshed on first display and again whenever the screen returns from AddOrganisation. The
 * activity is the click listener handed to the row adapter. onClick reads a row index from the
 * clicked view's tag, then either opens AddOrganisation in edit mode or asks before deleting. A
 * successful delete triggers another fetch, which replaces organizationList and builds a new
 * adapter.
 */
package com.prilatia.ut.tarbiyah.ui.SuperAdmin

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.AllOrganizationRvAdaptor
import com.prilatia.ut.tarbiyah.model.CommonResponseModel
import com.prilatia.ut.tarbiyah.model.GetAllOrganizationResponseModel
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.QuendelTransition

import dmax.dialog.SpotsDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllOrganizationListActivity : BaseActivity(), View.OnClickListener {

    var mOrganizationAdaptor: AllOrganizationRvAdaptor? = null
    /**
     * Set only when a fetch returns status "1". Reading it before then throws, so onClick and
     * doDeleteOrganization depend on a successful load having happened.
     */
    lateinit var organizationList: ArrayList<GetAllOrganizationResponseModel.OrganizationData>
    /**
     * Created in inIt during onCreate, which runs before the onResume that starts the first fetch.
     */
    lateinit var mProgressDialog: SpotsDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_organization_list)
        mContext = this

        inIt()
    }

    private fun inIt() {
        mProgressDialog = BaseActivity.getDialog(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
    }

    fun fetchOrganizationList() {
        AppProgressDialog.show(mProgressDialog)
        // retrofitClient is forced non-null. A transport failure shows the throwable's message, or
        // the NetworkError string when that message is null.
        retrofitClient!!
            .getOrganizationList().enqueue(object : Callback<GetAllOrganizationResponseModel> {
                override fun onFailure(
                    call: Call<GetAllOrganizationResponseModel>,
                    t: Throwable
                ) {
                    AppProgressDialog.hide(mProgressDialog)
                    AppAlerts().showAlertMessage(
                        this@AllOrganizationListActivity,
                        getString(R.string.alert_title_sorry),
                        t.message ?: getString(R.string.NetworkError)
                    )
                }

                override fun onResponse(
                    call: Call<GetAllOrganizationResponseModel>,
                    response: Response<GetAllOrganizationResponseModel>
                ) {
                    AppProgressDialog.hide(mProgressDialog)
                    // An HTTP error shows response.message(). A successful response whose status
                    // is not "1" shows the server's message. Only status "1" fills the list.
                    if (response.isSuccessful) {
                        if (response.body()!!.status == "1") {
                            // The body's data must be non-null here.
                            organizationList = response.body()!!.data!!
                            // A fresh adapter and layout manager are set on every fetch, so after
                            // a delete or a return from the edit screen the rows and their tag
                            // positions match the new organizationList.
                            mOrganizationAdaptor = AllOrganizationRvAdaptor(
                                this@AllOrganizationListActivity,
                                this@AllOrganizationListActivity,
                                organizationList,
                                this@AllOrganizationListActivity
                            )
                            findViewById<RecyclerView>(R.id.rvOrganization).layoutManager =
                                LinearLayoutManager(this@AllOrganizationListActivity)
                            findViewById<RecyclerView>(R.id.rvOrganization).adapter = mOrganizationAdaptor
                            mOrganizationAdaptor!!.notifyDataSetChanged()
                        } else {
                            AppAlerts().showAlertMessage(
                                this@AllOrganizationListActivity, getString(R.string.alert_title_sorry),
                                response.body()!!.message
                            )
                        }
                    } else {
                        AppAlerts().showAlertMessage(
                            this@AllOrganizationListActivity, getString(R.string.alert_title_sorry),
                            response.message()
                        )
                    }
                }

            })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgEdit -> {
                // The tag is cast to Int and used as an index into organizationList; for example,
                // tag 2 opens the third organization.
                val clickPosition = view.tag as Int
                val organization = organizationList[clickPosition]
                // The whole organization is passed as the "data" extra with FROM set to "edit".
                // The add path in onOptionsItemSelected sends "Add" and no data.
                startActivity(
                    Intent(mContext, AddOrganisation::class.java)
                        .putExtra("FROM", "edit")
                        .putExtra("data", organization)
                )
                QuendelTransition.overridePendingTransitionEnter(this)
            }
            R.id.imgDelete -> {
                val clickPosition = view.tag as Int
                // Nothing is deleted here; the position is only carried into the confirmation
                // dialog.
                confirmationDeleteOrganization(clickPosition)
            }
        }
    }

    private fun confirmationDeleteOrganization(clickPosition: Int) {
        // The action ignores dialog and which and runs the delete for the captured position
        // whenever AppAlerts invokes it.
        AppAlerts().showAlertWithAction(
            this,
            getString(R.string.alert_title_confirm),
            getString(R.string.confirm_del__organization),
            getString(R.string.positive_btn_yes),
            getString(R.string.negative_btn_no), { dialog, which ->
                doDeleteOrganization(clickPosition)
            }, true
        )
    }

    private fun doDeleteOrganization(clickPosition: Int) {
        // This local SpotsDialog shadows the field, so the delete's spinner is separate from the
        // one fetchOrganizationList shows and hides.
        val mProgressDialog = SpotsDialog(this)
        AppProgressDialog.show(mProgressDialog)

        // The id is looked up when the request is built, so clickPosition must still point at the
        // row that was tapped.
        val organizationId = organizationList[clickPosition].id

        retrofitClient!!
            .deleteOrganization(organizationId)
            .enqueue(object : Callback<CommonResponseModel> {
                override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
                    AppProgressDialog.hide(mProgressDialog)
                    AppAlerts().showAlertMessage(
                        this@AllOrganizationListActivity,
                        getString(R.string.alert_title_sorry),
                        t.message ?: getString(R.string.NetworkError)
                    )
                }

                override fun onResponse(
                    call: Call<CommonResponseModel>,
                    response: Response<CommonResponseModel>
                ) {
                    AppProgressDialog.hide(mProgressDialog)
                    if (response.isSuccessful) {
                        if (response.body()!!.status == "1") {
                            Toast.makeText(
                                this@AllOrganizationListActivity,
                                getString(R.string.organisation_deleted),
                                Toast.LENGTH_LONG
                            ).show()
                            // The list is reloaded from the server instead of removing the row
                            // locally, which also resets the positions stored in row tags.
                            fetchOrganizationList()
                        } else {
                            AppAlerts().showAlertMessage(
                                this@AllOrganizationListActivity, getString(R.string.alert_title_sorry),
                                response.body()!!.message
                            )
                        }
                    } else {
                        AppAlerts().showAlertMessage(
                            this@AllOrganizationListActivity, getString(R.string.alert_title_sorry),
                            response.message()
                        )
                    }
                }

            })


    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_view_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After starting the add screen, control still falls through to super, whose result is
            // returned; other items go straight to super.
            R.id.menu_add -> {
                startActivity(Intent(mContext, AddOrganisation::class.java).putExtra("FROM", "Add"))
                QuendelTransition.overridePendingTransitionEnter(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onCreate and after returning from AddOrganisation, so this one call
        // covers both the first load and the refresh after an add or edit.
        fetchOrganizationList()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after super.onBackPressed so the custom exit animation replaces the default one
        // for the finishing activity.
        QuendelTransition.overridePendingTransitionExit(this)
    }

}
