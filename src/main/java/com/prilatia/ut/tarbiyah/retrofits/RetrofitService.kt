/*
 * Builds the shared Retrofit client for the school API and runs its calls asynchronously behind a
 * progress dialog. Constructing RetrofitService sets up an OkHttp client with long timeouts and a
 * request-rewriting interceptor. When a progress listener is already set in the companion, it also
 * adds a network interceptor that wraps response bodies in ProgressResponseBody, and the resulting
 * API interface is stored in the companion's shared client field. Callers get an interface from
 * retrofit, progressRetrofit or the separately built rxClient. They then pass a Call to one of the
 * companion helpers, which show the dialog, enqueue the call and route the outcome to a
 * WebResponse.
 */
package com.prilatia.ut.tarbiyah.retrofits

import com.prilatia.ut.tarbiyah.model.create_notification.AllNotificationModel
import com.prilatia.ut.tarbiyah.model.finger_print_login.FingerPrintLoginModel
import com.prilatia.ut.tarbiyah.model.holiday.AllHolidayModel
import com.prilatia.ut.tarbiyah.model.product.AllProductModel
import com.prilatia.ut.tarbiyah.model.raise_requirement.AllRequireProductModel
import com.prilatia.ut.tarbiyah.model.student.AllStudentModel
import com.prilatia.ut.tarbiyah.model.supervisor.teacher.AllTeacherModel
import com.prilatia.ut.tarbiyah.model.team_grade.all_team.AllTeamModel
import com.prilatia.ut.tarbiyah.utils.AppProgressDialog
import com.prilatia.ut.tarbiyah.utils.RetrofitUtil
import com.vallalix.retrofits.RetrofitApiClient
import com.vallalix.retrofits.WebResponse
import com.vallalix.retrofits.WebServiceResponse

import dmax.dialog.SpotsDialog

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Instances hold no state of their own; constructing one only runs init, which replaces the shared
 * companion client every time.
 */
class RetrofitService {
    init {
        var logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY

        // Read, write and connect each allow 300 seconds, five minutes, so slow large transfers
        // are not cut off by OkHttp's much shorter defaults.
        val httpClient = OkHttpClient.Builder()
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .connectTimeout(300, TimeUnit.SECONDS)

        // Application interceptor: each outgoing request is replaced by whatever
        // RetrofitUtil.interceptRequest returns before the chain proceeds, so that rewrite applies
        // to every call made through this client.
        httpClient.interceptors().add(Interceptor { chain ->
            chain.proceed(RetrofitUtil.interceptRequest(chain.request()))
        })

        // The listener is checked only here, at construction, so assigning progressListener later
        // has no effect on an already built client until another RetrofitService is created, as
        // progressRetrofit does.
        if (progressListener != null) {
            httpClient.addNetworkInterceptor(object : Interceptor {

                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                    // Only the body is swapped; newBuilder carries over status, headers and the
                    // rest of the response, and a null body stays null because let is skipped.
                    val originalResponse = chain.proceed(chain.request())
                    return originalResponse.newBuilder()
                        .body(
                            originalResponse.body()
                                ?.let { ProgressResponseBody(it, progressListener!!) })
                        .build()
                }
            })
        }

