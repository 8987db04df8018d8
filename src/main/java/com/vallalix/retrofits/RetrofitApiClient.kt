/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. A Retrofit instance generates
 * the implementation, and each method builds a request to a PHP script path resolved against that
 * instance's base URL. A method only creates a Call: nothing is sent until the caller runs execute
 * or enqueue, and one Call object runs at most once, so a retry needs clone. Most methods post
 * form-encoded fields, while the teacher and student add and edit calls send multipart parts.
 * Replies come back either as a raw ResponseBody the caller must parse and close, or as a model
 * class that needs a matching converter on the Retrofit instance.
 */
package com.vallalix.retrofits

import com.prilatia.ut.tarbiyah.model.CommonResponseModel
import com.prilatia.ut.tarbiyah.model.GetAllNotificationResponseModel
import com.prilatia.ut.tarbiyah.model.GetAllOrganizationResponseModel
import com.prilatia.ut.tarbiyah.model.GetBatchesListResponseModel
import com.prilatia.ut.tarbiyah.model.GetBatchiesListResponseModel
import com.prilatia.ut.tarbiyah.model.GetLocationIMEIDetailResponseModel
import com.prilatia.ut.tarbiyah.model.SendNotificationResponseModel
import com.prilatia.ut.tarbiyah.model.create_notification.AllNotificationModel
import com.prilatia.ut.tarbiyah.model.finger_print_login.FingerPrintLoginModel
import com.prilatia.ut.tarbiyah.model.holiday.AllHolidayModel
import com.prilatia.ut.tarbiyah.model.product.AllProductModel
import com.prilatia.ut.tarbiyah.model.raise_requirement.AllRequireProductModel
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.supervisor.teacher.AllTeacherModel
import com.prilatia.ut.tarbiyah.model.team_grade.all_team.AllTeamModel

import daar.ut.tarbiyah.model.GetLocationTeacherListResponseModel

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * No path starts with a slash, so Retrofit appends each one to the base URL's own path, and
 * Retrofit refuses a base URL that does not end in a slash.
 */
interface RetrofitApiClient {

    // Login API.....................................
    @FormUrlEncoded
    @POST("check_login.php")
    fun doLogin(@Field("username") username: String?,@Field("password") password: String?,@Field("device_id") device_id: String?,@Field("device_token") device_token: String?): Call<ResponseBody>

    /**
     * Identifies the account by id and type instead of a username and password, and sends
     * device_id the same way both doLogin overloads do.
     */
    @FormUrlEncoded
    @POST("admin_login.php")
    fun doAdminLogin(@Field("id") id: String?, @Field("type") type: String?,@Field("device_id") device_id: String?): Call<ResponseBody>

    /**
     * This three-argument doLogin posts to a different script than the four-argument one above,
     * which also carries device_token; Kotlin picks the overload by argument count, so adding or
     * dropping the token argument silently switches the endpoint being called.
     */
    @FormUrlEncoded
    @POST("check_admin_login.php")
    fun doLogin(@Field("username") username: String?,@Field("password") password: String?,@Field("device_id") device_id: String?): Call<ResponseBody>

    /**
     * The Kotlin parameter is named deviceId but the form key is device_code; only the key string
     * reaches the server.
     */
    @FormUrlEncoded
    @POST("check_device_code.php")
    fun checkAppCode(@Field("device_code") deviceId: String?) : Call<ResponseBody>

    /**
     * Parsed into AllNotificationModel by the Retrofit converter; a reply that does not fit that
     * class fails the call instead of producing a response.
     */
    @GET("text_list.php")
    fun getAllNotifications(): Call<AllNotificationModel>

    /**
     * Returns the raw body, which holds the connection open until the caller reads or closes it.
     */
    @GET("languages.php")
    fun getLanguages(): Call<ResponseBody>

