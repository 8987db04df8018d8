/*
 * Shows dialog_add_team in a titleless Dialog. Only btnCancel is given a listener here, and every
 * click this class receives dismisses the dialog.
 */
package com.prilatia.ut.tarbiyah.javaclass;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.prilatia.ut.tarbiyah.R;

/**
 * The add-team form (team name and batch) as a free-standing dialog; Cancel closes it.
 */
public class CustomDialogAddTeam extends Dialog implements View.OnClickListener {

    public CustomDialogAddTeam(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; once content is set the window
        // throws on a feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_team);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view routed here dismisses the dialog, whichever one it is.
        dismiss();
    }
}
