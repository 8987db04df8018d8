/*
 * Shows a form that either creates a new organisation or edits an existing one, chosen by the
 * "FROM" intent extra ("Add" or "edit"). In edit mode inIt first fills the fields from the passed
 * OrganizationData and then wires the listeners. On submit the fields are copied into the String
 * properties, validated, and sent as a form map through retrofitClient. The activity is itself the
 * Retrofit callback, so onResponse and onFailure hide the mProgressDialog that the request method
 * created. A status of "1" shows a success alert whose OK button leaves the screen.
 */
package com.prilatia.ut.tarbiyah.ui.SuperAdmin

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.model.CommonResponseModel
import com.prilatia.ut.tarbiyah.model.GetAllOrganizationResponseModel
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import dmax.dialog.SpotsDialog
import kotlinx.android.synthetic.main.activity_add_organisation.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddOrganisation : BaseActivity(),Callback<CommonResponseModel> {
    /**
     * Assigned only when a request starts, in addOrganization or editOrganization; the callbacks
     * hide it, so they rely on a request having created it first.
     */
    private lateinit var mProgressDialog: SpotsDialog
    /**
     * Holds "Add" or "edit"; any other value passes validation and the network check but starts no
     * request.
     */
    var from: String = ""

    /**
     * Set only by setEditData, so it stays empty in add mode and is sent only by editOrganization.
     */
    private var organizationId: String = "";
    var organizationName: String = "";
    var organizationAddress: String = "";
    var organizationLocationCode: String = "";
    var organizationEmail: String = "";
    var organizationContact: String = "";
    var organizationUserName: String = "";
    var organizationPassword: String = "";

    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    var isPasswordVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_organisation)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)

        inIt()

    }

    private fun inIt() {
        // The !! throws if the activity is launched without a "FROM" extra.
        from = intent.getStringExtra("FROM")!!

        if (from == "edit") {
            // The cast throws if "data" is missing or holds a different type.
            val data = intent.getSerializableExtra("data") as GetAllOrganizationResponseModel.OrganizationData
            setEditData(data)
        }
        // Listeners are attached after setEditData, so filling edtLocationCode there does not fire
        // the watcher and the stored user name is kept.
        setClickListeners()
    }

    private fun setClickListeners() {
        imgShowPassword.setOnClickListener {
            showHidePassword()
        }

        // getUserInput must run first because isValidInput reads the properties, not the views.
        btnSubmit.setOnClickListener {
            getUserInput()
            // Without braces, the else below pairs with the network check, so the network toast
            // shows only for valid input.
            if (isValidInput())
                if (NetworkHandler.isNetworkAvailable(this)) {
                    if (from == "Add") {
                        addOrganization()
                    } else if (from == "edit") {
                        editOrganization()
                    }
                } else
                    Toast.makeText(this, resources.getString(R.string.NetworkError), Toast.LENGTH_LONG).show()
        }

        // The user name is derived from the location code
        edtLocationCode.addTextChangedListener(object : TextWatcher {
            // Rebuilds the user name on every change. For example, typing "ab12" sets it to
            // "AB12SP", and any later edit to the location code overwrites a user name typed by
            // hand.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    edtUserName.setText("${s.toString().toUpperCase()}SP")
                } else
                    edtUserName.setText("")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    /**
     * Sends the same fields as addOrganization plus "id"; the user name is not part of either map.
     */
    private fun editOrganization() {
        mProgressDialog = SpotsDialog(this)
        AppProgressDialog.show(mProgressDialog)

        val requestParams = HashMap<String, String>()
        requestParams["id"] = organizationId
        requestParams["org_name"] = organizationName
        requestParams["org_address"] = organizationAddress
        requestParams["email"] = organizationEmail
        requestParams["contact"] = organizationContact
        requestParams["location"] = organizationLocationCode
        requestParams["password"] = organizationPassword

        retrofitClient!!.updatingOrganization(requestParams).enqueue(this)
    }

    private fun addOrganization() {
        mProgressDialog = SpotsDialog(this)
        AppProgressDialog.show(mProgressDialog)

        val requestParams = HashMap<String, String>()
        requestParams["org_name"] = organizationName
        requestParams["org_address"] = organizationAddress
        requestParams["email"] = organizationEmail
        requestParams["contact"] = organizationContact
        requestParams["location"] = organizationLocationCode
        requestParams["password"] = organizationPassword

        retrofitClient!!.addOrganization(requestParams).enqueue(this)
    }

    /**
     * Checks run in order and only the first failing one shows its toast. The combined message
     * needs all six fields empty; email is never checked. Contact needs at least 10 characters
     * after trimming, so "98765" fails.
     */
    private fun isValidInput(): Boolean {
        if (organizationName.isEmpty() && organizationAddress.isEmpty() && organizationLocationCode.isEmpty() && organizationContact.isEmpty() && organizationUserName.isEmpty() && organizationPassword.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.allFieldError), Toast.LENGTH_LONG).show()
            return false
        } else if (organizationName.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.organizationNameError), Toast.LENGTH_LONG).show()
            return false
        } else if (organizationAddress.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.organizationAddressError), Toast.LENGTH_LONG).show()
            return false
        } else if (organizationLocationCode.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.organizationLocationCodeError), Toast.LENGTH_LONG).show()
            return false
        } else if (organizationContact.isEmpty() || organizationContact.length < 10) {
            Toast.makeText(this, resources.getString(R.string.organizationContactError), Toast.LENGTH_LONG).show()
            return false
        } else if (organizationUserName.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.organizationUserNameError), Toast.LENGTH_LONG).show()
            return false
        } else if (organizationPassword.isEmpty()) {
            Toast.makeText(this, resources.getString(R.string.organizationPasswordError), Toast.LENGTH_LONG).show()
            return false
        } else {
            return true
        }
    }

    /**
     * Trimming makes a field that holds only spaces count as empty in validation and sends it
     * without outer spaces.
     */
    private fun getUserInput() {
        organizationName = edtOrganisationName.text.toString().trim()
        organizationAddress = edtOrganisationAddress.text.toString().trim()
        organizationLocationCode = edtLocationCode.text.toString().trim()
        organizationEmail = edtEmail.text.toString().trim()
        organizationContact = edtContactNo.text.toString().trim()
        organizationUserName = edtUserName.text.toString().trim()
        organizationPassword = edtPassword.text.toString().trim()
    }

    /**
     * Fills the views from the passed record and keeps its id for the update request.
     */
    private fun setEditData(data: GetAllOrganizationResponseModel.OrganizationData) {

        organizationId = data.id
        edtOrganisationName.setText(data.org_name)
        edtOrganisationAddress.setText(data.org_address)
        edtLocationCode.setText(data.location)
        edtEmail.setText(data.email)
        edtContactNo.setText(data.contact)
        edtUserName.setText(data.username)
        edtPassword.setText(data.password)
    }

    /**
     * Covers cases where no HTTP response arrived, and shows the throwable's message.
     */
    override fun onFailure(call: Call<CommonResponseModel>, t: Throwable) {
        AppProgressDialog.hide(mProgressDialog)
        AppAlerts().showAlertMessage(this, getString(R.string.alert_title_sorry), t.message!!)
    }

    /**
     * Three outcomes: a 2xx with status "1" shows the success alert. A 2xx with any other status
     * shows the server's message. A non-2xx response shows the HTTP status message.
     */
    override fun onResponse(call: Call<CommonResponseModel>, response: Response<CommonResponseModel>) {
        AppProgressDialog.hide(mProgressDialog)
        if (response.isSuccessful) {
            if (response.body()!!.status == "1") {
                goBackToPreviousActivity(response.body()!!.message)
            } else {
                AppAlerts().showAlertMessage(this, getString(R.string.alert_title_sorry), response.body()!!.message)
            }
        } else {
            AppAlerts().showAlertMessage(this, getString(R.string.alert_title_sorry), response.message())
        }
    }

    /**
     * The OK button calls onBackPressed, so leaving after success uses the same exit animation as
     * a normal back press.
     */
    private fun goBackToPreviousActivity(message: String) {
        AppAlerts().showAlertWithAction(this, getString(R.string.alert_title_success), message, getString(R.string.positive_btn_ok), "", DialogInterface.OnClickListener { _, _ ->
            this.onBackPressed()
        }, false)
    }

    /**
     * Every back navigation, including the one after a successful save, plays QuendelTransition's
     * exit animation after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }

    /**
     * A null transformation method shows the password as plain text, and
     * PasswordTransformationMethod masks it again. The eye icon swaps to match the new state.
     */
    private fun showHidePassword() {
        if (!isPasswordVisible) {
            edtPassword.transformationMethod = null
            isPasswordVisible = true
            imgShowPassword.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icf_eye_clicked))
        } else {
            edtPassword.transformationMethod = PasswordTransformationMethod()
            isPasswordVisible = false
            imgShowPassword.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icf_eye))
        }
    }


}
