/*
 * Stand-in for the CacheWebView library: the one interceptor of the app.
 */
package ren.yale.android.cachewebviewlib;

public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor interceptor;
    private boolean assetsData;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void initAssetsData() {
        assetsData = true;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = new WebViewCacheInterceptor(builder);
    }
}
