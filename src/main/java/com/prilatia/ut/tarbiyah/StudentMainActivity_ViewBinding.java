/*
 * Fills StudentMainActivity's four annotated view fields with views found by id, and nulls them on
 * unbind. ButterKnife's findRequiredViewAsType fails with an error naming the field when a view is
 * missing or has a different type.
 */
package com.prilatia.ut.tarbiyah;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class StudentMainActivity_ViewBinding implements Unbinder {
    private StudentMainActivity target;

    public StudentMainActivity_ViewBinding(StudentMainActivity studentMainActivity) {
        // The window's decor view is the root of the whole layout, so this constructor must run
        // after setContentView has inflated it.
        this(studentMainActivity, studentMainActivity.getWindow().getDecorView());
    }

    public StudentMainActivity_ViewBinding(StudentMainActivity studentMainActivity, View view) {
        target = studentMainActivity;
        studentMainActivity.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        studentMainActivity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        studentMainActivity.imgProfile = Utils.findRequiredViewAsType(view, R.id.img_profile, "field 'imgProfile'", CircleImageView.class);
        studentMainActivity.txtName = Utils.findRequiredViewAsType(view, R.id.txt_name, "field 'txtName'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        StudentMainActivity studentMainActivity = target;
        if (studentMainActivity != null) {
            // Clearing target first makes a second unbind reach the exception below instead of
            // clearing again.
            target = null;
            studentMainActivity.mRecyclerView = null;
            studentMainActivity.mToolbar = null;
            studentMainActivity.imgProfile = null;
            studentMainActivity.txtName = null;
            return;
        }
        // Reached only when unbind is called after the bindings were already cleared.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
