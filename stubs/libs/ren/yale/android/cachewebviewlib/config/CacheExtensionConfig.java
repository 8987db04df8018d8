/*
 * Stand-in for the CacheWebView library: the file extensions that are cached (nothing is).
 */
package ren.yale.android.cachewebviewlib.config;

public class CacheExtensionConfig {

    public CacheExtensionConfig addExtension(String extension) {
        return this;
    }
}
