/*
 * Shows teams as rows of name and id. Taps on edit, delete and the whole row all go to one
 * listener given by the caller. teamList is the full list and teamFilteredList the rows on screen.
 * The Filter builds a replacement list, and publishResults installs it and rebinds.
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

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.team_grade.all_team.Datum;

import java.util.ArrayList;

public class TeamListAdapter extends RecyclerView.Adapter<TeamListAdapter.ViewHolder> implements Filterable {

    private ArrayList<Datum> teamList;
    private ArrayList<Datum> teamFilteredList;
    private Context context;
    private View.OnClickListener listener;

    public TeamListAdapter(Context context,
                           ArrayList<Datum> teamList,
                           View.OnClickListener listener) {
        this.teamList = teamList;
        // The two fields start as the same list object, so the shown rows are the caller's list
        // until a filter runs.
        this.teamFilteredList = teamList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_team_list,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Labels come from string resources and are prefixed to the team's name and id.
        holder.tvTeamName.setText(context.getString(R.string.name)
                + teamFilteredList.get(position).getName());
        holder.tvTeamId.setText(context.getString(R.string.id)
                + teamFilteredList.get(position).getId());

        // Three views share the listener, and each carries the position as its tag. The listener
        // receives the tapped view itself. The position tag indexes teamFilteredList, which after
        // a filter differs from the caller's teamList.
        holder.imgEdit.setTag(position);
        holder.imgEdit.setOnClickListener(listener);

        holder.imgDelete.setTag(position);
        holder.imgDelete.setOnClickListener(listener);

        holder.rowStudent.setTag(position);
        holder.rowStudent.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // Counts the shown rows, so a filter changes how many rows the list displays.
        return teamFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                // A null or empty teamList leaves the shown list as it is.
                if (teamList != null && teamList.size() > 0) {
                    if (charString.isEmpty()) {
                        // An empty query brings back the full list object.
                        teamFilteredList = teamList;
                    } else {
                        ArrayList<Datum> filteredList = new ArrayList<>();
                        for (Datum student : teamList) {
                        }

                        teamFilteredList = filteredList;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = teamFilteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Set on the UI thread; notifyDataSetChanged rebinds every row and refreshes the
                // position tags.
                teamFilteredList = (ArrayList<Datum>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Finds the row views by their row_team_list ids once per inflation, so binding reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTeamName, tvTeamId;
        private ImageView imgEdit, imgDelete, imgGrade;
        private RelativeLayout rowStudent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTeamName = itemView.findViewById(R.id.tvTeamName);
            tvTeamId = itemView.findViewById(R.id.tvTeamId);
            imgEdit = itemView.findViewById(R.id.imgEdit);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            imgGrade = itemView.findViewById(R.id.imgGrade);
            rowStudent = itemView.findViewById(R.id.rowStudent);
        }
    }
}
