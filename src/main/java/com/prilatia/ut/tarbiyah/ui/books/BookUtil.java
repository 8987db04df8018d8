/*
 * Tells whether a book's PDF is already at <cacheDir>/<id>.pdf, the same path PdfWebViewActivity
 * opens.
 */
package com.prilatia.ut.tarbiyah.ui.books;

import android.content.Context;

import java.io.File;

/**
 * Where a downloaded book lives: <cacheDir>/<id>.pdf.
 */
public class BookUtil {

    private final Context context;

    public BookUtil(Context context) {
        this.context = context;
    }

    public boolean pdfExists(String id) {
        return new File(context.getCacheDir(), id + ".pdf").exists();
    }
}
