/*
 * Lets a supervisor add a new teacher or edit an existing one, with fields, batch choices, blood
 * group and a face-checked photo. onCreate builds the face detector and fetches the batch list;
 * only after that list arrives does initViews wire the screen and branch on the FROM extra into
 * add or edit setup. A photo goes from the camera into a temp file, is decoded at reduced size,
 * checked for faces (rotating up to three times), then cropped, and its URI is kept in resultUri.
 * On submit, the fields, the batches marked in batchAdapter and sBloodGroup are validated and sent
 * as a multipart request. A status of "1" in the reply shows a success alert whose OK button
 * leaves the screen.
 */
package com.prilatia.ut.tarbiyah.ui.supervisor.teacher

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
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
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.adapter.SpnSelectMultiBatchesAdaptor
import com.prilatia.ut.tarbiyah.adapter.add_edit_student.BloodGroupAdapter
import com.prilatia.ut.tarbiyah.enums.BloodGroup
import com.prilatia.ut.tarbiyah.model.BatchesListModel
import com.prilatia.ut.tarbiyah.model.GetBatchesListResponseModel
import com.prilatia.ut.tarbiyah.model.supervisor.teacher.TeacherDatum
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService
import com.prilatia.ut.tarbiyah.utils.AppAlerts
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.FilePath
import com.prilatia.ut.tarbiyah.utils.NetworkHandler
import com.prilatia.ut.tarbiyah.utils.QuendelTransition
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.face.Face
import com.google.android.gms.vision.face.FaceDetector
import com.google.android.gms.vision.face.Landmark
import com.vallalix.retrofits.RetrofitApiClient
import com.vallalix.retrofits.WebResponse
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import de.hdodenhof.circleimageview.CircleImageView

import dmax.dialog.SpotsDialog

import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Add teacher to teacher list
 * **/

class AddTeacherActivity : BaseActivity() {


    // Global Variables
    var photo: File? = null
    /**
     * Points first at the camera's temp file and, after a successful crop, at the cropped image.
     * The crop step and the media scan both read whatever it holds at that moment.
     */
    private lateinit var imageUri: Uri
    private val CAMERA_REQUEST = 101
    private var detector: FaceDetector? = null
    lateinit var imageArray: IntArray
    /**
     * Counts the 90° rotations already tried on the current capture when no face is found. It goes
     * back to 0 once a face is found or the limit is reached, so each new capture starts fresh.
     */
    var rotationCounter = 0
    /**
     * Holds the copy the detector runs on. After a successful crop it holds the decoded crop
     * result instead, which is the image shown on screen.
     */
    lateinit var editedBitmap: Bitmap
    /**
     * Set only by a successful crop. Both submit paths check isInitialized before attaching a
     * photo, because it stays unset until the first crop.
     */
    lateinit var resultUri: Uri

    private var teacherData: TeacherDatum? = null
    /**
     * Becomes true after a successful crop or when edit data carries a photo URL ending in a known
     * image extension. It becomes false when detection fails.
     */
    private var isCorrectImage: Boolean = false
    private var isPasswordVisible: Boolean = false

    lateinit var batchAdapter: SpnSelectMultiBatchesAdaptor
    /**
     * A fixed list that the batch spinner listeners index by position, with index 0 as the prompt.
     * The adapter itself is filled from the server list.
     */
    var batchArray: Array<String> = arrayOf("Select a Batch", "FAJR", "ASR", "MAGHRIB", "ISHA")

