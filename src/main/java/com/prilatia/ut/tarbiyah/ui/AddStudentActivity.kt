/*
 * Screen for creating or updating a student record. The launching intent's "FROM" extra selects
 * the add setup or the edit setup. Both setups bind the blood group and fee-type spinners to local
 * strings and attach a submit handler that validates the form in a fixed order, then sends
 * multipart text parts through the Retrofit client. A photo is optional: the camera writes to a
 * temp file, onActivityResult downsamples it, processCameraPicture looks for a face (rotating up
 * to three times) and opens the cropper only when one is found, and the crop result sets
 * resultUri, which submit attaches while photo is non-null.
 */
package com.prilatia.ut.tarbiyah.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.add_edit_student.AdmissionFeesTypeAdapter
import com.prilatia.ut.tarbiyah.adapter.add_edit_student.BloodGroupAdapter
import com.prilatia.ut.tarbiyah.adapter.add_edit_student.MonthlyFeesTypeAdapter
import com.prilatia.ut.tarbiyah.enums.AdmissionFeesType
import com.prilatia.ut.tarbiyah.enums.BloodGroup
import com.prilatia.ut.tarbiyah.enums.MonthlyFeesType
import com.prilatia.ut.tarbiyah.model.student.Datum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.FilePath
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.FaceDetector
import com.vallalix.retrofits.WebResponse
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import dmax.dialog.SpotsDialog

import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_student.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Keeps the camera, crop and face-detection state in fields across activity results, so a capture
 * and its later crop are linked through imageUri, photo and resultUri rather than passed as
 * arguments.
 */
class AddStudentActivity : BaseActivity() {

    /*Image Capturing from camera.*/
    private val CAMERA_REQUEST = 101                       //Image capturing camera request identifier
    /**
     * Set by startCamera to the FileProvider uri of the capture file, then read by the media scan,
     * the bitmap decode and the cropper; a successful crop overwrites it with resultUri.
     */
    private lateinit var imageUri: Uri                           //Uri for image captured
    /**
     * Non-null once a capture file exists. processCameraPicture resets it to null when no face is
     * found or the detector is not operational, and both submit methods then send no image even if
     * resultUri was set by an earlier crop.
     */
    var photo: File? =
        null                         // Temporary file that receives the captured image

    /*Image Cropping.*/
    lateinit var resultUri: Uri                //It returns valid uri if image is cropped
    /**
     * Inside processCameraPicture this is the copy the detector reads and the boxes are drawn on;
     * after a crop it holds the downsampled cropped image shown in imgStudentImage.
     */
    lateinit var editedBitmap: Bitmap             //It contains bitmap used for face detection

    /*Face Detection.*/
    var rotationCounter = 0                            //Counter for rotating bitmap
    /**
     * Filled in setFacedetector with three drawable resource ids.
     */
    lateinit var imageArray: IntArray                      //It contain array of sample images
    /**
     * Built in onCreate before any capture can start; processCameraPicture dereferences it with
     * !!, so it has to exist before a camera result arrives.
     */
    private var detector: FaceDetector? =
        null           //It contains Face Detector to detect face from bitmaps.

    /*shows it's a student edit operation.*/
    private var studentData: Datum? = null         //holds previous student data for editing.

    /*permission request code.*/
    private val REQUEST_WRITE_PERMISSION = 200

    /*To check a valid image.*/
    private var isCorrectImage = false            //If the image has a human face.

