/*
 * Lists teachers with their photo, name and username, plus edit and delete buttons on each row,
 * and filters them by a text query. A full list and a shown list both start as the caller's list.
 * Binding and the row count read the shown list. Both buttons on a row pass their clicks to the
 * one caller-supplied listener and carry the row position as their tag. The Filter replaces the
 * shown list and refreshes every row.
 */
package com.prilatia.ut.tarbiyah.adapter.supervisor;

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
import com.prilatia.ut.tarbiyah.model.supervisor.teacher.TeacherDatum;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TeacherListAdapter extends RecyclerView.Adapter<TeacherListAdapter.ViewHolder> implements Filterable {
    /**
     * teacherList is the filter source; teacherFilteredList is the list that positions, tags and
     * the row count refer to.
     */
    private ArrayList<TeacherDatum> teacherList, teacherFilteredList;
    private Context context;
    private View.OnClickListener listener;


    public TeacherListAdapter(Context context, ArrayList<TeacherDatum> teacherList, View.OnClickListener listener) {
        this.teacherList = teacherList;
        this.teacherFilteredList = teacherList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The shared row_student_list layout is reused, and the holder looks up the teacher views
        // by their ids in it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_student_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        TeacherDatum teacherModel = teacherFilteredList.get(i);
        // Glide is called only for a non-null, non-empty photo value; otherwise no image load is
        // started for this row.
        if (teacherModel.getTeacher_photo() != null && !teacherModel.getTeacher_photo().isEmpty())
            Glide.with(context).load(teacherModel.getTeacher_photo()).into(holder.imgTeacher);

        holder.tvTeacherName.setText(context.getString(R.string.name) + teacherModel.getName());
        holder.tvUsername.setText(context.getString(R.string.username) + teacherModel.getUsername());

        // The tag is the position in the shown list at bind time. Edit and delete carry the same
        // tag and listener, so the listener can tell them apart only by the clicked view itself.
        holder.imgEdit.setTag(i);
        holder.imgEdit.setOnClickListener(listener);

        holder.imgDelete.setTag(i);
        holder.imgDelete.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return teacherFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // The shown list is assigned here on the worker thread and again in publishResults
                // on the UI thread. If the full list is null or empty, the current shown list is
                // returned unchanged.
                if (teacherList != null && teacherList.size() > 0) {

                    if (charString.isEmpty()) {
                        teacherFilteredList = teacherList;
                    } else {
                        ArrayList<TeacherDatum> filteredList = new ArrayList<>();
                        // No field is matched yet, so any non-empty query yields an empty list
                        for (TeacherDatum teacher : teacherList) {
                        }
                        teacherFilteredList = filteredList;
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = teacherFilteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                //noinspection unchecked
                teacherFilteredList = (ArrayList<TeacherDatum>) filterResults.values;
                // The shown list may have been replaced as a whole, so every row is invalidated.
                notifyDataSetChanged();
            }
        };
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTeacherName, tvUsername;
        private ImageView imgEdit, imgDelete;
        private RelativeLayout rowStudent;
        private CircleImageView imgTeacher;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTeacherName = itemView.findViewById(R.id.tvName);
            tvUsername = itemView.findViewById(R.id.tvUsername);
            imgEdit = itemView.findViewById(R.id.imgEdit);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            rowStudent = itemView.findViewById(R.id.rowStudent);
            // The photo view is a CircleImageView, the target Glide loads into in
            // onBindViewHolder.
            imgTeacher = itemView.findViewById(R.id.cimgUserDp1);
        }
    }
}
