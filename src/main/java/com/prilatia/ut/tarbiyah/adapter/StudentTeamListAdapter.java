/*
 * Shows the students of a team as read-only rows of name and id, with the row's checkbox hidden.
 * The full list and the shown list start as the same object; a name filter replaces the shown list
 * and rebinds. A date helper turns a day-month-year string into a shorter day-month form.
 */
package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.team_grade.all_team.Student;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StudentTeamListAdapter extends RecyclerView.Adapter<StudentTeamListAdapter.SingleItemRowHolder> implements Filterable {

    private ArrayList<Student> studentList;
    private ArrayList<Student> studentFilteredList;
    private Context mContext;
    private View.OnClickListener listener;
    private int checkCount = 0;

    public StudentTeamListAdapter(Context context,
                                  ArrayList<Student> studentList,
                                  View.OnClickListener listener) {
        this.studentList = studentList;
        // The shown list is the caller's list object until a filter replaces it.
        this.studentFilteredList = studentList;
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_student_list, null);
        return new SingleItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int position) {

        holder.tvStudentName.setText(mContext.getString(R.string.name)
                + studentFilteredList.get(position).getName());
        // The row shows getId() as the id value, after the id label from resources.
        holder.tvStudentID.setText(mContext.getString(R.string.id)
                + studentFilteredList.get(position).getId());

        // Hidden on every bind, so rows of this layout never offer selection in this adapter.
        holder.cbSelect.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Null-safe: a null list yields zero rows instead of throwing.
        return studentFilteredList != null ? studentFilteredList.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                // If the full list is null or empty, the shown list is returned unchanged.
                if (studentList != null && studentList.size() > 0) {
                    if (charString.isEmpty()) {
                        studentFilteredList = studentList;
                    } else {
                        ArrayList<Student> filteredList = new ArrayList<>();
                        for (Student student : studentList) {
                            // A case-insensitive substring match on the name only, so a query of
                            // "sa" matches both "Sara" and "HASAN".
                            if (student.getName().toLowerCase().contains(charString.toLowerCase())) {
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
                // Installed on the UI thread, then every row rebinds.
                studentFilteredList = (ArrayList<Student>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Parses with the "dd MMM yyyy" pattern and formats with "d MMM". This drops the year and any
     * leading zero of the day, so a day written 05 comes out as 5. Locale.ENGLISH keeps month
     * abbreviations parsed and printed in English whatever the device language.
     */
    private String validateDate(String dateInString) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("d MMM", Locale.ENGLISH);
        Date date = null;

        try {
            date = sdf1.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sdf2.format(date);
    }

    /**
     * Returns the full list, not the filtered rows.
     */
    public ArrayList<Student> selectedStudentList() {
        return studentList;
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        private CheckBox cbSelect;
        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * these lookups execute.
         */
        private TextView tvStudentName = itemView.findViewById(R.id.tvStudentName);
        private TextView tvStudentID = itemView.findViewById(R.id.tvStudentID);

        public SingleItemRowHolder(View itemView) {
            super(itemView);
            this.cbSelect = itemView.findViewById(R.id.cbSelect);
        }
    }
}