    /**
     * Each of the three book lists sends a single language field; Retrofit leaves out a field
     * whose value is null, so a null language posts no language key at all.
     */
    @FormUrlEncoded
    @POST("direct_book.php")
    fun getDirectBook(@Field("language") language: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("portfolio.php")
    fun getPortfolioBooks(@Field("language") language: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("all_books.php")
    fun getAllBooks(@Field("language") language: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user_info.php")
    fun getUserInfo(@FieldMap requestMap: HashMap<String, String>): Call<ResponseBody>

    @GET
    @Streaming
    fun downloadFile(@Url url: String): Call<ResponseBody>

    /**
     * Both PDF report calls take the same five fields and differ only in script; null fields are
     * dropped, so passing student_id as null posts only type, from_date, to_date and teacher_id.
     */
    @FormUrlEncoded
    @POST("pdf_reports.php")
    fun downloadReports(@Field("type") type: String?,@Field("from_date") from_date : String?,@Field("to_date") to_date : String?,@Field("student_id") student_id : String?,@Field("teacher_id") teacher_id : String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("supervisor_pdf_reports.php")
    fun downloadSuperVisorReports(@Field("type") type: String?,@Field("from_date") from_date : String?,@Field("to_date") to_date : String?,@Field("student_id") student_id : String?,@Field("teacher_id") teacher_id : String?): Call<ResponseBody>

    /**
     * Takes the same five fields as the PDF downloads but targets the report data scripts; the
     * reply is still a raw body the caller parses.
     */
    @FormUrlEncoded
    @POST("report_data.php")
    fun generateReports(@Field("type") type: String?,@Field("from_date") from_date : String?,@Field("to_date") to_date : String?,@Field("student_id") student_id : String?,@Field("teacher_id") teacher_id : String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("supervisor_report_data.php")
    fun generateSupervisorReports(@Field("type") type: String?,@Field("from_date") from_date : String?,@Field("to_date") to_date : String?,@Field("student_id") student_id : String?,@Field("teacher_id") teacher_id : String?): Call<ResponseBody>

    @Multipart
    @POST("add_teacher.php")
    fun addTeacher(@Part("supervisor_id") supervisor_id: RequestBody,@Part("teacher_name") teacher_name: RequestBody,
                   @Part("batches") batch: RequestBody,@Part("location") location: RequestBody,@Part("password") password : RequestBody,
                   @Part("blood_group") bloodGroup: RequestBody,@Part teacher_photo: MultipartBody.Part) : Call<ResponseBody>

    @Multipart
    @POST("add_teacher.php")
    fun addTeacher(@Part("supervisor_id") supervisor_id: RequestBody,@Part("teacher_name") teacher_name: RequestBody,
                   @Part("batches") batch: RequestBody,@Part("location") location: RequestBody,@Part("password") password : RequestBody,
                   @Part("blood_group") bloodGroup: RequestBody) : Call<ResponseBody>

    /**
     * Edit adds id and username parts to the add shape; the caller wraps every text value as a
     * RequestBody, whose media type goes into that part's header.
     */
    @Multipart
    @POST("edit_teacher.php")
    fun editTeacher(@Part("supervisor_id") supervisor_id: RequestBody, @Part("id") id: RequestBody,@Part("teacher_name") teacher_name: RequestBody, @Part("username") username: RequestBody,
                   @Part("batches") batch: RequestBody,@Part("location") location: RequestBody,@Part("password") password : RequestBody,
                   @Part("blood_group") bloodGroup: RequestBody,@Part teacher_photo: MultipartBody.Part) : Call<ResponseBody>

    @Multipart
    @POST("edit_teacher.php")
    fun editTeacher(@Part("supervisor_id") supervisor_id: RequestBody, @Part("id") id: RequestBody,@Part("teacher_name") teacher_name: RequestBody, @Part("username") username: RequestBody,
                   @Part("batches") batch: RequestBody,@Part("location") location: RequestBody,@Part("password") password : RequestBody,
                   @Part("blood_group") bloodGroup: RequestBody) : Call<ResponseBody>

    @FormUrlEncoded
    @POST("delete_teacher.php")
    fun deleteTeacher(@Field("supervisor_id") supervisor_id: String? ,@Field("id") id: String?) : Call<ResponseBody>

    @FormUrlEncoded
    @POST("teachers_list.php")
    fun allTeacher(@Field("supervisor_id") supervisor_id: String?) : Call<AllTeacherModel>

    /**
     * Student add and edit repeat the with-photo and without-photo pattern; the teacher link goes
     * under the key TeacherId, while scripts such as change_password.php use teacher_id, so each
     * key string must stay exactly as written for its endpoint.
     */
    @Multipart
    @POST("add_student.php")
    fun addStudent(@Part("student_name") student_name: RequestBody, @Part("blood_group") bloodGroup: RequestBody,
                   @Part("contact") contact: RequestBody,@Part("TeacherId") teacherId : RequestBody,
                   @Part ("admission_fee_type") admission_fee_type : RequestBody,
                   @Part ("admission_fee_amount") admission_fee_amount : RequestBody,
                   @Part ("monthly_fee_type") monthly_fee_type : RequestBody,
                   @Part ("monthly_fee_amount") monthly_fee_amount : RequestBody,
                   @Part ("admission_date") admission_date : RequestBody,
                   @Part student_photo: MultipartBody.Part) : Call<ResponseBody>

    @Multipart
    @POST("add_student.php")
    fun addStudent(@Part("student_name") student_name: RequestBody, @Part("blood_group") bloodGroup: RequestBody,
                   @Part("contact") contact: RequestBody,@Part("TeacherId") teacherId : RequestBody,
                   @Part ("admission_fee_type") admission_fee_type : RequestBody,
                   @Part ("admission_fee_amount") admission_fee_amount : RequestBody,
                   @Part ("monthly_fee_type") monthly_fee_type : RequestBody,
                   @Part ("monthly_fee_amount") monthly_fee_amount : RequestBody,
                   @Part ("admission_date") admission_date : RequestBody) : Call<ResponseBody>

    /**
     * Edit puts id right after student_name; all parts are RequestBody, so swapping two arguments
     * still compiles but sends each value under the other's key.
     */
    @Multipart
    @POST("edit_student.php")
    fun editStudent(@Part("student_name") student_name: RequestBody, @Part("id") id: RequestBody,@Part("blood_group") bloodGroup: RequestBody,
                           @Part("contact") contact: RequestBody,@Part("TeacherId") teacherId : RequestBody,
                            @Part ("admission_fee_type") admission_fee_type : RequestBody,
                            @Part ("admission_fee_amount") admission_fee_amount : RequestBody,
                            @Part ("monthly_fee_type") monthly_fee_type : RequestBody,
                            @Part ("monthly_fee_amount") monthly_fee_amount : RequestBody,
                            @Part ("admission_date") admission_date : RequestBody,
                            @Part student_photo: MultipartBody.Part) : Call<ResponseBody>

    @Multipart
    @POST("edit_student.php")
    fun editStudent(@Part("student_name") student_name: RequestBody, @Part("id") id: RequestBody,@Part("blood_group") bloodGroup: RequestBody,
                    @Part("contact") contact: RequestBody,@Part("TeacherId") teacherId : RequestBody,
                    @Part ("admission_fee_type") admission_fee_type : RequestBody,
                    @Part ("admission_fee_amount") admission_fee_amount : RequestBody,
                    @Part ("monthly_fee_type") monthly_fee_type : RequestBody,
                    @Part ("monthly_fee_amount") monthly_fee_amount : RequestBody,
                    @Part ("admission_date") admission_date : RequestBody) : Call<ResponseBody>

    /**
     * Returns AllStudentModel through the converter; a null teacherId drops the TeacherId field
     * entirely.
     */
    @FormUrlEncoded
    @POST("students.php")
    fun allStudentByTeacher(@Field("TeacherId") teacherId: String?): Call<AllStudentModel>

    @FormUrlEncoded
    @POST("delete_student.php")
    fun doDeleteStudent(@Field("id") id: String?,@Field("TeacherId") teacherId : String?): Call<ResponseBody>

    /**
     * Old and new passwords travel as plain form fields in the request body; the teacher and
     * supervisor variants differ only in script and in the id key.
     */
    @FormUrlEncoded
    @POST("change_password.php")
    fun changePassword(@Field("old_password") oldPassword: String?,@Field("new_password") newPassword : String?,@Field("teacher_id") teacherId : String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("change_password_supervisor.php")
    fun changeSupervisorPassword(@Field("old_password") oldPassword: String?,@Field("new_password") newPassword : String?,@Field("supervisor_id") supervisor_id : String?): Call<ResponseBody>

    /**
     * Dates go as caller-formatted strings; no format is checked on this side.
     */
    @FormUrlEncoded
    @POST("add_holiday.php")
    fun createHolidays(@Field("holiday_title") holidayTitle: String?,@Field("date_from") dateFrom : String?,@Field("date_to") dateTo : String?,@Field("teacher_id") teacherId : String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("holidays_list.php")
    fun getAllHolidays(@Field("teacher_id") teacherId: String?): Call<AllHolidayModel>

    /**
     * student_ids is one string field, so the caller joins several ids into a single value before
     * the call; editTeam below sends the same fields plus id.
     */
    @FormUrlEncoded
    @POST("add_team.php")
    fun createTeam(@Field("TeacherId") teacherId: String?,@Field("team_name") teamName : String?,@Field("batch") batch : String?,@Field("student_ids") student_ids : String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("team_list.php")
    fun allTeamsByTeacher(@Field("TeacherId") teacherId: String?): Call<AllTeamModel>

    @FormUrlEncoded
    @POST("delete_team.php")
    fun doDeleteTeam(@Field("id") id: String?,@Field("TeacherId") teacherId : String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("edit_team.php")
    fun editTeam(@Field("TeacherId") teacherId: String?,@Field("id") id : String?,@Field("team_name") teamName : String?,@Field("batch") batch : String?,@Field("student_ids") student_ids : String?): Call<ResponseBody>

    /**
     * Both rating calls take identical arguments, so only the method chosen decides which script
     * receives them.
     */
    @FormUrlEncoded
    @POST("add_rating.php")
    fun submitStudentRatings(@Field("id") id: String?,@Field("grade_point") grade_point : String?,@Field("TeacherId") teacherId : String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("submit_grade.php")
    fun submitTeamRatings(@Field("id") id: String?,@Field("grade_point") grade_point : String?,@Field("TeacherId") teacherId : String?): Call<ResponseBody>

    /**
     * All seven values, amounts and year included, are strings, so the caller formats numbers
     * first; for example 500 is passed as "500".
     */
    @FormUrlEncoded
    @POST("add_fee.php")
    fun submitFee(@Field("teacher_id") teacherId: String?, @Field("fee_type") fee_type : String?, @Field("student_id") student_id : String?, @Field("months") months : String?, @Field("year") year : String?, @Field("amount") amount : String?, @Field("receipt") receipt : String?): Call<ResponseBody>

    /**
     * ontime and lates are each a single string, so any set of students is encoded into it by the
     * caller.
     */
    @FormUrlEncoded
    @POST("add_attendance.php")
    fun submitStudentAttendance(@Field("teacher_id") teacherId: String?,@Field("ontime") ontime : String?,@Field("lates") lates : String?): Call<ResponseBody>

    /**
     * The reply is parsed into CommonResponseModel; with enqueue, a body the converter cannot
     * parse reaches onFailure, not onResponse.
     */
    @FormUrlEncoded
    @POST("add_device_token.php")
    fun updateFCMToken(@FieldMap requestMap: HashMap<String, String>): Call<CommonResponseModel>

    /**
     * Both product lists are plain GETs with no parameters, each parsed into its own model class.
     */
    @GET("plist.php")
    fun getAllProduct(): Call<AllProductModel>

    @GET("raise_rproducts.php")
    fun getAllRequireProduct(): Call<AllRequireProductModel>

    /**
     * ids is one string; the message may hold any text, since form encoding escapes reserved
     * characters.
     */
    @FormUrlEncoded
    @POST("send_sms.php")
    fun sendNotification(@Field("ids") ids: String?,@Field("message") message : String?,@Field("teacher_id") teacherId : String?): Call<ResponseBody>

    /**
     * products is a single string, so the caller serializes the product list into one value.
     */
    @FormUrlEncoded
    @POST("add_sale.php")
    fun submitSale(@Field("products") products: String?,@Field("id") id : String?,@Field("receipt") receipt : String?,@Field("teacher_id") teacherId : String?): Call<ResponseBody>

    /**
     * The teacher and supervisor requirement calls share their last five keys and differ in the id
     * key and script.
     */
    @FormUrlEncoded
    @POST("send_requirement.php")
    fun submitRequirement(@Field("teacher_id") teacherId : String?,@Field("other_name") other_name : String?,@Field("other_value") other_value : String?,@Field("qimar_quantity") qimar_quantity : String?,@Field("thob_quantity") thob_quantity : String?,@Field("products") products : String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("send_sp_requirement.php")
    fun submitSVRequirement(@Field("supervisor_id") supervisorId : String?,@Field("other_name") other_name : String?,@Field("other_value") other_value : String?,@Field("qimar_quantity") qimar_quantity : String?,@Field("thob_quantity") thob_quantity : String?,@Field("products") products : String?): Call<ResponseBody>

    @GET("all_messages.php")
    fun getAllMessages(): Call<GetAllNotificationResponseModel>

    @GET("supervisor_list.php")
    fun getOrganizationList(): Call<GetAllOrganizationResponseModel>

    /**
     * The map keys become the form keys, so the caller alone decides which fields the script
     * receives.
     */
    @FormUrlEncoded
    @POST("add_supervisor.php")
    fun addOrganization(@FieldMap requestMap: HashMap<String, String>): Call<CommonResponseModel>

    @FormUrlEncoded
    @POST("set_weekly_holiday.php")
    fun setWeekOff(@FieldMap requestDataMap: HashMap<String, String>): Call<GetBatchesListResponseModel>

    @GET("batches_list.php")
    fun getBatchesList(): Call<GetBatchesListResponseModel>

    /**
     * Sends whatever entries the map holds, as addOrganization does, but to the edit script.
     */
    @FormUrlEncoded
    @POST("edit_supervisor.php")
    fun updatingOrganization(@FieldMap requestMap: HashMap<String, String>): Call<CommonResponseModel>

    @FormUrlEncoded
    @POST("delete_supervisor.php")
    fun deleteOrganization(@Field("id") id : String?): Call<CommonResponseModel>

    @FormUrlEncoded
    @POST("delete_message.php")
    fun deleteNotification(@Field("id") messageId : String?): Call<CommonResponseModel>

    /**
     * The location teacher list and the location list share one response model class.
     */
    @FormUrlEncoded
    @POST("location_teachers.php")
    fun getTeacherList(@Field("location_id") locationId : String?): Call<GetLocationTeacherListResponseModel>

    @GET("locations_list.php")
    fun getLocationList(): Call<GetLocationTeacherListResponseModel>

    /**
     * Values are typed Any, and Retrofit converts each one to a field value through its string
     * converter, by default toString, so an Int 5 is sent as "5".
     */
    @FormUrlEncoded
    @POST("send_firebase_notification.php")
    fun sendFCMBySuperAdmin(@FieldMap requestMap: HashMap<String, Any>): Call<SendNotificationResponseModel>

    /**
     * Both fingerprint overloads post to the same script; the one without type omits the type key,
     * just as passing a null type does.
     */
    @FormUrlEncoded
    @POST("fprint_login.php")
    fun doFingerPrintLogin(@Field("device_id") device_id : String?): Call<FingerPrintLoginModel>

    @FormUrlEncoded
    @POST("fprint_login.php")
    fun doFingerPrintLogin(@Field("device_id") device_id : String?,@Field("type") type : String?): Call<FingerPrintLoginModel>

    @FormUrlEncoded
    @POST("students_count.php")
    fun getStudentCountWithBatch(@FieldMap requestMap: HashMap<String, String>): Call<GetBatchiesListResponseModel>

    @FormUrlEncoded
    @POST("get_messages.php")
    fun getMessagesById(@FieldMap requestMap: HashMap<String, String>): Call<GetAllNotificationResponseModel>

    /**
     * Returns GetLocationIMEIDetailResponseModel; a null id drops the only field and posts an
     * empty form.
     */
    @FormUrlEncoded
    @POST("get_imeis.php")
    fun getImeiById(@Field("id") id : String?): Call<GetLocationIMEIDetailResponseModel>

    /**
     * The map's entries are the only fields sent, so every value the script needs must be placed
     * in it by the caller.
     */
    @FormUrlEncoded
    @POST("add_imei.php")
    fun addUpdateDeleteImei(@FieldMap requestMap: HashMap<String, String>): Call<CommonResponseModel>

    @FormUrlEncoded
    @POST("updates_fees.php")
    fun updateFeeBySuperVisor(@FieldMap requestMap: HashMap<String, String>): Call<CommonResponseModel>
}
