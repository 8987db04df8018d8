/*
 * Shows students as rows with labelled name and id and a checkbox, and records each checkbox tap
 * on the student object itself so selectedStudentList can report the choices. The full list and
 * the shown list start as one object. A name search builds a new shown list holding references to
 * the same students, so choices made while searching persist in the full list. A running
 * checkCount is raised by binds of selected rows and moved by taps, and validateDate reformats
 * date strings between two fixed English patterns.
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
import com.prilatia.ut.tarbiyah.model.student.Datum;
import com.prilatia.ut.tarbiyah.ui.interfaces.NotifyItemUnchecked;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelectStudentAdapter extends RecyclerView.Adapter<SelectStudentAdapter.SingleItemRowHolder> implements Filterable {

    private ArrayList<Datum> studentList;
    private ArrayList<Datum> studentFilteredList;
    private Context mContext;
    private View.OnClickListener listener;
    private int checkCount = 0;
    private NotifyItemUnchecked notifyItemUnchecked;

    public SelectStudentAdapter(Context mContext, ArrayList<Datum> studentList, View.OnClickListener listener, NotifyItemUnchecked notifyItemUnchecked) {
        this.studentList = studentList;
        this.studentFilteredList = studentList;
        this.mContext = mContext;
        this.listener = listener;
        this.notifyItemUnchecked = notifyItemUnchecked;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_select_student_list, null);

        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, final int position) {

        // Label and value are joined directly, so spacing comes from the string resource.
        holder.tvStudentName.setText(mContext.getString(R.string.name) + studentFilteredList.get(position).getName());
        holder.tvStudentID.setText(mContext.getString(R.string.id) + studentFilteredList.get(position).getId());

        // The state is set before the click listener is attached, and a programmatic setChecked
        // never fires an OnClickListener, so binding a row is not counted as a tap.
        holder.cbSelect.setChecked(studentFilteredList.get(position).isSelected());
        // The tag holds the Datum itself, so the handler changes the student object shown in this
        // row.
        holder.cbSelect.setTag(studentFilteredList.get(position));

        if (studentFilteredList.get(position).isSelected() == true) {
            checkCount++;
        }

        holder.cbSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Datum student = (Datum) cb.getTag();

                student.setSelected(cb.isChecked());
                studentFilteredList.get(position).setSelected(cb.isChecked());

                // By the time onClick runs the checkbox has already toggled, so isChecked is the
                // new state.
                if (cb.isChecked() == true) {
                    checkCount += 1;
                } else {
                    // Clamped at zero: an uncheck with checkCount already 0 leaves it at 0 rather
                    // than -1.
                    if (checkCount != 0) {
                        checkCount -= 1;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null shown list counts as zero rows.
        return (null != studentFilteredList ? studentFilteredList.size() : 0);
    }


    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        private TextView tvStudentName,  tvStudentID;
        private CheckBox cbSelect;

        public SingleItemRowHolder(View itemView) {
            super(itemView);
            tvStudentName = itemView.findViewById(R.id.tvStudentName);
            tvStudentID = itemView.findViewById(R.id.tvStudentID);
            cbSelect = itemView.findViewById(R.id.cbSelect);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();

                // The field is assigned only in publishResults, on the main thread.
                ArrayList<Datum> shown = studentFilteredList;
                if (studentList != null && studentList.size() > 0) {
                    if (charString.isEmpty()) {
                        shown = studentList;
                    } else {
                        ArrayList<Datum> filteredList = new ArrayList<>();
                        for (Datum c : studentList) {
                            // Case-insensitive substring match: a query "an" accepts names
                            // containing "An", "AN" or "an" anywhere.
                            if (c.getName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(c);
                            }
                        }

                        shown = filteredList;

                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                studentFilteredList = (ArrayList<Datum>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Turns a string in the pattern dd MMM yyyy into d MMM, dropping the year and any leading zero
     * of the day; month names are read and written in English whatever the device locale.
     */
    private String validateDate(String oldDateString) {
        String newDateString;

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat sdf1 = new SimpleDateFormat("d MMM", Locale.ENGLISH);

        Date d = null;
        try {
            d = sdf.parse(oldDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        newDateString = sdf1.format(d);
        return newDateString;
    }

    /**
     * Returns the full list, selected and unselected alike; each student's isSelected holds the
     * choice made through its checkbox.
     */
    public ArrayList<Datum> selectedStudentList() {
        return studentList;
    }

}
