/*
 * A dialog that loads languages from the server into a spinner and, on submit, passes the chosen
 * language's name to a listener and then closes. onViewCreated binds the views and calls
 * initialize. initialize sets the Retrofit client, starts the load and wires the submit button.
 * The reply goes through RetrofitService.getResponseBody to a WebResponse callback. That callback
 * parses the JSON, fills languages and builds the spinner. selectedLanguage is shared between the
 * spinner listener, which writes it, and the submit button, which reads it.
 */
package com.prilatia.ut.tarbiyah.ui.dialogs

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner

import androidx.fragment.app.DialogFragment

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.model.Language
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallalix.retrofits.RetrofitApiClient
import com.vallalix.retrofits.WebResponse

import dmax.dialog.SpotsDialog

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class AskLanguageDialogFragment : DialogFragment() {

    private lateinit var spnLanguage: Spinner
    private lateinit var btnSubmit: Button

    /**
     * The spinner adapter wraps this same list, so spinner positions index straight into it.
     */
    private var languages: ArrayList<Language> = arrayListOf()
    /**
     * Holds its initial value until the spinner reports a selection, and submit sends whatever it
     * holds at that moment.
     */
    private var selectedLanguage: String = ""

    /**
     * May stay null, in which case submit only dismisses the dialog.
     */
    var askLanguageSubmitListener: AskLanguageSubmitListener? = null
    var retrofitClient: RetrofitApiClient? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_ask_language, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnSubmit = view.findViewById(R.id.btnSubmit)
        spnLanguage = view.findViewById(R.id.spnLanguage)

        initialize()
    }

    private fun initialize() {
        // Overwrites any client assigned to the public property before the view was created.
        retrofitClient = RetrofitService.retrofit

        getLanguagesAndSetupSpinner()

        // Submit does not wait for the load or for a selection to finish.
        btnSubmit.setOnClickListener {
            askLanguageSubmitListener?.onSubmit(selectedLanguage)
            dismiss()
        }
    }

    private fun initSpinnerLanguages() {
        // ArrayAdapter shows each Language by its toString. activity!! requires the fragment to be
        // attached.
        spnLanguage.adapter = ArrayAdapter<Language>(activity!!, R.layout.spinner_item_new, languages)
        spnLanguage.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stores only the name, which is what the listener later receives.
                selectedLanguage = languages[position].name
            }
        }
    }

    private fun getLanguagesAndSetupSpinner() {

        val mProgressDialog = SpotsDialog(requireActivity())
        AppProgressDialog.show(mProgressDialog)

        // Nothing is requested if the client or the call is null. This dialog is hidden once the
        // call exists, and getResponseBody is handed a separate one.
        retrofitClient?.let {
            it.getLanguages()?.let {
                AppProgressDialog.hide(mProgressDialog)

                handleLanguagesResponse(it)
            }
        }
    }

    /**
     * Expects a JSON object whose "status" is "1" and whose "data" array Gson maps to Language
     * objects. Any other status shows "message". body.string() reads the body once. JSONObject
     * throws on text that is not valid JSON.
     */
    private fun handleLanguagesResponse(it: Call<ResponseBody>) {
        RetrofitService.getResponseBody(SpotsDialog(requireActivity()), it, object : WebResponse{
            override fun onResponseSuccess(result: Response<*>) {
                // The dialog may have been closed before the reply came.
                activity ?: return
                val body = result.body() as ResponseBody
                val jsonObject = JSONObject(body.string())
                if(jsonObject.getString("status") == "1"){
                    val jsonArray = jsonObject.getJSONArray("data")
                    val languageList = Gson().fromJson<ArrayList<Language>>(jsonArray.toString(), object : TypeToken<ArrayList<Language>>(){}.type)
                    // Appends to the existing list, so a second successful load would list each
                    // language twice.
                    languages.addAll(languageList)

                    initSpinnerLanguages()
                } else {
                    AppAlerts().show(requireActivity(), jsonObject.getString("message"));
                }
            }

            override fun onResponseFailed(error: String) {
                // Logs before the attachment check, so errors are recorded even after the dialog
                // has closed.
                Log.v("RESPONSE_ERROR", error)
                activity ?: return
                AppAlerts().show(requireActivity(), error)
            }

        })
    }

    /**
     * Does the same thing as assigning askLanguageSubmitListener directly.
     */
    fun setAskLanguageListener(askLanguageSubmitListener: AskLanguageSubmitListener) {
        this.askLanguageSubmitListener = askLanguageSubmitListener
    }

}