    /*onCreate method used to inflate the layout and set up the screen.*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be inflated before the synthetic view properties (toolbar, spinners,
        // text fields) are touched by the calls below.
        setContentView(R.layout.activity_add_student)

        /*Show toolbar with back button and title.*/
        showHomeBackOnToolbar(toolbar)
        // The detector is built before initViews wires llSelectImage, so it exists before the user
        // can start a capture.
        setFacedetector()
        initViews()
    }

    /*It is used to set the face detector.*/
    private fun setFacedetector() {
        imageArray = arrayOf(R.drawable.sample_1, R.drawable.sample_2, R.drawable.sample_3).toIntArray()
        // Tracking is off and classification is not requested. All landmarks are requested, which
        // gives processCameraPicture the points it circles on the bitmap.
        detector = FaceDetector.Builder(this)
            .setTrackingEnabled(false)
            .setLandmarkType(FaceDetector.ALL_LANDMARKS)
            .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
            .build()

    }

    /*This method is used to initialize the views.*/
    private fun initViews() {

        /*it is use to allow user to give the permission*/
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            REQUEST_WRITE_PERMISSION
        )

        // The label is wrapped in an anchor so Html.fromHtml renders it as link-styled text; the
        // tap itself is handled by llSelectImage, not by the link.
        val styledText = "<a href='#'>" + getString(R.string.take_image) + "</a>"
        txtSelectImage.text = Html.fromHtml(styledText)
        llSelectImage.setOnClickListener { startCamera() }
        // Tapping the admission date field opens the date picker, which writes a dd-MM-yyyy string
        // back into this same field.
        edtAdmissionDate.setOnClickListener { pickDate(edtAdmissionDate) }

        val bundle = intent.extras
        var mOriginActivity: String? = null
        if (bundle != null) {
            mOriginActivity = bundle.getString("FROM")
        }
        // Only the exact values "Add" and "Edit" set up the form. A missing extra or any other
        // value leaves the spinners without listeners and the submit button without a click
        // handler.
        if (mOriginActivity == "Add") initAddStudentViews()
        else if (mOriginActivity == "Edit") {
            // Edit mode reads the existing record from the parcelable extra before
            // initEditStudentViews, which dereferences studentData with !! and throws if the extra
            // is absent.
            studentData = intent.getParcelableExtra("STUDENT_DATA")
            initEditStudentViews()
        }
    }

    /*set spinner for blood Group.*/
    private fun initAddStudentViews() {
        // The listener below and the submit handler both capture this local, so each selection
        // updates the value that submit later reads.
        var sBloodGroup = ""
        val bloodGroupAdapter = BloodGroupAdapter(mContext, BloodGroup.values())
        spnBloodGroup.adapter = bloodGroupAdapter
        spnBloodGroup.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, i: Int, l: Long) {
                val bloodGroup = bloodGroupAdapter.getItem(i)
                // The first enum constant (ordinal 0) counts as no choice, so position 0 stores an
                // empty string. The blood group is never validated, so an empty value is submitted
                // as is.
                sBloodGroup =
                    if (bloodGroup != null && bloodGroup.ordinal > 0) bloodGroup.toString() else ""
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // Same captured-local pattern as the blood group: the listener writes it, and the submit
        // handler reads it.
        var sMonthlyFeesType = ""
        val monthlyFeesTypeAdapter = MonthlyFeesTypeAdapter(mContext, MonthlyFeesType.values())
        spnMonthlyFeeType.adapter = monthlyFeesTypeAdapter
        spnMonthlyFeeType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, i: Int, l: Long) {
                val monthlyFeesType = monthlyFeesTypeAdapter.getItem(i)
                if (monthlyFeesType != null && monthlyFeesType.ordinal > 0) {
                    // The enum constant's toString is both the value compared with "Custom" and
                    // the value sent to the server, so renaming a constant or overriding toString
                    // changes both.
                    sMonthlyFeesType = monthlyFeesType.toString()
                    // Only "Custom" reveals the amount field; any other valid choice or the
                    // placeholder hides it. Hiding does not clear the text, and submit still reads
                    // edtMonthlyFees whatever the type.
                    if (sMonthlyFeesType == "Custom") edtMonthlyFees.visibility =
                        View.VISIBLE else edtMonthlyFees.visibility =
                        View.GONE
                } else {
                    sMonthlyFeesType = ""
                    edtMonthlyFees.visibility = View.GONE
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // Same pattern as the monthly fee spinner: ordinal 0 means no choice, and only "Custom"
        // shows edtAdmitionFees.
        var sAdmitionFeesType = ""
        val admitionFeesTypeAdapter =
            AdmissionFeesTypeAdapter(mContext, AdmissionFeesType.values())
        spnAdmitionFeeType.adapter = admitionFeesTypeAdapter
        spnAdmitionFeeType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, i: Int, l: Long) {
                val admitionFeesType = admitionFeesTypeAdapter.getItem(i)
                if (admitionFeesType != null && admitionFeesType.ordinal > 0) {
                    sAdmitionFeesType = admitionFeesType.toString()
                    if (sAdmitionFeesType == "Custom") edtAdmitionFees.visibility =
                        View.VISIBLE else edtAdmitionFees.visibility =
                        View.GONE
                } else {
                    sAdmitionFeesType = ""
                    edtAdmitionFees.visibility = View.GONE
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // Text fields are read at tap time, while the three spinner values come from the captured
        // locals last set by the listeners.
        btnSubmit.setOnClickListener {
            val sName = etName.text.toString().trim()
            val sMobile = etMobile.text.toString().trim()
            val sMonthlyfees = edtMonthlyFees.text.toString().trim()
            val sAdmitionFees = edtAdmitionFees.text.toString().trim()
            val admissionDate = edtAdmissionDate.text.toString()

            // Checks run in a fixed order and only the first failure is shown; a nine-digit mobile
            // such as "987654321" stops at the mobile check even if both fee types are also unset.
            // Fee amounts are required only for "Custom" types, and the blood group and photo are
            // never required.
            if (sName == "") showToast(
                mContext,
                getString(R.string.name_empty)
            ) else if (sMobile == "" || sMobile.length < 10) showToast(
                mContext,
                getString(R.string.enter_valid_mobile)
            ) else if (sAdmitionFeesType == "") showToast(
                mContext,
                getString(R.string.select_admission_fees_type)
            ) else if (sAdmitionFeesType == "Custom" && sAdmitionFees.isEmpty()) showToast(
                mContext,
                getString(R.string.enter_admission_fees)
            ) else if (sMonthlyFeesType == "") showToast(
                mContext,
                getString(R.string.select_monthly_fees_type)
            ) else if (sMonthlyFeesType == "Custom" && sMonthlyfees.isEmpty()) showToast(
                mContext,
                getString(R.string.enter_monthly_fees)
            ) else if (admissionDate.isEmpty()) showToast(
                mContext,
                getString(R.string.select_admission_date)
            ) else doAddStudent(
                sName,
                sBloodGroup,
                sMobile,
                sAdmitionFeesType,
                sAdmitionFees,
                sMonthlyFeesType,
                sMonthlyfees,
                admissionDate
            )
        }

    }

    /**
     * Each capture gets a fresh temp file, whose FileProvider uri is handed to the camera app as
     * EXTRA_OUTPUT. The full-size image therefore lands in that file, and onActivityResult reads
     * it back through imageUri rather than from the returned Intent.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun startCamera() { //Used to capture an Image. Its implementation returns the image as Uri for further processing.
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // createTempFile inserts a unique part between prefix and suffix, so repeated captures
        // each get their own file in the app's external Pictures directory; it throws IOException
        // if the file cannot be created.
        photo = File.createTempFile(
            "my_images", ".jpg",
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )
        // The authority must match the one declared for the app's FileProvider, otherwise
        // getUriForFile throws IllegalArgumentException.
        imageUri = FileProvider.getUriForFile(
            this,
            applicationContext.packageName + ".fileprovider",
            photo!!
        )
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // The outcome comes back to onActivityResult under CAMERA_REQUEST.
        startActivityForResult(cameraIntent, CAMERA_REQUEST)

    }

    /*used to add student above mentioned data to the server.*/
    private fun doAddStudent(
        sName: String, sBloodGroup: String, sMobile: String, sAdmitionFeesType: String,
        sAdmitionFeesAmount: String, sMonthlyFeesType: String, sMonthlyFeesAmount: String,
        admissionDate: String
    ) {
        // The teacher id is read from stored preferences and sent with every new student as its
        // own text part.
        val sTeacherId = AppPreference.getStringPreference(mContext, "TeacherId")
        // Without a network connection the method returns without a request or any message to the
        // user.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            // Each field becomes a separate text RequestBody. Empty strings, such as a placeholder
            // blood group or the amount for a non-custom fee type, are still sent as parts.
            val nameBody = RequestBody.create(MediaType.parse("text"), sName)
            val bloodGroupBody = RequestBody.create(MediaType.parse("text"), sBloodGroup)
            val mobileBody = RequestBody.create(MediaType.parse("text"), sMobile)
            val tecIdBody = RequestBody.create(MediaType.parse("text"), sTeacherId)
            val sAdmitionFeesTypeBody = RequestBody.create(MediaType.parse("text"), sAdmitionFeesType)
            val sAdmitionFeesAmountBody = RequestBody.create(MediaType.parse("text"), sAdmitionFeesAmount)
            val sMonthlyFeesTypeBody = RequestBody.create(MediaType.parse("text"), sMonthlyFeesType)
            val sMonthlyFeesAmountBody = RequestBody.create(MediaType.parse("text"), sMonthlyFeesAmount)
            val admissionDateBody = RequestBody.create(MediaType.parse("text"), admissionDate)
            // Upload a photo only when a cropped image exists
            if (photo != null && this::resultUri.isInitialized) {
                // FilePath turns the crop uri into a filesystem path so the image can be sent as a
                // File body; "student_photo" is the form field name of that part.
                val filePath = FilePath().getPath(this, resultUri)
                val file = File(filePath)
                val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                val imageBody =
                    MultipartBody.Part.createFormData("student_photo", file.name, requestBody)
                // The property is refreshed from RetrofitService and then copied into a local val
                // of the same name. The copy lets the null check smart-cast, which Kotlin does not
                // allow on a mutable property.
                retrofitClient = null
                retrofitClient = RetrofitService.retrofit
                val retrofitClient = retrofitClient
                if (retrofitClient != null) {
                    // This overload takes the nine text parts followed by imageBody; the branch
                    // without a photo calls the nine-part version.
                    val responseCall = retrofitClient.addStudent(
                        nameBody,
                        bloodGroupBody,
                        mobileBody,
                        tecIdBody,
                        sAdmitionFeesTypeBody,
                        sAdmitionFeesAmountBody,
                        sMonthlyFeesTypeBody,
                        sMonthlyFeesAmountBody,
                        admissionDateBody,
                        imageBody
                    )

                    // When addStudent yields null, nothing is sent and no message appears.
                    responseCall?.let {
                        // A new SpotsDialog and the call are handed to
                        // RetrofitService.getResponseBody, which reports back through the
                        // WebResponse object below.
                        RetrofitService.getResponseBody(SpotsDialog(
                            mContext
                        ), it, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val responseBody = result.body() as ResponseBody
                                // The body is cast to ResponseBody and read once with string(); a
                                // body that is not JSON makes JSONObject throw inside this
                                // callback.
                                val obj = JSONObject(responseBody.string())
                                // Only the string "1" in status counts as success. The message is
                                // toasted in both cases, but onBackPressed closes the screen only
                                // on success, so a rejected save keeps the form filled for another
                                // try.
                                if (obj.getString("status") == "1") {
                                    Log.v("dip", "response message : " + obj.getString("message"))
                                    showToast(mContext, obj.getString("message"))
                                    onBackPressed()
                                } else showToast(mContext, obj.getString("message"))
                            }

                            override fun onResponseFailed(error: String) {

                                // Failures are only logged; the user sees no message and stays on
                                // the form.
                                Log.v("RESPONSE_ERROR", error)
                            }

                        })
                    }
                }
            } else {
                // Without a cropped photo the same request is built without the image part, and
                // the response handling matches the branch above.
                retrofitClient = null
                retrofitClient = RetrofitService.retrofit
                val retrofitClient = retrofitClient
                if (retrofitClient != null) {
                    val responseCall = retrofitClient.addStudent(
                        nameBody,
                        bloodGroupBody,
                        mobileBody,
                        tecIdBody,
                        sAdmitionFeesTypeBody,
                        sAdmitionFeesAmountBody,
                        sMonthlyFeesTypeBody,
                        sMonthlyFeesAmountBody,
                        admissionDateBody
                    )
                    responseCall?.let {
                        RetrofitService.getResponseBody(SpotsDialog(
                            mContext
                        ), it, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val responseBody = result.body() as ResponseBody
                                val obj = JSONObject(responseBody.string())
                                if (obj.getString("status") == "1") {
                                    Log.v("dip", "response message : " + obj.getString("message"))
                                    showToast(mContext, obj.getString("message"))
                                    onBackPressed()
                                } else showToast(mContext, obj.getString("message"))
                            }

                            override fun onResponseFailed(error: String) {

                                Log.v("RESPONSE_ERROR", error)
                            }

                        })
                    }
                }
            }
        }
    }

    /*set spinner for blood Group.*/
    private fun initEditStudentViews() {
        // The student id is shown but cannot take focus, so it keeps the stored value. The edit
        // request identifies the record by studentData.id, not by this text.
        etStudentId.isFocusable = false
        etStudentId.isFocusableInTouchMode = false
        // Starts empty and is filled only when a selection fires the listener below, either from
        // the stored record or from the user.
        var sBloodGroup = ""
        val bloodGroupAdapter = BloodGroupAdapter(mContext, BloodGroup.values())
        spnBloodGroup.adapter = bloodGroupAdapter
        spnBloodGroup.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, i: Int, l: Long) {
                val bloodGroup = bloodGroupAdapter.getItem(i)
                sBloodGroup =
                    if (bloodGroup != null && bloodGroup.ordinal > 0) bloodGroup.toString() else ""
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // Same listeners as in add mode, attached here before the stored values are selected in
        // the try block.
        var sMonthlyFeesType = ""
        val monthlyFeesTypeAdapter = MonthlyFeesTypeAdapter(mContext, MonthlyFeesType.values())
        spnMonthlyFeeType.adapter = monthlyFeesTypeAdapter
        spnMonthlyFeeType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, i: Int, l: Long) {
                val monthlyFeesType = monthlyFeesTypeAdapter.getItem(i)
                if (monthlyFeesType != null && monthlyFeesType.ordinal > 0) {
                    sMonthlyFeesType = monthlyFeesType.toString()
                    if (sMonthlyFeesType == "Custom") edtMonthlyFees.visibility =
                        View.VISIBLE else edtMonthlyFees.visibility =
                        View.GONE
                } else {
                    sMonthlyFeesType = ""
                    edtMonthlyFees.visibility = View.GONE
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // Same admission fee pattern as in add mode; sAdmitionFeesType stays empty until a
        // selection with ordinal above 0 is made.
        var sAdmitionFeesType = ""
        val admitionFeesTypeAdapter =
            AdmissionFeesTypeAdapter(mContext, AdmissionFeesType.values())
        spnAdmitionFeeType.adapter = admitionFeesTypeAdapter
        spnAdmitionFeeType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, i: Int, l: Long) {
                val admitionFeesType = admitionFeesTypeAdapter.getItem(i)
                if (admitionFeesType != null && admitionFeesType.ordinal > 0) {
                    sAdmitionFeesType = admitionFeesType.toString()
                    if (sAdmitionFeesType == "Custom") edtAdmitionFees.visibility =
                        View.VISIBLE else edtAdmitionFees.visibility =
                        View.GONE
                } else {
                    sAdmitionFeesType = ""
                    edtAdmitionFees.visibility = View.GONE
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // Photo and spinner setup share one try block. A stored blood group or fee type that is
        // not an exact enum constant name skips the remaining selections and fee amounts. The
        // fields set after the catch are still filled.
        try {
            // A student saved without a photo has no path, and keeps the placeholder.
            val path: String = studentData!!.student_photo?.lowercase(Locale.getDefault()) ?: ""
            Log.v("dip", "student picture path : " + path)
            // The test is a substring match on the lowercased value, so a path ending in
            // "photo.PNG" also matches.
            if (path.contains(".jpeg") || path.contains(".png") || path.contains(".jpg")) {
                // Glide loads the original, not lowercased, value and shows ic_user until the
                // image arrives.
                Glide.with(this@AddStudentActivity).load(studentData!!.student_photo)
                    .placeholder(R.drawable.ic_user).into(imgStudentImage)
                isCorrectImage = true
            } else
                isCorrectImage = false
            Log.e("AIMMM: ", path)

            // setSelection fires the listeners attached above, which fill sBloodGroup and the fee
            // type strings that submit reads. The listeners must therefore be attached first.
            // valueOf throws unless the stored text equals a constant name exactly. A student saved
            // without a blood group (empty) keeps the spinner's first entry.
            if (!studentData!!.bloodGroup.isNullOrEmpty())
                // The ordinal doubles as the spinner position because each adapter was built from
                // values() in declaration order.
                spnBloodGroup.setSelection(BloodGroup.valueOf(studentData!!.bloodGroup!!).ordinal, true)
            spnAdmitionFeeType.setSelection(
                AdmissionFeesType.valueOf(studentData!!.admission_fee_type!!).ordinal,
                true
            )
            spnMonthlyFeeType.setSelection(
                MonthlyFeesType.valueOf(studentData!!.monthly_fee_type!!).ordinal,
                true
            )
            // Amounts are filled even for non-custom types. The field then stays hidden, but its
            // text is still what submit sends.
            edtAdmitionFees.setText(studentData!!.admission_fee_amount)
            edtMonthlyFees.setText(studentData!!.monthly_fee_amount)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        etName.setText(studentData!!.name)
        etStudentId.setText(studentData!!.studentId)
        etMobile.setText(studentData!!.contact)
        edtAdmissionDate.setText(studentData!!.admissionDate)
        // The shared button is relabelled and given a handler that calls doEditStudent instead of
        // doAddStudent.
        btnSubmit.text = getString(R.string.update)
        btnSubmit.setOnClickListener {
            val strName = etName.text.toString().trim()
            val strStudentId = etStudentId.text.toString().trim()
            val strMobile = etMobile.text.toString().trim()
            val sMonthlyfees = edtMonthlyFees.text.toString().trim()
            val sAdmitionFees = edtAdmitionFees.text.toString().trim()
            val admissionDate = edtAdmissionDate.text.toString()

            // Same ordered checks as in add mode, with an extra non-empty student id check after
            // the name; the first failing check shows a toast and stops.
            if (strName == "") showToast(
                mContext,
                getString(R.string.name_empty)
            ) else if (strStudentId == "") showToast(
                mContext,
                getString(R.string.id_empty)
            ) else if (strMobile == "" || strMobile.length < 10) showToast(
                mContext,
                getString(R.string.enter_valid_mobile)
            ) else if (sAdmitionFeesType == "") showToast(
                mContext,
                getString(R.string.select_admission_fees_type)
            ) else if (sAdmitionFeesType == "Custom" && sAdmitionFees.isEmpty()) showToast(
                mContext,
                getString(R.string.enter_admission_fees)
            ) else if (sMonthlyFeesType == "") showToast(
                mContext,
                getString(R.string.select_monthly_fees_type)
            ) else if (sMonthlyFeesType == "Custom" && sMonthlyfees.isEmpty()) showToast(
                mContext,
                getString(R.string.enter_monthly_fees)
            ) else if (admissionDate.isEmpty()) showToast(
                mContext,
                getString(R.string.select_admission_date)
            ) else doEditStudent(
                strName,
                sBloodGroup,
                strStudentId,
                strMobile,
                sAdmitionFeesType,
                sAdmitionFees,
                sMonthlyFeesType,
                sMonthlyfees,
                admissionDate
            )
        }
    }

    /*used to send the edited student data to the server.*/
    private fun doEditStudent(
        sName: String, sBloodGroup: String, sId: String, sMobile: String,
        sAdmitionFeesType: String, sAdmitionFeesAmount: String,
        sMonthlyFeesType: String, sMonthlyFeesAmount: String, admissionDate: String
    ) {
        val sTeacherId = AppPreference.getStringPreference(mContext, "TeacherId")
        // studentData is non-null here because only edit mode reaches this method. Its id, not the
        // typed student id, names the record being updated.
        val sStudentId = studentData!!.id
        // As in doAddStudent, a missing network makes the method return silently.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val nameBody = RequestBody.create(MediaType.parse("text"), sName)
            val idBody = RequestBody.create(MediaType.parse("text"), sStudentId)
            val bloodGroupBody = RequestBody.create(MediaType.parse("text"), sBloodGroup)
            val mobileBody = RequestBody.create(MediaType.parse("text"), sMobile)
            val tecIdBody = RequestBody.create(MediaType.parse("text"), sTeacherId)
            val sAdmitionFeesTypeBody = RequestBody.create(MediaType.parse("text"), sAdmitionFeesType)
            val sAdmitionFeesAmountBody = RequestBody.create(MediaType.parse("text"), sAdmitionFeesAmount)
            val sMonthlyFeesTypeBody = RequestBody.create(MediaType.parse("text"), sMonthlyFeesType)
            val sMonthlyFeeAmtBody = RequestBody.create(MediaType.parse("text"), sMonthlyFeesAmount)
            val admissionDateBody = RequestBody.create(MediaType.parse("text"), admissionDate)
            // Upload a photo only when a cropped image exists
            if (photo != null && this::resultUri.isInitialized) {
                val filePath = FilePath().getPath(this, resultUri)
                val file = File(filePath)
                val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                val imageBody =
                    MultipartBody.Part.createFormData("student_photo", file.name, requestBody)
                // This reads the retrofitClient property as it stands, without reloading it from
                // RetrofitService. The local copy allows the smart-cast, and a null client means
                // no request is made.
                val retrofitClient = retrofitClient
                if (retrofitClient != null) {
                    // Eleven parts in total: the ten text parts in this order, then imageBody. The
                    // order has to match the parameters of editStudent.
                    val responseCall = retrofitClient.editStudent(
                        nameBody, idBody, bloodGroupBody, mobileBody, tecIdBody,
                        sAdmitionFeesTypeBody, sAdmitionFeesAmountBody, sMonthlyFeesTypeBody,
                        sMonthlyFeeAmtBody, admissionDateBody, imageBody
                    )
                    responseCall?.let {
                        RetrofitService.getResponseBody(SpotsDialog(
                            mContext
                        ), it, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val responseBody = result.body() as ResponseBody
                                val obj = JSONObject(responseBody.string())
                                // On status "1" the message is shown and the screen closes; any
                                // other status only shows the message.
                                if (obj.getString("status") == "1") {
                                    showToast(mContext, obj.getString("message"))
                                    onBackPressed()
                                } else showToast(mContext, obj.getString("message"))
                            }

                            override fun onResponseFailed(error: String) {

                                // Failures are logged only, leaving the edited values on screen.
                                Log.v("RESPONSE_ERROR", error)
                            }

                        })
                    }
                }
            } else {
                val retrofitClient = retrofitClient
                if (retrofitClient != null) {
                    // Same ten text parts without an image; the existing photo on the server is
                    // not referenced here.
                    val responseCall = retrofitClient.editStudent(
                        nameBody, idBody, bloodGroupBody, mobileBody, tecIdBody,
                        sAdmitionFeesTypeBody, sAdmitionFeesAmountBody, sMonthlyFeesTypeBody,
                        sMonthlyFeeAmtBody, admissionDateBody
                    )
                    responseCall?.let {
                        RetrofitService.getResponseBody(SpotsDialog(
                            mContext
                        ), it, object : WebResponse {
                            override fun onResponseSuccess(result: Response<*>) {
                                val responseBody = result.body() as ResponseBody
                                val obj = JSONObject(responseBody.string())
                                if (obj.getString("status") == "1") {
                                    showToast(mContext, obj.getString("message"))
                                    onBackPressed()
                                } else showToast(mContext, obj.getString("message"))
                            }

                            override fun onResponseFailed(error: String) {

                                Log.v("RESPONSE_ERROR", error)
                            }

                        })
                    }
                }
            }
        }
    }

    /**
     * The success callbacks call this as well, so a completed save leaves with the same exit
     * animation as a manual back press.
     */
    override fun onBackPressed() {//Override to add the exit transition on back press.
        super.onBackPressed()
        // The transition is applied after super so that it replaces the default animation for the
        // finishing activity.
        QuendelTransition.overridePendingTransitionExit(this)
    }

    /**
     * Handles two results in sequence: the camera capture under CAMERA_REQUEST, then the crop that
     * processCameraPicture may start under CropImage's request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.v("dip", "inside : on activity." )
        // Only an OK camera result is processed. Cancelling the camera leaves the previous photo
        // state and resultUri unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // The capture is announced to the media scanner before it is decoded.
            launchMediaScanIntent()

            /*It execute after camera preview finished and user click the result Image.*/
            try {
                // decodeBitmapUri returns a downsampled bitmap. A null decode, caught through !!,
                // and any exception from detection both end in the face-failure toast.
                val bitmap = decodeBitmapUri(this, imageUri)
                processCameraPicture(bitmap!!)
            } catch (e: Exception) {
                Log.v("dip", "face error : " + e)
                Toast.makeText(applicationContext, getString(R.string.failed_detect_face), Toast.LENGTH_SHORT).show()
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // getActivityResult reads the crop outcome from data. A cancelled crop, neither OK nor
            // the error code, changes nothing.
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                // Setting resultUri is what makes the submit methods attach a photo, as long as
                // photo is still non-null.
                resultUri = result.uri
                Log.v("dip", "image Uri : " + imageUri)
                Log.v("dip", "result uri : " +resultUri)
                imageUri = resultUri
                // The crop is decoded with the same 300-pixel downsampling and shown in place of
                // the placeholder; !! throws here if decoding returns null, and nothing catches
                // it.
                editedBitmap = decodeBitmapUri(this, resultUri)!!
                imgStudentImage.setImageBitmap(editedBitmap)
                Toast.makeText(this, getString(R.string.picture_set_sucess), Toast.LENGTH_LONG).show()
                isCorrectImage = true
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The cropper's own error message is shown as is.
                Toast.makeText(this, result.error.message, Toast.LENGTH_LONG).show()
            }
        }
    }


    /*It re-execute to scan the recently added image in gallery.*/
    private fun launchMediaScanIntent() {
        // ACTION_MEDIA_SCANNER_SCAN_FILE with imageUri as data asks the media scanner to index the
        // captured file.
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = imageUri
        sendBroadcast(mediaScanIntent)
    }


    /*It processes the captured camera picture: detects faces, then opens the image for cropping.*/
    @Throws(Exception::class)
    private fun processCameraPicture(picturePath: Bitmap) {
        // Both the face search and the cropper require an operational detector; otherwise the
        // final else clears photo and shows the setup message.
        if (detector!!.isOperational && picturePath != null) {
            // A blank bitmap of the same size and config receives a copy of the picture. This
            // gives the detector its frame and gives the canvas a surface for the results.
            editedBitmap =
                Bitmap.createBitmap(picturePath.width, picturePath.height, picturePath.config)
            val scale = resources.displayMetrics.density
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.GREEN
            // Text size scales with screen density, for example 16 × 2.0 = 32 pixels on a
            // density-2 screen. One green stroke paint of width 6 draws the boxes, labels and
            // landmark circles.
            paint.textSize = (16 * scale).toInt().toFloat()
            paint.setShadowLayer(1f, 0f, 1f, Color.WHITE)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 6f
            val canvas = Canvas(editedBitmap)
            canvas.drawBitmap(picturePath, 0f, 0f, paint)
            val frame = Frame.Builder().setBitmap(editedBitmap).build()
            val faces = detector!!.detect(frame)

            /*Used to re-detect the face if not detected properly. 3 chances are given.*/
            Log.v("dip", "inside size : " + faces.size() )
            // With no face, the original picture is rotated 90 degrees and the method runs again,
            // at most three extra times. The detector therefore sees 0, 90, 180 and 270 degrees,
            // and each retry returns early so only the last call reaches the code below.
            if (faces.size() == 0 && rotationCounter < 3) {
                rotationCounter++
                processCameraPicture(rotateBitmap(picturePath))
                return
            }
            // The counter is cleared in the first call that does not retry, so the next capture
            // gets its own three rotations.
            rotationCounter = 0

            //Draw the result over bitmap.
            for (i in 0 until faces.size()) {
                val thisFace = faces.valueAt(i)
                Log.v("dip", "face x : " + thisFace.position.x)

                // Each face gets a box from its position plus width and height, a "Face n" label
                // at its lower-right corner numbered from 1, and a radius-8 circle at every
                // landmark.
                canvas.drawRect(
                    thisFace.position.x, thisFace.position.y,
                    thisFace.position.x + thisFace.width,
                    thisFace.position.y + thisFace.height, paint
                )
                canvas.drawText(
                    "Face ${i + 1}", thisFace.position.x + thisFace.width,
                    thisFace.position.y + thisFace.height, paint
                )

                for (landmark in thisFace.landmarks) {
                    val cx = landmark.position.x.toInt()
                    val cy = landmark.position.y.toInt()
                    canvas.drawCircle(cx.toFloat(), cy.toFloat(), 8f, paint)
                }
            }
            // With no face after every rotation, photo is cleared so the next submit uploads
            // nothing, and the cropper is not opened. Otherwise the cropper is started on
            // imageUri, the unrotated capture file, with a 2200:3500 aspect ratio and a result
            // size between 500×800 and 2200×3500.
            if (faces.size() == 0) {//Image contain no face.
                Toast.makeText(this, getString(R.string.no_face_to_scan), Toast.LENGTH_LONG).show()
                isCorrectImage = false
                photo = null
                if (studentData != null) {
                    if (studentData!!.student_photo != null) {
                        val path1: String = studentData!!.student_photo!!.lowercase(Locale.getDefault())
                        if (path1.contentEquals(".jpeg") || path1.contentEquals(".png") || path1.contentEquals(
                                ".jpg"
                            )
                        ) isCorrectImage = true
                    }
                }

            } else {//If image contain face(s)


                //Open image for cropping.
                CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setActivityTitle(resources.getString(R.string.app_name))
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAutoZoomEnabled(true)
                    .setMaxZoom(0)
                    .setMaxCropResultSize(2200, 3500)
                    .setMinCropResultSize(500, 800)
                    .setCropMenuCropButtonTitle("Done")
                    .setAspectRatio(2200, 3500)
                    .start(this)
            }
        } else {
            isCorrectImage = false
            photo = null
            if (studentData != null && studentData!!.student_photo != null) {
                val path1: String = studentData!!.student_photo!!.lowercase(Locale.getDefault())
                if (path1.contentEquals(".jpeg") || path1.contentEquals(".png") || path1.contentEquals(
                        ".jpg"
                    )
                ) isCorrectImage = true
            }
            // Reached when the detector is not operational, after photo has been cleared as in the
            // no-face case.
            Toast.makeText(this, getString(R.string.not_setup_detector), Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the size; the second
     * decodes a reduced copy. Each pass opens its own stream, because the first one is consumed,
     * and openInputStream throws FileNotFoundException for an unreadable uri.
     */
    @Throws(FileNotFoundException::class)
    private fun decodeBitmapUri(ctx: Context, uri: Uri): Bitmap? {
        val targetW = 300
        val targetH = 300
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeStream(ctx.contentResolver.openInputStream(uri), null, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight
        // Integer division gives the smaller whole ratio to 300 pixels: a 4000×3000 image gives
        // min(13, 10) = 10, which BitmapFactory rounds down to the power of two 8, about 500×375.
        // Sides under 300 pixels give 0, which the decoder treats as 1.
        val scaleFactor = Math.min(photoW / targetW, photoH / targetH)
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        // Returns null when the content cannot be decoded; both callers apply !! to the result.
        return BitmapFactory.decodeStream(ctx.contentResolver.openInputStream(uri), null, bmOptions)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only REQUEST_WRITE_PERMISSION is handled, and its outcome is only reported with a toast;
        // no other state changes.
        when (requestCode) {

            REQUEST_WRITE_PERMISSION -> {
                // An empty grantResults, which happens when the request is interrupted, counts as
                // denied.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(applicationContext, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show()

                } else {
                    Toast.makeText(applicationContext, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /*used to pick a date throgh date picker*/
    private fun pickDate(etDate: EditText) {
        // The picker opens on today's date from the default Calendar instance.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        var currentDate = ""
        // Launch Date Picker Dialog
        val dpd = DatePickerDialog(
            mContext,
            { _, year, monthOfYear, dayOfMonth ->
                val month = monthOfYear + 1
                // monthOfYear is zero-based, so 1 is added. Day and month are padded to two
                // digits: dayOfMonth 5 with monthOfYear 2 produces "05-03-" followed by the year,
                // giving the dd-MM-yyyy form.
                currentDate =
                    (if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString()) + "-" + (if (month < 10) "0$month" else month.toString()) + "-" +
                            year
                // The text goes into the field passed in, so the same picker can serve any
                // EditText.
                etDate.setText(currentDate)
            }, year, month, day
        )
        dpd.show()

    }

    /**
     * Returns a new bitmap turned 90 degrees clockwise through a Matrix, so width and height swap:
     * a 400×300 input yields 300×400. The filter flag smooths the resampled pixels, and
     * processCameraPicture passes each result back to itself for the next attempt.
     */
    fun rotateBitmap(bitmapToRotate: Bitmap): Bitmap { //Bitmap rotation
        val matrix = Matrix()
        matrix.postRotate(90f)
        return Bitmap.createBitmap(
            bitmapToRotate,
            0,
            0,
            bitmapToRotate.width,
            bitmapToRotate.height,
            matrix,
            true
        )
    }

}
