/*
 * Adds a language flag to outgoing OkHttp requests when the saved locale preference is "ur": GET
 * requests gain a lang=urdu query parameter, and POST bodies gain "&lang=urdu" through
 * getNewPostRequest. Any other method or locale passes through unchanged.
 */
package com.prilatia.ut.tarbiyah.utils;

import com.prilatia.ut.tarbiyah.app.MyApplication;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

public class RetrofitUtil {

    public static Request interceptRequest(Request request) throws IOException {
        if (AppPreference.getStringPreference(MyApplication.Companion.getInstance(),"_locale_key").equals("ur")) {
            switch (request.method()) {
                case "POST":
                    // The leading & joins the flag to a form-encoded body as one more field, so
                    // a=1 becomes a=1&lang=urdu.
                    return getNewPostRequest(request, "&lang=urdu");
                case "GET":
                    HttpUrl url = request.url().newBuilder()
                            .addQueryParameter("lang", "urdu")
                            .build();
                    return request.newBuilder()
                            .url(url)
                            .build();
            }
        }
        return request;
    }

    private static Request getNewPostRequest(Request request, String append) throws IOException {
        // Keeps the whole body in memory so it can be read back after the suffix is appended
        BufferedSink bufferedSink = new Buffer();
        if (request.body() != null)
            request.body().writeTo(bufferedSink);
        bufferedSink.writeString(append, Charset.defaultCharset());
        // The rebuilt body keeps the original request's content type.
        RequestBody newRequestBody = RequestBody.create(request.body().contentType(), bufferedSink.buffer().readUtf8());
        return request.newBuilder().post(newRequestBody).build();
    }

}
