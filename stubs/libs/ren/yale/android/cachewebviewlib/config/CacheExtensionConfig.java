/*
 * Stand-in for the CacheWebView library: the file extensions that are cached.
 */
package ren.yale.android.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Set;

public class CacheExtensionConfig {

    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.toLowerCase());
        return this;
    }
}
