/*
 * Stand-in for the CacheWebView library (no registry serves it): the cache policy.
 */
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    NORMAL
}
