/*
 * Shows a full-width progress dialog with no title that the user cannot dismiss. It has a
 * horizontal bar, a percentage label and a second status label. Callers build it from an activity,
 * call show(), push values through updateProgress(), and close it with hide().
 */
package com.prilatia.ut.tarbiyah.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilatia.ut.tarbiyah.R;

public class PercentageProgressDialog {

    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView txtValue,
                            txtValue2;

    public PercentageProgressDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_percentage_progess);
        progressBar = dialog.findViewById(R.id.progress_horizontal);
        txtValue = dialog.findViewById(R.id.txt_value);
        txtValue2 = dialog.findViewById(R.id.txt_value2);
    }

    public void show() {
        dialog.show();
        // After showing, the window is stretched to the full screen width, and its height wraps
        // the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A Handler made with no arguments binds to the looper of the thread that builds this object.
     * Updates posted to it therefore run on that thread.
     */
    Handler handler = new Handler();

    public void updateProgress(final int progress, final boolean done) {
        handler.post(new Runnable() {
            public void run() {
                progressBar.setProgress(progress);
                // The integer is formatted with a literal percent sign, so 42 is shown as "42%".
                txtValue.setText(String.format("%s%%", progress));
                // When done is true, the second label switches to the please_wait text. The bar
                // still shows the last value passed in.
                if (done)
                    txtValue2.setText(R.string.please_wait);
            }
        });
    }

    public void hide() {
        if (dialog != null)
            dialog.dismiss();
    }
}
