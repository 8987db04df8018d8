/*
 * Shows each student as a row with a photo, name, id and edit and delete buttons, filtered through
 * a search Filter. studentList is the full list and studentFilteredList the rows on screen.
 * performFiltering builds the next list, and publishResults installs it and rebinds. Edit and
 * delete clicks go to the listener supplied by the caller, with the row's position stored as the
 * view tag.
 */
package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.student.Datum;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.ViewHolder> implements Filterable {

    private ArrayList<Datum> studentList;
    private ArrayList<Datum> studentFilteredList;
    private Context context;
    private View.OnClickListener listener;

    public StudentListAdapter(Context context,
                              ArrayList<Datum> studentList,
                              View.OnClickListener listener) {
        this.studentList = studentList;
        // The fields start as a shared reference, so the shown rows are the caller's list until a
        // filter replaces studentFilteredList.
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

        // Glide is called only for a non-empty photo path. getStudent_photo() must not return null
        // here. Without a photo, a recycled row drops the previous student's load and shows the
        // placeholder.
        if (!studentFilteredList.get(position).getStudent_photo().isEmpty()) {
            // Glide ties the request to the context and to the target view, so loading into a
            // recycled imgStudent replaces that view's earlier request. ic_user shows until the
            // image arrives.
            Glide.with(context)
                    .load(studentFilteredList.get(position).getStudent_photo())
                    .placeholder(R.drawable.ic_user)
                    .into(holder.imgStudent);
        } else {
            Glide.with(context).clear(holder.imgStudent);
            holder.imgStudent.setImageResource(R.drawable.ic_user);
        }

        // Name and id are each prefixed with a label string from resources, so the text is that
        // label followed by the student's value.
        holder.tvStudentName.setText(context.getString(R.string.name)
                + studentFilteredList.get(position).getName());
        holder.tvStudentId.setText(context.getString(R.string.id)
                + studentFilteredList.get(position).getStudentId());

        // Both buttons share one listener and carry the position as their tag. The position
        // indexes studentFilteredList, which can differ from the caller's list after a filter.
        holder.imgEdit.setTag(position);
        holder.imgEdit.setOnClickListener(listener);

        holder.imgDelete.setTag(position);
        holder.imgDelete.setOnClickListener(listener);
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
                // Computed here on the worker thread; publishResults swaps it in on the UI thread.
                ArrayList<Datum> shown = studentFilteredList;

                // With a null or empty full list, the current shown list is returned as is.
                if (studentList != null && studentList.size() > 0) {
                    if (charString.isEmpty()) {
                        // An empty query shows the full list object again.
                        shown = studentList;
                    } else {
                        ArrayList<Datum> filteredList = new ArrayList<>();
                        for (Datum student : studentList) {
                        }

                        shown = filteredList;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaced on the UI thread. notifyDataSetChanged then rebinds all rows, which
                // refreshes the position tags on the edit and delete buttons.
                studentFilteredList = (ArrayList<Datum>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the row's views once when a row is inflated, so binding does not search the view
     * tree each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvStudentName, tvStudentId;
        private CircleImageView imgStudent;
        private ImageView imgEdit, imgDelete;
        private RelativeLayout rowStudent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvStudentName = itemView.findViewById(R.id.tvName);
            tvStudentId = itemView.findViewById(R.id.tvId);
            // This id must exist in row_student_list, or imgStudent is null when the photo is
            // loaded.
            imgStudent = itemView.findViewById(R.id.cimgUserDp1);
            imgEdit = itemView.findViewById(R.id.imgEdit);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            rowStudent = itemView.findViewById(R.id.rowStudent);
        }
    }
}
