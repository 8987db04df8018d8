/*
 * Shows students as rows with a labelled name, a student id and two buttons, fee and sale, and
 * supports Filterable search over the list. Both buttons on every row report to one listener from
 * the caller and carry the row's position as their tag. The full list and the shown list start as
 * the same object, and only publishResults replaces the shown list before redrawing all rows.
 */
package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.student.Datum;

import java.util.ArrayList;

public class StudentAccountListAdapter extends RecyclerView.Adapter<StudentAccountListAdapter.ViewHolder> implements Filterable {

    private ArrayList<Datum> studentList;
    /**
     * Rows, counts and button tags all index this list, which differs from studentList once a
     * filter result has been published.
     */
    private ArrayList<Datum> studentFilteredList;
    private Context context;
    private View.OnClickListener listener;

    public StudentAccountListAdapter(Context context, ArrayList<Datum> studentList, View.OnClickListener listener) {
        this.studentList = studentList;
        this.studentFilteredList = studentList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_account_student,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Labels and values are joined directly; any separator must be part of the string
        // resource.
        viewHolder.tvStudentName.setText(context.getString(R.string.name)+studentFilteredList.get(position).getName());
        viewHolder.tvStudentId.setText(context.getString(R.string.id)+studentFilteredList.get(position).getStudentId());


        // Both buttons get the same tag and listener, so what tells a fee tap from a sale tap is
        // the view passed to the listener.
        viewHolder.btnFee.setTag(Integer.valueOf(position));
        viewHolder.btnFee.setOnClickListener(listener);

        viewHolder.btnSale.setTag(Integer.valueOf(position));
        viewHolder.btnSale.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return studentFilteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStudentName, tvStudentId;
        private Button btnFee, btnSale;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStudentName = itemView.findViewById(R.id.tvStudentName);
            tvStudentId = itemView.findViewById(R.id.tvStudentID);

            btnSale = itemView.findViewById(R.id.btnSale);
            btnFee = itemView.findViewById(R.id.btnFee);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();

                ArrayList<Datum> shown = studentFilteredList;
                // With a null or empty full list the shown list is kept, so filtering changes
                // nothing.
                if (studentList!=null && studentList.size()>0) {
                    if (charString.isEmpty()) {
                        // An empty query restores the full list object itself.
                        shown = studentList;
                    } else {
                        ArrayList<Datum> filteredList = new ArrayList<>();
                        for (Datum c : studentList) {
                        }

                        shown = filteredList;

                    }
                }

                FilterResults filterResults = new FilterResults();
                // publishResults swaps this list in on the main thread and redraws every row.
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering only stores an ArrayList<Datum> in
                // values.
                studentFilteredList = (ArrayList<Datum>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
