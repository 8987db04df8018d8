/*
 * Shows and hides a SpotsDialog; a null dialog is ignored.
 */
package com.prilatia.ut.tarbiyah.utils

import dmax.dialog.SpotsDialog

class AppProgressDialog {
    companion object {

        fun show(dialog: SpotsDialog?) {
            // Dismissing first means a repeated show never acts on a dialog that is already
            // visible.
            hide(dialog)
            dialog?.show()
        }

        fun hide(dialog: SpotsDialog?) {
            if (dialog != null)
                if (dialog.isShowing) {
                    // Exceptions from dismiss are swallowed.
                    try {
                        dialog.dismiss()
                    } catch (e: Exception) {
                    }
                }
        }
    }
}
