/*
 * Reports whether a downloaded PDF was fully written to disk.
 */
package com.prilatia.ut.tarbiyah.ui.books;

public interface OnResponseSaveToFileListener {
    void onSave(boolean isWritten);
}
