/*
 * Lists students for grading: each row shows a name and id, and tapping it opens
 * StudentDoGradeActivity for that student. It reuses the row_student_list layout and hides that
 * layout's edit and delete icons. Filtering uses two lists: studentFilteredList holds the rows on
 * screen, and publishResults swaps a new one in before a full rebind.
 */
package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.student.Datum;
import com.prilatia.ut.tarbiyah.ui.StudentDoGradeActivity;

import java.util.ArrayList;

public class StudentListGradeAdapter extends RecyclerView.Adapter<StudentListGradeAdapter.ViewHolder> implements Filterable {

    private ArrayList<Datum> studentList;
    private ArrayList<Datum> studentFilteredList;
    private Context context;
    private View.OnClickListener listener;

    /**
     * Holds the id of the last tapped student; the click handler writes it just before the
     * activity starts.
     */
    private String student_id = "";

    public StudentListGradeAdapter(Context context,
                              ArrayList<Datum> studentList,
                              View.OnClickListener listener) {
        this.studentList = studentList;
        // The shown list begins as the caller's list object and stays so until a filter runs.
        this.studentFilteredList = studentList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_student_list,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.tvStudentName.setText(context.getString(R.string.name)
                + studentFilteredList.get(position).getName());
        holder.tvStudentId.setText(context.getString(R.string.id)
                + studentFilteredList.get(position).getStudentId());

        // The click handler reads the index back from this tag. It is an index into
        // studentFilteredList, not into the caller's list.
        holder.rowStudentNew.setTag(position);
        holder.rowStudentNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int itemPosition = (int) view.getTag();
                // getId() is sent as the student_id extra, not getStudentId(), which is the value
                // the row displays.
                student_id = studentFilteredList.get(itemPosition).getId();

                // Started from the adapter's context. Both extras come from the same Datum at the
                // tapped index.
                context.startActivity(new Intent(context, StudentDoGradeActivity.class)
                        .putExtra("student_id", student_id)
                        .putExtra("currentGrading", studentFilteredList.get(itemPosition).getCurrentGrading()));
            }
        });

        // The shared layout has edit and delete icons that this screen does not use, so they are
        // hidden on every bind.
        holder.imgEdit.setVisibility(View.GONE);
        holder.imgDelete.setVisibility(View.GONE);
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

                // A null or empty full list leaves the shown list untouched.
                if (studentList != null && studentList.size() > 0) {
                    if (charString.isEmpty()) {
                        // An empty query puts back the full list object, not a copy.
                        studentFilteredList = studentList;
                    } else {
                        ArrayList<Datum> filteredList = new ArrayList<>();
                        for (Datum student : studentList) {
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
                // The list is swapped on the UI thread and then every row rebinds, which also
                // resets each row's position tag.
                studentFilteredList = (ArrayList<Datum>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Binds to ids in row_student_list, including rowStudentNew, which is the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvStudentName, tvStudentId;
        private ImageView imgEdit, imgDelete;
        private RelativeLayout rowStudentNew;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvStudentName = itemView.findViewById(R.id.tvName);
            tvStudentId = itemView.findViewById(R.id.tvId);
            imgEdit = itemView.findViewById(R.id.imgEdit);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            rowStudentNew = itemView.findViewById(R.id.rowStudentNew);
        }
    }
}
