/*
 * Shows StudentsReportsModel.Datum entries as row_report_student_list rows, one student per row
 * with labelled name, id, contact and admission date. onCreateViewHolder inflates the row and the
 * ViewHolder looks its views up once; onBindViewHolder fills them on every bind, recycled rows
 * included. rowStudent is tagged with the position so the shared click listener can map a tap back
 * to studentList.
 */
package com.prilatia.ut.tarbiyah.adapter.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.reports.students.StudentsReportsModel;

import java.util.ArrayList;

/**
 * Rows of the students report: name, id, contact and admission date.
 */
public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.ViewHolder> {
    /**
     * Held by reference; the adapter shows whatever the caller's list holds at the last notify.
     */
    private ArrayList<StudentsReportsModel.Datum> studentList;
    private Context context;
    private View.OnClickListener listener;

    public StudentListAdapter(Context context, ArrayList<StudentsReportsModel.Datum> studentList, View.OnClickListener listener) {
        this.studentList = studentList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report_student_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentsReportsModel.Datum datum = studentList.get(position);
        // Each label is fetched with getString on every bind and joined to the raw value with no
        // separator added in code.
        holder.tvName.setText(context.getString(R.string.name) + datum.getName());
        holder.tvId.setText(context.getString(R.string.id) + datum.getStudentId());
        holder.tvContact.setText(context.getString(R.string.report_contact) + datum.getContact());
        holder.tvAdmissionDate.setText(context.getString(R.string.report_admission_date) + datum.getAdmissionDate());

        // Position boxed as an Integer tag; it stays correct only while the list is not reordered
        // without a rebind.
        holder.rowStudent.setTag(Integer.valueOf(position));
        // The same listener instance goes on every row, so it must read the tag to know which
        // student was tapped.
        holder.rowStudent.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return studentList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvId, tvContact, tvAdmissionDate;
        /**
         * Expected under id rowStudent in the inflated row; a missing id leaves it null and
         * binding throws.
         */
        private LinearLayout rowStudent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvId = itemView.findViewById(R.id.tvId);
            tvContact = itemView.findViewById(R.id.tvContact);
            tvAdmissionDate = itemView.findViewById(R.id.tvAdmissionDate);
            rowStudent = itemView.findViewById(R.id.rowStudent);
        }
    }
}
