/*
 * Stand-in for the CacheWebView library: the interceptor's Builder takes the settings the
 * application makes. Nothing in the app asks it to intercept a request, so nothing reads them.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setCacheSize(long cacheSize) {
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            return this;
        }
    }
}
