/*
 * Lets the user in only with the stored PIN, then opens the home screen for the stored user type.
 * A correct PIN goes to openHome; a wrong one clears the field and shows a toast, and the user
 * stays on this screen.
 */
package com.prilatia.ut.tarbiyah.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.prilatia.ut.tarbiyah.GridMainActivity
import com.prilatia.ut.tarbiyah.GridSuperVisorActivity
import com.prilatia.ut.tarbiyah.R
import com.prilatia.ut.tarbiyah.StudentMainActivity
import com.prilatia.ut.tarbiyah.utils.AppPreference
import com.prilatia.ut.tarbiyah.utils.BaseActivity
import com.prilatia.ut.tarbiyah.utils.QuendelTransition

/**
 * App lock: asks for the PIN that Settings stored under userPin, then opens the user's home as
 * the splash does.
 */
class VerifyPinActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_pin)

        val etPin = findViewById<EditText>(R.id.etPin)
        findViewById<Button>(R.id.btnVerify).setOnClickListener {
            // Spaces around the typed PIN are trimmed before the exact string comparison.
            if (etPin.text.toString().trim() == AppPreference.getStringPreference(mContext, "userPin")) {
                openHome()
            } else {
                etPin.setText("")
                showToast(mContext, getString(R.string.wrong_pin))
            }
        }
    }

    private fun openHome() {
        // Any other user type returns without navigating, so the PIN screen stays open.
        val home = when (AppPreference.getStringPreference(mContext, "UserType")) {
            "supervisor" -> GridSuperVisorActivity::class.java
            "teacher" -> GridMainActivity::class.java
            "student" -> StudentMainActivity::class.java
            else -> return
        }
        startActivity(Intent(mContext, home))
        // Finishing takes the lock screen off the back stack; the fade is set after startActivity
        // and finish so it applies to this change.
        finish()
        QuendelTransition.overridePendingTransitionEnter(this)
    }
}
