package com.prilatia.ut.tarbiyah.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilatia.ut.tarbiyah.R;

public class GridStudentAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private GridStudentAdapter.MyViewHolder target;

  public GridStudentAdapter$MyViewHolder_ViewBinding(GridStudentAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'mTextView'", TextView.class);
    target.mTextView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'mTextView2'", TextView.class);
    target.mLlRootA = Utils.findRequiredViewAsType(source, R.id.llRootA, "field 'mLlRootA'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GridStudentAdapter.MyViewHolder target = this.target;
    // unbind may run only once. A second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTextView = null;
    target.mTextView2 = null;
    target.mLlRootA = null;
  }
}