    /**
     * Holds the chosen blood group's toString(), or "" when the first entry or nothing is chosen.
     * It is always sent as the bloodgroup part, even when empty.
     */
    var sBloodGroup = ""
    private val REQUEST_WRITE_PERMISSION = 200

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_teacher)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        showHomeBackOnToolbar(toolbar)
        title = getString(R.string.add_teacher)
        // The detector must exist before any photo can be taken. processCameraPicture calls
        // detector!! and would throw if this step were skipped.
        setFacedetector()
        // The form is wired only after the server returns batches. If the call fails, the submit
        // button never gets a listener.
        getBatchesList()

    }

    // Getting Batches List
    private fun getBatchesList() {
        // The spinner dialog is hidden in both onResponse and onFailure, so it never stays on
        // screen after the call ends.
        val progressDialog = SpotsDialog(this)
        AppProgressDialog.show(progressDialog)
        val apiServiceCall = retrofitClient!!.getBatchesList()
        apiServiceCall.enqueue(object : Callback<GetBatchesListResponseModel> {
            override fun onResponse(
                call1: Call<GetBatchesListResponseModel>,
                response: Response<GetBatchesListResponseModel>
            ) {
                AppProgressDialog.hide(progressDialog)
                if (response.isSuccessful) {
                    // A status of "1" counts as success. Any other value shows the server's
                    // message and leaves the form unwired.
                    if (response.body()!!.status == "1") {
                        val batchesList = response.body()!!.data as ArrayList<String>?
                        batchesList!!.add(0, getString(R.string.select_batches))
                        initViews(batchesList)
                    } else {
                        AppAlerts().show(
                            this@AddTeacherActivity,
                            response.body()!!.message
                        )
                    }
                } else {
                    AppAlerts().show(
                        this@AddTeacherActivity,
                        response.message()
                    )
                }
            }

            override fun onFailure(call1: Call<GetBatchesListResponseModel>, t: Throwable) {
                AppProgressDialog.hide(progressDialog)
                // t.message!! throws if the failure has no message.
                AppAlerts().show(mContext, t.message!!)
            }
        })
    }


    // Initialize the views for calling
    fun initViews(batchesList: java.util.ArrayList<String>?) {

        // Asks for storage write permission each time the views are set up, which happens once per
        // successful batch load. Nothing here waits for the answer.
        ActivityCompat.requestPermissions(
            this,
            Array(1) {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            },
            REQUEST_WRITE_PERMISSION
        )
        val txtSelectImage = findViewById<TextView>(R.id.txtSelectImage)
        // The link markup only makes the text look clickable. The tap itself is handled by the
        // llSelectImage listener below.
        txtSelectImage.setText(Html.fromHtml("<a href='#'>" + getString(R.string.take_image) + "</a>"))
        val llSelectImage = findViewById<LinearLayout>(R.id.llSelectImage)
        llSelectImage.setOnClickListener(View.OnClickListener {
            startCamera()
        })

        // Set Blood Group Dropdown
        setBloodGroupSpinner()

        var imgShowPassword = findViewById<ImageView>(R.id.imgShowPassword)

        imgShowPassword.setOnClickListener {
            showHidePassword()
        }

// get Extra data
        val extras = intent.extras
        var from: String? = null
        from = extras?.getString("FROM")

        // "Add" and "Edit" are the only modes handled. Any other value, or a missing extra, leaves
        // the batch spinner and submit button without setup.
        if (from == "Add") {
            title = getString(R.string.add_teacher)
            initAddTeacherViews(batchesList)
        } else if (from == "Edit") {
            title = getString(R.string.update_teacher)
            // Edit mode needs a TeacherDatum under TEACHER_DATA. The cast throws if the extra is
            // missing or of another type.
            teacherData = intent.getSerializableExtra("TEACHER_DATA") as TeacherDatum

            initEditTeacherViews(batchesList)
        }
    }

    // Setting Blood Groups
    private fun setBloodGroupSpinner() {

        // The adapter gets the enum values in declared order, so spinner position equals ordinal.
        // Edit mode depends on this when it restores a saved group.
        val bloodGroupAdapter = BloodGroupAdapter(
            mContext,
            BloodGroup.values()
        )
        findViewById<Spinner>(R.id.spnBloodGroupTeacher).adapter = bloodGroupAdapter
        findViewById<Spinner>(R.id.spnBloodGroupTeacher).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    val bloodGroup = bloodGroupAdapter.getItem(position)
                    // The ordinal 0 entry counts as "not chosen". For example, with the first
                    // constant as a placeholder, picking position 0 clears sBloodGroup, while any
                    // later position stores that constant's name.
                    if (bloodGroup != null && bloodGroup.ordinal > 0) {
                        sBloodGroup = bloodGroup.toString()
                    } else {
                        sBloodGroup = ""
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
    }

    // Face detection
    private fun setFacedetector() {
        imageArray = intArrayOf(R.drawable.sample_1, R.drawable.sample_2, R.drawable.sample_3)
        // Tracking is off and only landmarks are found, with no classification. Each capture is
        // therefore detected on its own, and eye and nose points are what get drawn.
        detector = FaceDetector.Builder(this)
            .setTrackingEnabled(false)
            .setLandmarkType(FaceDetector.ALL_LANDMARKS)
            .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
            .build()
    }

    private fun startCamera() {
        val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // A new uniquely named .jpg is created in the app's own Pictures folder for each capture,
        // and photo now refers to it. Submit later reads photo only as a non-null flag.
        photo = File.createTempFile(
            "my_images",
            ".jpg",
            this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )

        // The camera app gets a content URI instead of a file path. The authority must match the
        // FileProvider declared for this package, or getUriForFile throws.
        imageUri = FileProvider.getUriForFile(
            this,
            "${applicationContext.packageName}.fileprovider",
            photo!!
        )

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, CAMERA_REQUEST)
    }


    /**
     * Two results arrive here in sequence. The camera result starts detection, and detection with
     * a face then starts the crop activity, whose result is handled in the second block.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.v("dip", "inside : on activity.")
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            launchMediaScanIntent()
            try {
                // decodeBitmapUri can throw or return null. Both cases land in the catch, which
                // shows the failed-detection toast.
                val bitmap = decodeBitmapUri(this, imageUri)
                processCameraPicture(bitmap!!)

            } catch (e: Exception) {
                Log.v("dip", "face error : " + e)
                Toast.makeText(
                    applicationContext,
                    getString(R.string.failed_detect_face),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Checked without an else, independently of the camera branch. The request codes differ,
        // so at most one of the two blocks runs.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                resultUri = result.uri
                Log.v("dip", "image Uri : " + imageUri)
                Log.v("dip", "result uri : " + resultUri)
                // From here on imageUri refers to the cropped image rather than the raw capture.
                imageUri = resultUri
                editedBitmap = decodeBitmapUri(this@AddTeacherActivity, resultUri)!!
                val imgTeacherImage = findViewById<CircleImageView>(R.id.imgTeacherImage)

                imgTeacherImage.setImageBitmap(editedBitmap)
                isCorrectImage = true

                Toast.makeText(
                    this@AddTeacherActivity,
                    getString(R.string.picture_set_sucess),
                    Toast.LENGTH_LONG
                ).show()
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Any other crop result, such as the user cancelling, is ignored.
                val error = result.error
                Toast.makeText(this@AddTeacherActivity, error.message, Toast.LENGTH_LONG)
                    .show()
            }
        }
    }


    private fun launchMediaScanIntent() {
        // Broadcasts the current imageUri so the media scanner indexes the new picture.
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = imageUri
        this@AddTeacherActivity.sendBroadcast(mediaScanIntent)
    }


    /**
     * Decodes an image at reduced resolution in two passes over the stream. The first pass reads
     * only the dimensions and the second decodes with a sample size. For a 4000×3000 photo:
     * 4000/300 = 13 and 3000/300 = 10, so inSampleSize is 10. BitmapFactory rounds that down to 8,
     * giving about 500×375.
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
        // Integer division gives 0 for images smaller than 300 pixels on a side. BitmapFactory
        // treats any sample size below 1 as 1, so such images decode at full size.
        val scaleFactor = Math.min(photoW / targetW, photoH / targetH)
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        return BitmapFactory.decodeStream(ctx.contentResolver.openInputStream(uri), null, bmOptions)
    }

    /**
     * Runs face detection on a bitmap, rotating and calling itself on no result, so at most four
     * orientations (0°, 90°, 180°, 270°) are tried. With a face it starts cropping; otherwise, or
     * when the detector is not ready, it clears the pending photo.
     */
    @Throws(Exception::class)
    private fun processCameraPicture(bitmap: Bitmap?) {

        if (detector!!.isOperational && bitmap != null) {
            // Detection runs on a mutable copy with the same size and config, so the boxes and
            // landmarks drawn later never touch the decoded source.
            editedBitmap = Bitmap
                .createBitmap(bitmap.width, bitmap.height, bitmap.config)
            val scale: Float = resources.displayMetrics.density
            var paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.setColor(Color.GREEN)
            // Text size scales with screen density. At density 2.0 it becomes 32 pixels.
            paint.textSize = (16 * scale).toInt().toFloat()
            paint.setShadowLayer(1f, 0f, 1f, Color.WHITE)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 6f
            var canvas = Canvas(editedBitmap)
            canvas.drawBitmap(bitmap, 0F, 0F, paint)
            val frame: Frame = Frame.Builder().setBitmap(editedBitmap).build()
            val faces: SparseArray<Face> = detector!!.detect(frame)
            Log.v("dip", "inside size : " + faces.size())
            // Checked before rotationCounter is reset. It recurses with a 90°-rotated copy until a
            // face appears or three rotations have been tried, then returns so the rest of this
            // call does not run.
            if (faces.size() == 0 && rotationCounter < 3) {
                rotationCounter++
                processCameraPicture(rotateBitmap(bitmap))
                return
            }
            // Reached either with faces or after the third rotation, so the next capture starts
            // counting from zero.
            rotationCounter = 0
            for (index in 0 until faces.size()) {
                val face: Face = faces.valueAt(index)
                Log.v("dip", "face x : " + face.position.x)

                // Face positions are in the coordinates of the rotated frame that was passed to
                // detect, so the drawing matches editedBitmap.
                canvas.drawRect(
                    face.position.x, face.position.y,
                    face.position.x + face.width, face.position.y + face.height, paint
                )
                canvas.drawText(
                    "Face " + (index + 1), face.position.x + face.width,
                    face.position.y + face.height, paint
                )
                for (landmark: Landmark in face.landmarks) {
                    val cx: Int = landmark.position.x.toInt()
                    val cy: Int = landmark.position.y.toInt()
                    canvas.drawCircle(cx.toFloat(), cy.toFloat(), 8f, paint)
                }
            }
            // Only reached after all four orientations found no face.
            if (faces.size() == 0) {
                Toast.makeText(
                    this@AddTeacherActivity,
                    getString(R.string.no_face_to_scan),
                    Toast.LENGTH_LONG
                ).show()


                isCorrectImage = false
                // Clearing photo means submit sends no image part, even if resultUri still holds
                // an earlier crop.
                photo = null
                if (teacherData != null && teacherData!!.teacher_photo != null && (teacherData!!.teacher_photo?.toLowerCase()
                        ?.contentEquals(".jpeg")!! || teacherData!!.teacher_photo?.toLowerCase()
                        ?.contentEquals(".png")!! || teacherData!!.teacher_photo?.toLowerCase()
                        ?.contentEquals(".jpg")!!)

                ) {
                    isCorrectImage = true
                }

            } else {
                // Crops from imageUri, the camera file as captured, not the rotated bitmap. The
                // aspect ratio is fixed at 2200:3500, the output must be between 500×800 and
                // 2200×3500, and the result returns through onActivityResult.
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
            // Reached when the detector's native parts are not ready or the bitmap is null. The
            // capture is dropped in the same way as when no face is found.
            isCorrectImage = false
            photo = null

            if (teacherData != null && teacherData!!.teacher_photo != null && (teacherData!!.teacher_photo?.toLowerCase()
                    ?.contentEquals(".jpeg")!! || teacherData!!.teacher_photo?.toLowerCase()
                    ?.contentEquals(".png")!! || teacherData!!.teacher_photo?.toLowerCase()
                    ?.contentEquals(".jpg")!!)

            ) {
                isCorrectImage = true
            }
            Toast.makeText(
                this@AddTeacherActivity,
                getString(R.string.not_setup_detector),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Returns a new bitmap turned 90° clockwise, with width and height swapped. For example,
     * 500×375 becomes 375×500. Filtering is on to smooth the resampled pixels.
     */
    fun rotateBitmap(bitmapToRotate: Bitmap): Bitmap {
        val matrix: Matrix = Matrix()
        matrix.postRotate(90f)
        return Bitmap.createBitmap(
            bitmapToRotate, 0, 0,
            bitmapToRotate.width, bitmapToRotate.height, matrix, true
        )
    }


    private fun initAddTeacherViews(batchesList: java.util.ArrayList<String>?) {

        var selectedBatches = ""

        // Wraps each server batch name, prompt included, in an unselected model. The multi-select
        // adapter keeps the check state in these models.
        val batchesListModel = ArrayList<BatchesListModel>()
        for (string in batchesList!!) {
            val model = BatchesListModel()
            model.isSelected = false
            model.batchName = string
            batchesListModel.add(model)
        }

        batchAdapter = SpnSelectMultiBatchesAdaptor(
            this,
            this@AddTeacherActivity,
            batchesListModel
        )
        findViewById<Spinner>(R.id.spnBatch).adapter = batchAdapter
        findViewById<Spinner>(R.id.spnBatch).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The value set here is overwritten at submit, which rebuilds selectedBatches from
                // the adapter's isSelected flags.
                if (position > 0) {
                    selectedBatches = batchArray[position] // index 0 is for instruction text
                } else {
                    selectedBatches = ""
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        findViewById<Button>(R.id.btnSubmit).setOnClickListener(View.OnClickListener {

            var teacherName = findViewById<EditText>(R.id.etTeacherName).text.toString().trim()
            val password = findViewById<EditText>(R.id.etPassword).text.toString().trim()
            val location = findViewById<EditText>(R.id.etLocation).text.toString().trim()

            // Builds a comma-separated list of the checked batch names in adapter order. For
            // example, FAJR and ISHA checked gives "FAJR,ISHA", and nothing checked gives "",
            // which fails the check below.
            selectedBatches = ""
            for (i in batchAdapter.batchesList.indices) {
                if (batchAdapter.batchesList[i].isSelected) {
                    selectedBatches =
                        if (selectedBatches.isEmpty()) batchAdapter.batchesList[i].batchName else "$selectedBatches,${batchAdapter.batchesList[i].batchName}"
                }
            }


            when {
                teacherName == "" -> {
                    BaseActivity.showToast(mContext, getString(R.string.teacher_name_empty))
                }
                selectedBatches.isEmpty() -> {
                    BaseActivity.showToast(mContext, getString(R.string.no_batch_selected))
                }
                password == "" -> {
                    BaseActivity.showToast(mContext, getString(R.string.password_empty))
                }
                else -> {

                    doAddTeacher(
                        teacherName,
                        selectedBatches,
                        password, location
                    )

                }

            }


        })


    }

    // API to Add Teacher
    private fun doAddTeacher(
        teacherName: String,
        selectedBatches: String,
        password: String,
        location: String
    ) {

        // The supervisor's ID is read from the preference stored under the key "TeacherId".
        val supervisorId = AppPreference.getStringPreference(mContext, "TeacherId")
        var apiServiceCall: Call<ResponseBody>? = null
        // With no network reported, no request is made and no message is shown.
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            // Each form field is sent as its own plain-text multipart part. The order of arguments
            // to addTeacher matters: name, batches, location, password, then blood group.
            val fSupervisorId = RequestBody.create(MediaType.parse("text"), supervisorId)
            val fname = RequestBody.create(MediaType.parse("text"), teacherName)
            val fBatches = RequestBody.create(MediaType.parse("text"), selectedBatches)
            val fpsw = RequestBody.create(MediaType.parse("text"), password)
            val flocation = RequestBody.create(MediaType.parse("text"), location)
            val bloodgroup = RequestBody.create(MediaType.parse("text"), sBloodGroup)


            // A photo is attached only when both a capture is pending and a crop has finished. The
            // file path is resolved from the cropped URI, not from photo.
            if (photo != null && ::resultUri.isInitialized) {
                val filePath = FilePath().getPath(this, resultUri)
                val file = File(filePath)
                // The file is read when the request body is written, so it must still exist when
                // the call runs.
                val fileRequestBody = RequestBody.create(MediaType.parse("image/*"), file)
                val image: MultipartBody.Part = MultipartBody.Part.createFormData(
                    "teacher_photo",
                    file.name, fileRequestBody
                )
                apiServiceCall = retrofitClient?.addTeacher(
                    fSupervisorId, fname, fBatches, flocation, fpsw,
                    bloodgroup, image
                )
                apiServiceCall?.let { handleAddTeacherResponse(it) }
            } else {
                apiServiceCall = retrofitClient?.addTeacher(
                    fSupervisorId, fname, fBatches, flocation,
                    fpsw, bloodgroup
                )
                apiServiceCall?.let { handleAddTeacherResponse(it) }
            }
        }

    }

    // API response of Add Teacher
    private fun handleAddTeacherResponse(apiServiceCall: Call<ResponseBody>) {

        // RetrofitService runs the call and manages the spinner dialog passed in. The raw body is
        // parsed here as JSON with "status" and "message" keys, and getString throws if either key
        // is missing.
        RetrofitService.getResponseBody(
            SpotsDialog(mContext),
            apiServiceCall,
            object : WebResponse {
                override fun onResponseSuccess(response: Response<*>) {
                    val resp = response.body() as ResponseBody?
                    val jsonRESULTS = JSONObject(resp!!.string())
                    val status = jsonRESULTS.getString("status")
                    if (status == "1") {
                        // On success, the server's message is shown in an alert whose OK button
                        // leaves the screen.
                        goBackToPreviousActivity(jsonRESULTS.getString("message"))
                    } else {
                        BaseActivity.showToast(mContext, jsonRESULTS.getString("message"))
                    }
                }

                // Failures are only logged, with no message to the user.
                override fun onResponseFailed(error: String) {
                    Log.v("RESPONSE_ERROR", error)
                }
            })
    }

    // Edit Teacher View
    private fun initEditTeacherViews(batchesList: java.util.ArrayList<String>?) {

        var selectedBatches = ""
        var selectedBatchDisplay = ""

        val batchesListModel = ArrayList<BatchesListModel>()

        // Edit mode needs the teacher's batch list to be non-null, or this throws.
        val batchDetails: ArrayList<TeacherDatum.BatchDetail> = teacherData!!.batch!!
        Log.v("dip", "server batch list : " + batchDetails.size)

        val model1 = teacherData!!.batch
        // Marks each server batch as selected when any of the teacher's batches has the same name.
        // The inner loop breaks on the first match, so a selected flag is never reset by later
        // entries.
        for (string in batchesList!!) {
            val model = BatchesListModel()
            model.batchName = string
            Log.v("dip", "previous list size : " + model1!!.size)
            for (i in model1.indices) {
                Log.v("dip", "${model1[i].batch} $string")
                if (model1[i].batch.equals(string)) {
                    model.isSelected = true
                    break
                } else
                    model.isSelected = false
            }
            batchesListModel.add(model)
        }

        // Joins the preselected names with commas to label the closed spinner. For example, saved
        // batches ASR and ISHA give "ASR,ISHA".
        for (i in batchesListModel.indices) {
            if (batchesListModel[i].isSelected) {
                selectedBatchDisplay =
                    if (selectedBatchDisplay.isEmpty()) batchesListModel[i].batchName else "$selectedBatchDisplay,${batchesListModel[i].batchName}"
            }
        }

        val model = BatchesListModel()
        model.batchName = if (selectedBatchDisplay.isEmpty()) "Select Batch" else selectedBatchDisplay
        model.isSelected = false

        // Replaces the prompt entry at index 0 with the summary entry. That entry is unselected,
        // so the summary is never sent back as a batch name.
        batchesListModel.removeAt(0)
        batchesListModel.add(0, model)

        batchAdapter = SpnSelectMultiBatchesAdaptor(
            mContext,
            this@AddTeacherActivity,
            batchesListModel
        )
        findViewById<Spinner>(R.id.spnBatch).adapter = batchAdapter
        findViewById<Spinner>(R.id.spnBatch).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                if (position > 0) {
                    selectedBatches = batchArray[position] // index 0 is for instruction text

                } else {
                    selectedBatches = ""
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

// Checking if Blood Group is available
        if (teacherData!!.bloodGroup == null || teacherData!!.bloodGroup!!.isEmpty()) {
            findViewById<Spinner>(R.id.spnBloodGroupTeacher).setSelection(0)
        } else {
            // The saved string must exactly match a BloodGroup constant name, or valueOf throws.
            // Its ordinal is then the matching spinner position.
            findViewById<Spinner>(R.id.spnBloodGroupTeacher).setSelection(
                BloodGroup.valueOf(teacherData!!.bloodGroup.toString()).ordinal,true)
        }


        if (teacherData != null) {
            if (teacherData!!.teacher_photo != null) {
                // Only a URL containing .jpeg, .png or .jpg counts as an existing photo and is
                // loaded with Glide. Any other value clears isCorrectImage.
                if ((teacherData!!.teacher_photo?.toLowerCase()
                        ?.contains(".jpeg")!! || teacherData!!.teacher_photo?.toLowerCase()
                        ?.contains(".png")!! || teacherData!!.teacher_photo?.toLowerCase()
                        ?.contains(".jpg")!!)
                ) {
                    isCorrectImage = true
                    Glide.with(this).load(teacherData!!.teacher_photo)
                        .placeholder(R.drawable.user_)
                        .into(findViewById<CircleImageView>(R.id.imgTeacherImage))


                } else {
                    isCorrectImage = false
                }
                if (teacherData!!.teacher_photo != null) {
                    Log.e("AIMAA: ", teacherData!!.teacher_photo!!)
                }
            }

            findViewById<EditText>(R.id.etTeacherName).setText(teacherData?.name)
            findViewById<EditText>(R.id.etTeacherUserName).setText(teacherData?.username)
            // The stored password is put in the field as plain text. showHidePassword decides only
            // whether it is masked on screen.
            findViewById<EditText>(R.id.etPassword).setText(teacherData?.password)
            findViewById<EditText>(R.id.etLocation).setText(teacherData?.location)
            findViewById<Button>(R.id.btnSubmit).text = getString(R.string.update)
        }

        var etTeacherName = findViewById<EditText>(R.id.etTeacherName)
        var etTeacherUserName = findViewById<EditText>(R.id.etTeacherUserName)
        var etPassword = findViewById<EditText>(R.id.etPassword)
        var etLocation = findViewById<EditText>(R.id.etLocation)
        var btnSubmit = findViewById<Button>(R.id.btnSubmit)


        btnSubmit.setOnClickListener(View.OnClickListener {

            var teacherName = etTeacherName.text.toString().trim()
            var teacherUserName = etTeacherUserName.text.toString().trim()
            val password = etPassword.text.toString().trim()
            val location = etLocation.text.toString().trim()

            selectedBatches = ""
            for (i in batchAdapter.batchesList.indices) {
                if (batchAdapter.batchesList[i].isSelected) {
                    selectedBatches =
                        if (selectedBatches.isEmpty()) batchAdapter.batchesList[i].batchName else "$selectedBatches,${batchAdapter.batchesList[i].batchName}"
                }
            }

            when {
                teacherName == "" -> {
                    BaseActivity.showToast(mContext, getString(R.string.teacher_name_empty))
                }
                teacherUserName == "" -> {
                    BaseActivity.showToast(mContext, getString(R.string.teacher_username_empty))
                }
                selectedBatches.isEmpty() -> {
                    BaseActivity.showToast(mContext, getString(R.string.no_batch_selected))
                }
                password == "" -> {
                    BaseActivity.showToast(mContext, getString(R.string.password_empty))
                }

                else -> {
                    doEditTeacher(
                        teacherName,
                        teacherUserName,
                        selectedBatches, password, location
                    )

                }

            }


        })


    }


    // API to Edit Teacher
    private fun doEditTeacher(
        teacherName: String,
        teacherUserName: String,
        selectedBatches: String,
        password: String,
        location: String
    ) {

        val supervisorId = AppPreference.getStringPreference(mContext, "TeacherId")
        // The teacher's ID comes from the edit data and is sent as its own part so the server
        // knows which record to update.
        val teacherId = teacherData!!.id
        var apiServiceCall: Call<ResponseBody>? = null
        if (NetworkHandler.isNetworkAvailable(mContext)) {
            val fSupervisorId = RequestBody.create(MediaType.parse("text"), supervisorId)
            val fTeacherId = RequestBody.create(MediaType.parse("text"), teacherId)
            val fname = RequestBody.create(MediaType.parse("text"), teacherName)
            val fUserName = RequestBody.create(MediaType.parse("text"), teacherUserName)
            val fBatches = RequestBody.create(MediaType.parse("text"), selectedBatches)
            val fpsw = RequestBody.create(MediaType.parse("text"), password)
            val flocation = RequestBody.create(MediaType.parse("text"), location)
            val bloodgroup = RequestBody.create(MediaType.parse("text"), sBloodGroup)

            // The photo rule matches add mode: an image part is sent only after a successful
            // capture-and-crop during this session. Otherwise the server gets only the text
            // fields.
            if (photo != null && ::resultUri.isInitialized) {
                val filePath = FilePath().getPath(this@AddTeacherActivity, resultUri)
                val file = File(filePath)
                val fileRequestBody = RequestBody.create(MediaType.parse("image/*"), file)
                val image = MultipartBody.Part.createFormData(
                    "teacher_photo",
                    file.name, fileRequestBody
                )
                apiServiceCall = retrofitClient?.editTeacher(
                    fSupervisorId, fTeacherId, fname, fUserName, fBatches, flocation,
                    fpsw, bloodgroup, image
                )
                apiServiceCall?.let { handleEditTeacherResponse(it) }
            } else {
                apiServiceCall = retrofitClient?.editTeacher(
                    fSupervisorId, fTeacherId, fname, fUserName, fBatches, flocation,
                    fpsw, bloodgroup
                )
                apiServiceCall?.let { handleEditTeacherResponse(it) }
            }
        }

    }

    // API response of Edit Teacher
    private fun handleEditTeacherResponse(apiServiceCall: Call<ResponseBody>) {

        RetrofitService.getResponseBody(
            SpotsDialog(mContext),
            apiServiceCall,
            object : WebResponse {
                override fun onResponseSuccess(response: Response<*>) {
                    val resp = response.body() as ResponseBody?
                    val jsonRESULTS = JSONObject(resp!!.string())
                    val status = jsonRESULTS.getString("status")
                    if (status == "1") {
                        goBackToPreviousActivity(jsonRESULTS.getString("message"))
                    } else {
                        // Unlike add mode, a status other than "1" here is shown as an alert
                        // rather than a toast.
                        AppAlerts().show(
                            mContext,
                            jsonRESULTS.getString("message")
                        )
                    }
                }

                override fun onResponseFailed(error: String) {
                    Log.v("RESPONSE_ERROR", error)
                }
            })
    }

    /**
     * Shows a success alert with only an OK button. Pressing it calls onBackPressed, which closes
     * the screen with the exit transition.
     */
    private fun goBackToPreviousActivity(msg: String) {

        AppAlerts().showAlertWithAction(
            mContext,
            getString(R.string.alert_title_success),
            msg,
            getString(R.string.positive_btn_ok),
            "", DialogInterface.OnClickListener { dialog, which ->
                onBackPressed()
            }, false
        )
    }

    /**
     * Toggles masking on the password field and swaps the eye icon to match. A null transformation
     * shows plain text, and a new PasswordTransformationMethod masks it again.
     */
    private fun showHidePassword() {
        if (!isPasswordVisible) {
            findViewById<EditText>(R.id.etPassword).transformationMethod = null
            isPasswordVisible = true
            findViewById<ImageView>(R.id.imgShowPassword).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icf_eye_clicked))
        } else {
            findViewById<EditText>(R.id.etPassword).transformationMethod = PasswordTransformationMethod()
            isPasswordVisible = false
            findViewById<ImageView>(R.id.imgShowPassword).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icf_eye))
        }
    }

    /**
     * The exit animation is applied after the normal back handling, both for the system back key
     * and for the success alert.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        QuendelTransition.overridePendingTransitionExit(this)
    }


}
