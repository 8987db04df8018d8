/*
 * Stand-in for the CacheWebView library: the interceptor's settings, gathered by its Builder.
 * Nothing in the app asks it to intercept a request, so it only holds them.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {

    final File cacheDir;
    final long cacheSize;
    final long connectTimeoutSecond;
    final long readTimeoutSecond;
    final CacheType cacheType;
    final CacheExtensionConfig cacheExtensionConfig;

    WebViewCacheInterceptor(Builder builder) {
        cacheDir = new File(builder.context.getCacheDir(), "CacheWebViewCache");
        cacheSize = builder.cacheSize;
        connectTimeoutSecond = builder.connectTimeoutSecond;
        readTimeoutSecond = builder.readTimeoutSecond;
        cacheType = builder.cacheType;
        cacheExtensionConfig = builder.cacheExtensionConfig;
    }

    public static class Builder {
        private final Context context;
        private long cacheSize;
        private long connectTimeoutSecond;
        private long readTimeoutSecond;
        private CacheType cacheType = CacheType.NORMAL;
        private CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            this.cacheExtensionConfig = cacheExtensionConfig;
            return this;
        }
    }
}
