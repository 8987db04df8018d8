/*
 * Wires the activity's three views into its fields by id and clears them on unbind. The
 * one-argument constructor searches the window's decor view; findRequiredViewAsType throws if a
 * view is missing or has another type, naming the field in the message.
 */
package com.prilatia.ut.tarbiyah.ui.books;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilatia.ut.tarbiyah.R;

public class BooksActivity_ViewBinding implements Unbinder {
    private BooksActivity target;

    public BooksActivity_ViewBinding(BooksActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BooksActivity_ViewBinding(BooksActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mTxtNoRecords = Utils.findRequiredViewAsType(source, R.id.txt_no_records, "field 'mTxtNoRecords'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        BooksActivity target = this.target;
        // unbind works once; clearing target first makes a second call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mTxtNoRecords = null;
    }
}
