/*
 * Runs the super admin dashboard. Five tiles each open a management screen, and the options menu
 * provides logout. inIt sets the toolbar as the action bar and routes every tile click to this
 * activity's onClick. onClick starts one activity per tile, passing a "from" extra for all tiles
 * except add-organisation, and then applies the shared enter transition. Logout asks for
 * confirmation, clears all preferences, and starts SignInActivity as the root of a fresh task.
 */
package com.prilatia.ut.tarbiyah.ui.SuperAdmin

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.QuendelTransition

class SuperAdminDashBoard : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_admin_dash_board)
        inIt()
    }

    private fun inIt() {
        // The toolbar must be the support action bar so that the menu from onCreateOptionsMenu
        // appears on it.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<LinearLayout>(R.id.lLAddOrganisation).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLNotification).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLSupervisorLogin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLTeacherLogin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lLAdd_IMEI).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // v?.id is null when v is null. Null, or any id not listed, matches no branch and does
        // nothing.
        when (v?.id) {
            R.id.lLAddOrganisation -> {
                startActivity(Intent(this, AllOrganizationListActivity::class.java))
                QuendelTransition.overridePendingTransitionEnter(this)
            }
            //view notification
            R.id.lLNotification -> {
                startActivity(Intent(this, ViewAllNotificationActivity::class.java).putExtra("from", "teacher"))
                QuendelTransition.overridePendingTransitionEnter(this)
            }
            R.id.lLSupervisorLogin -> {
                // The supervisor and teacher tiles open the same AdminSignIn screen and differ
                // only in the "from" value passed.
                startActivity(Intent(this, AdminSignIn::class.java).putExtra("from", "superVisor"))
                QuendelTransition.overridePendingTransitionEnter(this)
            }
            R.id.lLTeacherLogin -> {
                startActivity(Intent(this, AdminSignIn::class.java).putExtra("from", "teacher"))
                QuendelTransition.overridePendingTransitionEnter(this)
            }
            R.id.lLAdd_IMEI -> {
                startActivity(Intent(this, SupervisorTeacherAddIMEI::class.java).putExtra("from", "teacher"))
                QuendelTransition.overridePendingTransitionEnter(this)
            }
        }

    }


    //Create Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logout, menu)
        return true
    }

    //Logout Menu click
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, whatever its id, opens the logout confirmation. The superclass result
        // is then returned.
        logout()
        return super.onOptionsItemSelected(item)
    }

    //Logout
    private fun logout() {
        // The negative button has a null listener, so it only closes the dialog.
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_title_logout))
                .setMessage(getString(R.string.confirm_logout_msg))
                .setPositiveButton(getString(R.string.positive_btn_yes)) { _, _ -> clearAllPreferences() }
                .setNegativeButton(getString(R.string.negative_btn_no), null)
                .create()
                .show()

    }

    private fun clearAllPreferences() {
        // Preferences are cleared before the sign-in screen starts.
        AppPreference.clearAllPreferences(this)
        val intent = Intent(this, SignInActivity::class.java)
        // CLEAR_TASK works together with NEW_TASK to empty the current task, so SignInActivity
        // becomes its root and back cannot return to the dashboard.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

}
