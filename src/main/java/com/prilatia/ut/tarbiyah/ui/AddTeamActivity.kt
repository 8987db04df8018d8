/*
 * Shows the add-team layout with a custom dialog opened over it at once, its window made
 * transparent so only the dialog's own content shows.
 */
package com.prilatia.ut.tarbiyah.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.javaclass.CustomDialogAddTeam
import com.prilatia.ut.tarbiyah.utils.BaseActivity

class AddTeamActivity : BaseActivity(),View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_team)
        val addTeamDialog= CustomDialogAddTeam(this)
        addTeamDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Touches outside the dialog do not close it.
        addTeamDialog.setCanceledOnTouchOutside(false)
        addTeamDialog.show()
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }
}
