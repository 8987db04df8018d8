/*
 * Binds the nine views of a book grid row into MyViewHolder's fields by id and clears them on
 * unbind. MyViewHolder's constructor needs them set, since it attaches a tap handler to the root
 * layout and passes the download icon, percent and done texts, bar and progress area on to the
 * click listener.
 */
package com.prilatia.ut.tarbiyah.ui.books;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilatia.ut.tarbiyah.R;

public class BooksAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private BooksAdapter.MyViewHolder target;

    /**
     * Each lookup is by id inside source, the inflated row, and throws if a view is missing or has
     * another type, naming the field.
     */
    public BooksAdapter$MyViewHolder_ViewBinding(BooksAdapter.MyViewHolder target, View source) {
        this.target = target;

        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'mTextView'", TextView.class);
        target.mTextView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'mTextView2'", TextView.class);
        target.mLlRootA = Utils.findRequiredViewAsType(source, R.id.llRootA, "field 'mLlRootA'", LinearLayout.class);
        target.mImgDownload = Utils.findRequiredViewAsType(source, R.id.img_download, "field 'mImgDownload'", ImageView.class);
        target.constraintProgress = Utils.findRequiredViewAsType(source, R.id.constraintProgress, "field 'constraintProgress'", ConstraintLayout.class);
        target.txtValue = Utils.findRequiredViewAsType(source, R.id.txt_value, "field 'txtValue'", TextView.class);
        target.txtValue2 = Utils.findRequiredViewAsType(source, R.id.txt_value2, "field 'txtValue2'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        // Nulling target first makes a second unbind throw instead of clearing the fields again.
        BooksAdapter.MyViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mTextView = null;
        target.mTextView2 = null;
        target.mLlRootA = null;
        target.mImgDownload = null;
        target.constraintProgress = null;
        target.txtValue = null;
        target.txtValue2 = null;
        target.progressBar = null;
    }
}
