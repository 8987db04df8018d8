/*
 * Shows one day of a student's attendance as a child row of the expandable attendance report. The
 * constructor looks up the date and status views once and keeps the context. bind then fills them
 * for each Attendance, turning the stored status code into a localized label through statusText.
 */
package com.prilatia.ut.tarbiyah.utils.view_holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.reports.attendance.Attendance;
import com.prilatia.ut.tarbiyah.utils.ex_recycler.ChildViewHolder;

/**
 * Child row of the attendance report: one day and how the student came that day.
 */
public class StudentAttendanceDetailViewHolder extends ChildViewHolder<Attendance> {

    private TextView tvDate, tvStatus;
    private Context mContext;

    public StudentAttendanceDetailViewHolder(View itemView, Context context, Activity activity) {
        super(itemView);
        this.mContext = context;
        tvDate = itemView.findViewById(R.id.tvDate);
        tvStatus = itemView.findViewById(R.id.tvStatus);
    }

    /**
     * Runs on every bind of this holder: the date is shown exactly as stored, and the status code
     * goes through statusText using the context kept at construction.
     */
    public void bind(Attendance attendance) {
        tvDate.setText(attendance.getDate());
        tvStatus.setText(statusText(mContext, attendance.getStatus()));
    }

    /**
     * The label of a stored status: "on_time", "late" or "absent".
     */
    public static String statusText(Context context, String status) {
        // Only "on_time" and "late" get their own labels; any other code, such as "early", falls
        // to the absent label; a null status throws NullPointerException, because a switch on a
        // String calls its hashCode.
        switch (status) {
            case "on_time":
                return context.getString(R.string.report_status_on_time);
            case "late":
                return context.getString(R.string.report_status_late);
            default:
                return context.getString(R.string.report_status_absent);
        }
    }
}
