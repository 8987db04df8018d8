/*
 * Callback for a tap on a book row, carrying the item, its position and that row's download icon
 * and progress views so the handler can show download state in the same row.
 */
package com.prilatia.ut.tarbiyah.ui.books;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public interface OnBookClickListener<T> {
    void onBookClick(View itemView, int position, T data, ImageView imgDownload,
                     TextView txtPercent, TextView txtDownloadedDone,
                     ProgressBar downloadProgress, ConstraintLayout constraintProgress);
}
