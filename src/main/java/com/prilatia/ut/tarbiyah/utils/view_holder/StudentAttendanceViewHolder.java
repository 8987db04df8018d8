/*
 * Fills the parent row of the attendance report for one StudentAttendanceDatum: a student's name
 * and id and the counts of on-time, late and absent days. The constructor finds the five text
 * views once, and bind writes each one as a localized label followed by its value. The tap that
 * shows or hides the student's days comes from ParentViewHolder, through the adapter that assigned
 * itself to it.
 */
package com.prilatia.ut.tarbiyah.utils.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.reports.attendance.Attendance;
import com.prilatia.ut.tarbiyah.model.reports.attendance.StudentAttendanceDatum;
import com.prilatia.ut.tarbiyah.utils.ex_recycler.ParentViewHolder;

/**
 * Parent row of the attendance report: a student with the counts of on-time, late and absent
 * days. Tapping the row shows or hides the days.
 */
public class StudentAttendanceViewHolder extends ParentViewHolder<StudentAttendanceDatum, Attendance> {

    private TextView tvName, tvId, tvOnTime, tvLate, tvAbsent;
    private Context mContext;

    /**
     * The context is kept only for the string lookups in bind.
     */
    public StudentAttendanceViewHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
        tvName = itemView.findViewById(R.id.tvName);
        tvId = itemView.findViewById(R.id.tvId);
        tvOnTime = itemView.findViewById(R.id.tvOnTime);
        tvLate = itemView.findViewById(R.id.tvLate);
        tvAbsent = itemView.findViewById(R.id.tvAbsent);
    }

    /**
     * Each label is joined straight onto its value with no separator, so any colon or space has to
     * be part of the string resource; for example, a label "Late: " and a count of 3 give "Late:
     * 3".
     */
    public void bind(StudentAttendanceDatum datum) {
        tvName.setText(mContext.getString(R.string.name) + datum.getName());
        tvId.setText(mContext.getString(R.string.id) + datum.getStudentId());
        tvOnTime.setText(mContext.getString(R.string.report_on_time) + datum.getOntime());
        tvLate.setText(mContext.getString(R.string.report_late) + datum.getLate());
        tvAbsent.setText(mContext.getString(R.string.report_absent) + datum.getAbsent());
    }
}
