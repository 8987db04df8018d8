/*
 * Fills row_report_grade cells from AllTeamGradeModel.Datum entries, always with name and labelled
 * grade points. The mode string fixed at construction decides whether each cell also shows the
 * labelled student id or hides that line. rowGrade gets the position as a tag and the shared click
 * listener, so a tap maps back to gradeList.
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
import com.prilatia.ut.tarbiyah.model.reports.team_grade.AllTeamGradeModel;

import java.util.ArrayList;

/**
 * Grid cells of the grade reports: a team or a student with its grade points. In mode "student"
 * the cell also shows the student's id.
 */
public class TeamGradeListAdapter extends RecyclerView.Adapter<TeamGradeListAdapter.ViewHolder> {
    private ArrayList<AllTeamGradeModel.Datum> gradeList;
    private Context context;
    /**
     * Compared only with "student"; any other value, null included, hides the id line. With mode
     * "student" and studentId "S12" the id line reads the id label followed by S12; with mode
     * "team" tvId is set to GONE.
     */
    private String mode;
    private View.OnClickListener listener;

    public TeamGradeListAdapter(Context context, String mode, ArrayList<AllTeamGradeModel.Datum> gradeList, View.OnClickListener listener) {
        this.gradeList = gradeList;
        this.context = context;
        this.mode = mode;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report_grade, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AllTeamGradeModel.Datum datum = gradeList.get(position);
        holder.tvName.setText(datum.getName());
        // Both branches set visibility explicitly, so the cell never depends on the layout's
        // default for tvId.
        if ("student".equals(mode)) {
            holder.tvId.setVisibility(View.VISIBLE);
            holder.tvId.setText(context.getString(R.string.id) + datum.getStudentId());
        } else {
            // GONE rather than INVISIBLE, so the hidden id line takes no space in the cell.
            holder.tvId.setVisibility(View.GONE);
        }
        // Grade points are shown as the raw string after the points label; nothing is summed or
        // formatted.
        holder.tvGradePoint.setText(context.getString(R.string.report_points) + datum.getGradePoint());

        // Boxed position tag used by the shared listener to find the tapped entry.
        holder.rowGrade.setTag(Integer.valueOf(position));
        holder.rowGrade.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return gradeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvId, tvGradePoint;
        private LinearLayout rowGrade;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvId = itemView.findViewById(R.id.tvId);
            tvGradePoint = itemView.findViewById(R.id.tvGradePoint);
            rowGrade = itemView.findViewById(R.id.rowGrade);
        }
    }
}
