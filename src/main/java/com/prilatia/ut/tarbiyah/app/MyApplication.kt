/*
 * Application subclass that stores itself in a companion field for global access, wraps its base
 * context through LocaleManager, reapplies the locale on configuration changes, sets up the
 * WebView cache interceptor at startup and lends out a single lazily built Gson.
 */
package com.prilatia.ut.tarbiyah.app

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.prilatia.ut.tarbiyah.utils.LocaleManager
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import ren.yale.android.cachewebviewlib.CacheType
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig

class MyApplication : Application() {

    private var mGson: Gson? = null

    companion object {
        /**
         * Assigned in onCreate, so reading it before then, including from attachBaseContext,
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: MyApplication

        fun getInstance(): MyApplication {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()

        instance = this
        initCacheWebView()
    }

    override fun attachBaseContext(base: Context?) {

        var baseContext: Context? = null
        if (base != null) {
            baseContext = LocaleManager.setLocale(base)
        }
        super.attachBaseContext(baseContext)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs after the superclass handler so the locale from LocaleManager is applied on top of
        // the new configuration.
        LocaleManager.setLocale(this)
    }

    fun getGsonBuilder(): Gson {
        if (mGson == null) {
            mGson = GsonBuilder()
                .enableComplexMapKeySerialization()
                .excludeFieldsWithoutExposeAnnotation()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setPrettyPrinting()
                .setVersion(1.0)
                .setLenient()
                .create()
        }
        return mGson!!
    }

    private fun initCacheWebView() {
        val cacheExtensionConfig = CacheExtensionConfig()
        cacheExtensionConfig.addExtension("pdf") // 添加文件特殊后缀名

        val builder = WebViewCacheInterceptor.Builder(this)
        // 1024 * 1024 * 100 = 104857600 bytes, or 100 MiB, computed as an Int, which it fits, and
        // then widened to Long.
        builder.setCacheSize((1024 * 1024 * 100).toLong())
            .setConnectTimeoutSecond(20L)
            .setReadTimeoutSecond(20L)
            .setCacheType(CacheType.NORMAL)
            .setCacheExtensionConfig(cacheExtensionConfig)

        // Assets data is set up on the shared interceptor instance before init receives the
        // builder.
        WebViewCacheInterceptorInst.getInstance().initAssetsData()
        WebViewCacheInterceptorInst.getInstance().init(builder)
    }

}
