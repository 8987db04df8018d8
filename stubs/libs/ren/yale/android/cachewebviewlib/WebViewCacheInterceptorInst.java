/*
 * Stand-in for the CacheWebView library: the one interceptor of the app, which intercepts nothing.
 */
package ren.yale.android.cachewebviewlib;

public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void initAssetsData() {
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
    }
}
