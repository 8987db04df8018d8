/*
 * Shows students as rows with an on-time, late or absent radio choice and records each choice on
 * the student's Datum object. studentList holds every student and studentFilteredList the rows now
 * shown. The filter swaps the shown list, but both lists hold the same Datum objects, so a choice
 * made while a search is active is still in the full list that selectedAttendanceStudentList
 * returns. Binding restores the saved radio id into the row, tags the group with its position, and
 * attaches a listener that writes a new choice back to studentFilteredList at that position.
 */
package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.student.Datum;

import java.util.ArrayList;

public class StudentAttendanceListAdapter extends RecyclerView.Adapter<StudentAttendanceListAdapter.ViewHolder> implements Filterable {

    private ArrayList<Datum> studentList;
    private ArrayList<Datum> studentFilteredList;
    private Context context;
    private View.OnClickListener listener;
    /**
     * The radio listener reads this guard. It is true only while onBindViewHolder sets the group's
     * check, so checks made by code are not recorded as user choices.
     */
    private boolean isRadioChecked = false;

    public StudentAttendanceListAdapter(Context context,
                                        ArrayList<Datum> studentList,
                                        View.OnClickListener listener) {
        this.studentList = studentList;
        // Both fields start as the same list object, so until a filter runs the shown rows are
        // exactly the caller's list.
        this.studentFilteredList = studentList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_student_attendance_list,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Raised before check() because the listener from the previous bind is still on the
        // recycled group, and its tag still names the previous position. Without the flag,
        // restoring this row's choice would overwrite the earlier student's selection.
        isRadioChecked = true;
        holder.tvName.setText(context.getString(R.string.name) + studentFilteredList.get(position).getName());
        holder.tvId.setText(context.getString(R.string.id) + studentFilteredList.get(position).getStudentId());

        Datum datum = studentFilteredList.get(position);
        // Restores the choice saved by the listener, so a recycled row shows this student's answer
        // rather than the last one it displayed.
        holder.radioGroup.check(datum.getSelectedRadioId());

        // The tag holds the index into studentFilteredList, and the listener reads it back from
        // the group. A filter change rebinds every row through notifyDataSetChanged, which
        // refreshes the tag.
        holder.radioGroup.setTag(position);
        // Lowered before the new listener is set, so only later taps reach the writing code.
        isRadioChecked = false;

        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (isRadioChecked) {
                    return;
                }
                int selectedItemPosition = (int) group.getTag();
                // The raw radio id is kept so the view can be restored. The switch below turns it
                // into three booleans, exactly one of them true for the three known buttons; any
                // other id is stored but leaves the flags as they were.
                studentFilteredList.get(selectedItemPosition).setSelectedRadioId(checkedId);
                switch (checkedId) {
                    case R.id.cbOnTime:
                        studentFilteredList.get(selectedItemPosition).setOnTime(true);
                        studentFilteredList.get(selectedItemPosition).setLate(false);
                        studentFilteredList.get(selectedItemPosition).setAbsent(false);
                        break;
                    case R.id.cbLate:
                        studentFilteredList.get(selectedItemPosition).setOnTime(false);
                        studentFilteredList.get(selectedItemPosition).setLate(true);
                        studentFilteredList.get(selectedItemPosition).setAbsent(false);
                        break;
                    case R.id.cbAbsent:
                        studentFilteredList.get(selectedItemPosition).setOnTime(false);
                        studentFilteredList.get(selectedItemPosition).setLate(false);
                        studentFilteredList.get(selectedItemPosition).setAbsent(true);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return studentFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                // With a null or empty studentList, the shown list is left as it is and returned
                // unchanged.
                if (studentList != null && studentList.size() > 0) {
                    if (charString.isEmpty()) {
                        // An empty query restores the full list object itself, not a copy.
                        studentFilteredList = studentList;
                    } else {
                        ArrayList<Datum> filteredList = new ArrayList<>();
                        for (Datum student : studentList) {
                            // The name match ignores case, but the id match compares the raw query
                            // with case. A query of "ali" finds a student named "ALI", while the
                            // id test succeeds only on an exact substring.
                            if (student.getName().toLowerCase().contains(charString.toLowerCase()) ||
                                    student.getId().contains(charSequence)) {
                                filteredList.add(student);
                            }
                        }

                        studentFilteredList = filteredList;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = studentFilteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and is what makes the new list visible.
                // notifyDataSetChanged rebinds every row, which also refreshes each radio group's
                // position tag.
                studentFilteredList = (ArrayList<Datum>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public ArrayList<Datum> selectedAttendanceStudentList() {
        // Returns the full list, not the filtered one. Choices made in filtered rows are present
        // because the rows share the same Datum objects.
        return studentList;
    }

    /**
     * Caches the row's views once per inflation; binding uses the name, id and radio group.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvId;
        private RadioGroup radioGroup;
        private RadioButton cbOnTime, cbLate, cbAbsent;
        private RelativeLayout rowStudent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvId = itemView.findViewById(R.id.tvId);
            radioGroup = itemView.findViewById(R.id.radioGroup);
            cbOnTime = itemView.findViewById(R.id.cbOnTime);
            cbLate = itemView.findViewById(R.id.cbLate);
            cbAbsent = itemView.findViewById(R.id.cbAbsent);
            rowStudent = itemView.findViewById(R.id.rowStudent);
        }
    }
}