        // The base URL comes from the school.api.url system property, with a built-in fallback
        // when it is unset; Retrofit needs it to end in a slash for relative endpoint paths to
        // resolve.
        val builder = Retrofit.Builder()
            .baseUrl(System.getProperty("school.api.url", "https://www.school-portal.example/newapicalls/"))
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create())
        val retrofit = builder.build()
        client = retrofit.create(RetrofitApiClient::class.java)
    }

    /**
     * Delegates content type and length to the wrapped body and intercepts only reading, so
     * consumers see the same bytes while the listener learns how far the download has got.
     */
    private class ProgressResponseBody(
        private val responseBody: ResponseBody,
        private val progressListener: ProgressListener
    ) :
        ResponseBody() {

        /**
         * Cached so repeated source() calls return one buffered wrapper; a second wrapper over the
         * same underlying source would restart the count and split buffered data between readers.
         */
        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? {
            return responseBody.contentType()
        }

        override fun contentLength(): Long {
            // OkHttp reports -1 here when the length is unknown, and that value reaches the
            // listener unchanged.
            return responseBody.contentLength()
        }

        override fun source(): BufferedSource {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()))
            }
            return bufferedSource!!
        }

        /**
         * Wraps the raw source so every read passes through the counting override below before
         * data reaches the buffer.
         */
        private fun source(source: Source): Source {
            return object : ForwardingSource(source) {

                /**
                 * Running total for this one body, kept across all read calls on the wrapper.
                 */
                internal var totalBytesRead = 0L

                @Throws(IOException::class)
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                    // Called on every read, including the final exhausted one; a 1000-byte body
                    // read as 600 then 400 reports (600, 1000, false), (1000, 1000, false), then
                    // (1000, 1000, true).
                    progressListener.update(
                        totalBytesRead,
                        responseBody.contentLength(),
                        bytesRead == -1L
                    )
                    return bytesRead
                }
            }
        }
    }

    companion object {
        /**
         * Shared API interface overwritten by each constructor run; the helper methods below never
         * read it, and callers reach it through the getters.
         */
        var client: RetrofitApiClient? = null
        /**
         * Must be assigned before retrofit or progressRetrofit builds the client for the progress
         * interceptor to be installed.
         */
        var progressListener: ProgressListener? = null

        /**
         * Builds the client lazily on first access and reuses it afterwards, so it returns
         * whichever client was built last, including one built by progressRetrofit with progress
         * reporting.
         */
        val retrofit: RetrofitApiClient?
            get() {
                if (client == null) {
                    RetrofitService()
                }
                return client
            }

        /**
         * Always constructs a fresh RetrofitService, picking up the current progressListener, and
         * that new client also becomes what retrofit returns from then on.
         */
        val progressRetrofit: RetrofitApiClient?
            get() {
                RetrofitService()
                return client
            }

        /**
         * Builds a new Retrofit on every access with a default OkHttp client, so none of the
         * timeouts, request interception or progress reporting from init apply; the RxJava adapter
         * lets interface methods return Observables.
         */
        val rxClient: RetrofitApiClient
            get() = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("school.api.url", "https://www.school-portal.example/newapicalls/"))
                .build()
                .create(RetrofitApiClient::class.java)

        /**
         * Untyped variant: the raw ResponseBody is passed on without conversion, leaving parsing
         * to the WebResponse side.
         */
        fun getResponseBody(
            progressDialog: SpotsDialog?,
            method: Call<ResponseBody>,
            webResponse: WebResponse
        ) {
            // Shown before enqueue so the dialog is already up before any callback can hide it.
            AppProgressDialog.show(progressDialog)
            method.enqueue(object : Callback<ResponseBody> {
                // Retrofit calls onResponse for any HTTP reply, error statuses included, so
                // deciding between success and error is left to WebServiceResponse.handleResponse.
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Hidden before handing off, so the dialog is dismissed even if the handler
                    // then throws.
                    AppProgressDialog.hide(progressDialog)
                    WebServiceResponse.handleResponse(response, webResponse)
                }

                // Reached when no HTTP response is available, such as network errors, timeouts,
                // cancellation or a body that fails conversion.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppProgressDialog.hide(progressDialog)
                    // A Throwable with a null message is reported by its own text.
                    webResponse.onResponseFailed(t.message ?: t.toString())

                }
            })
        }

        /**
         * The same show, enqueue and hide flow as getResponseBody, typed to AllStudentModel.
         */
        fun getAllStudent(
            progressDialog: SpotsDialog?,
            method: Call<AllStudentModel>,
            webResponse: WebResponse
        ) {
            AppProgressDialog.show(progressDialog)
            method.enqueue(object : Callback<AllStudentModel> {
                override fun onResponse(
                    call: Call<AllStudentModel>,
                    response: Response<AllStudentModel>
                ) {
                    AppProgressDialog.hide(progressDialog)
                    WebServiceResponse.handleResponse(response, webResponse)
                }

                override fun onFailure(call: Call<AllStudentModel>, t: Throwable) {
                    AppProgressDialog.hide(progressDialog)
                    webResponse.onResponseFailed(t.message ?: t.toString())

                }
            })
        }

        /**
         * Same show, enqueue and hide flow, typed to AllTeamModel; the Gson converter parses the
         * body into that type before onResponse runs.
         */
        fun getAllTeam(
            progressDialog: SpotsDialog?,
            method: Call<AllTeamModel>,
            webResponse: WebResponse
        ) {
            AppProgressDialog.show(progressDialog)
            method.enqueue(object : Callback<AllTeamModel> {
                override fun onResponse(
                    call: Call<AllTeamModel>,
                    response: Response<AllTeamModel>
                ) {
                    AppProgressDialog.hide(progressDialog)
                    WebServiceResponse.handleResponse(response, webResponse)
                }

                // A body that cannot be parsed as AllTeamModel arrives here rather than in
                // onResponse.
                override fun onFailure(call: Call<AllTeamModel>, t: Throwable) {
                    AppProgressDialog.hide(progressDialog)
                    webResponse.onResponseFailed(t.message ?: t.toString())

                }
            })
        }

        /**
         * Same flow, typed to AllNotificationModel.
         */
        fun getAllMsg(
            progressDialog: SpotsDialog?,
            method: Call<AllNotificationModel>,
            webResponse: WebResponse
        ) {
            AppProgressDialog.show(progressDialog)
            method.enqueue(object : Callback<AllNotificationModel> {
                override fun onResponse(
                    call: Call<AllNotificationModel>,
                    response: Response<AllNotificationModel>
                ) {
                    AppProgressDialog.hide(progressDialog)
                    WebServiceResponse.handleResponse(response, webResponse)
                }

                override fun onFailure(call: Call<AllNotificationModel>, t: Throwable) {
                    AppProgressDialog.hide(progressDialog)
                    webResponse.onResponseFailed(t.message ?: t.toString())

                }
            })
        }

        /**
         * Same flow, typed to AllHolidayModel.
         */
        fun getHolidayList(
            progressDialog: SpotsDialog?,
            method: Call<AllHolidayModel>,
            webResponse: WebResponse
        ) {
            AppProgressDialog.show(progressDialog)
            method.enqueue(object : Callback<AllHolidayModel> {
                override fun onResponse(
                    call: Call<AllHolidayModel>,
                    response: Response<AllHolidayModel>
                ) {
                    AppProgressDialog.hide(progressDialog)
                    WebServiceResponse.handleResponse(response, webResponse)
                }

                override fun onFailure(call: Call<AllHolidayModel>, t: Throwable) {
                    AppProgressDialog.hide(progressDialog)
                    webResponse.onResponseFailed(t.message ?: t.toString())

                }
            })
        }

        /**
         * Same flow, typed to AllProductModel.
         */
        fun allProducts(
            progressDialog: SpotsDialog?,
            method: Call<AllProductModel>,
            webResponse: WebResponse
        ) {
            AppProgressDialog.show(progressDialog)
            method.enqueue(object : Callback<AllProductModel> {
                override fun onResponse(
                    call: Call<AllProductModel>,
                    response: Response<AllProductModel>
                ) {
                    AppProgressDialog.hide(progressDialog)
                    WebServiceResponse.handleResponse(response, webResponse)
                }

                override fun onFailure(call: Call<AllProductModel>, t: Throwable) {
                    AppProgressDialog.hide(progressDialog)
                    webResponse.onResponseFailed(t.message ?: t.toString())

                }
            })
        }

        /**
         * Same flow, typed to AllRequireProductModel.
         */
        fun allRaiseProducts(
            progressDialog: SpotsDialog?,
            method: Call<AllRequireProductModel>,
            webResponse: WebResponse
        ) {
            AppProgressDialog.show(progressDialog)
            method.enqueue(object : Callback<AllRequireProductModel> {
                override fun onResponse(
                    call: Call<AllRequireProductModel>,
                    response: Response<AllRequireProductModel>
                ) {
                    AppProgressDialog.hide(progressDialog)
                    WebServiceResponse.handleResponse(response, webResponse)
                }

                override fun onFailure(call: Call<AllRequireProductModel>, t: Throwable) {
                    AppProgressDialog.hide(progressDialog)
                    webResponse.onResponseFailed(t.message ?: t.toString())

                }
            })
        }

        /**
         * Same flow, typed to AllTeacherModel.
         */
        fun allTeacherList(
            progressDialog: SpotsDialog?,
            method: Call<AllTeacherModel>,
            webResponse: WebResponse
        ) {
            AppProgressDialog.show(progressDialog)
            method.enqueue(object : Callback<AllTeacherModel> {
                override fun onResponse(
                    call: Call<AllTeacherModel>,
                    response: Response<AllTeacherModel>
                ) {
                    AppProgressDialog.hide(progressDialog)
                    WebServiceResponse.handleResponse(response, webResponse)
                }

                override fun onFailure(call: Call<AllTeacherModel>, t: Throwable) {
                    AppProgressDialog.hide(progressDialog)
                    webResponse.onResponseFailed(t.message ?: t.toString())

                }
            })
        }

        /**
         * The same show, enqueue and hide flow as getResponseBody, typed to
         * FingerPrintLoginModel.
         */
        fun userByFingerPrint(
            progressDialog: SpotsDialog?,
            method: Call<FingerPrintLoginModel>,
            webResponse: WebResponse
        ) {
            // A null dialog is passed straight to AppProgressDialog.show and hide, as in every
            // helper here.
            AppProgressDialog.show(progressDialog)
            method.enqueue(object : Callback<FingerPrintLoginModel> {
                override fun onResponse(
                    call: Call<FingerPrintLoginModel>,
                    response: Response<FingerPrintLoginModel>
                ) {
                    AppProgressDialog.hide(progressDialog)
                    WebServiceResponse.handleResponse(response, webResponse)
                }

                override fun onFailure(call: Call<FingerPrintLoginModel>, t: Throwable) {
                    AppProgressDialog.hide(progressDialog)
                    // As in every helper, only a text message reaches the WebResponse; the
                    // Throwable itself is not passed on.
                    webResponse.onResponseFailed(t.message ?: t.toString())

                }
            })
        }

    }
}
