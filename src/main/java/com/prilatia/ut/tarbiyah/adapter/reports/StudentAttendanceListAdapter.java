/*
 * Binds single-student attendance entries to RecyclerView rows inflated from
 * row_report_attendance, one entry per row. onBindViewHolder writes the date as stored and turns
 * the raw status into display text through StudentAttendanceDetailViewHolder.statusText. It then
 * tags the row view with its position and attaches the shared click listener, so a tap can be
 * mapped back to an entry of the same list.
 */
package com.prilatia.ut.tarbiyah.adapter.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.reports.individual_student_attenedance.SingleStudentAttendanceModel;
import com.prilatia.ut.tarbiyah.utils.view_holder.StudentAttendanceDetailViewHolder;

import java.util.ArrayList;

/**
 * Rows of the single-student attendance report: one day each. The student's name and id are
 * shown once above the list, in the screen's card.
 */
public class StudentAttendanceListAdapter extends RecyclerView.Adapter<StudentAttendanceListAdapter.ViewHolder> {
    /**
     * Kept as passed, not copied; getItemCount and onBindViewHolder read it live, so the caller
     * must notify the adapter after changing it.
     */
    private ArrayList<SingleStudentAttendanceModel.Attendance> attendanceList;
    private Context context;
    /**
     * One listener serves every row and tells rows apart only by the Integer tag set during
     * binding.
     */
    private View.OnClickListener listener;

    public StudentAttendanceListAdapter(Context context, ArrayList<SingleStudentAttendanceModel.Attendance> attendanceList, View.OnClickListener listener) {
        this.attendanceList = attendanceList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report_attendance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SingleStudentAttendanceModel.Attendance attendance = attendanceList.get(position);
        holder.tvDate.setText(attendance.getDate());
        holder.tvStatus.setText(StudentAttendanceDetailViewHolder.statusText(context, attendance.getStatus()));

        // The tag is the position at bind time; inserting or removing entries without rebinding
        // the other rows leaves their tags pointing at the wrong entry.
        holder.itemView.setTag(Integer.valueOf(position));
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return attendanceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tvStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
}
