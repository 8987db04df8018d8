/*
 * Shows fee defaulter records in a RecyclerView, one row per record with name, student id and
 * pending months, and filters them by a text query. The adapter keeps two list references, a full
 * list and a shown list, which both start as the caller's list. Row count and binding read only
 * the shown list. The Filter builds a new shown list on a worker thread, and publishResults swaps
 * it in on the UI thread and rebinds every row.
 */
package com.prilatia.ut.tarbiyah.adapter.reports.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.reports.fee_defaulter.FeeDefaulterDatum;

import java.util.ArrayList;

public class DefaulterListAdapter extends RecyclerView.Adapter<DefaulterListAdapter.ViewHolder> implements Filterable {
    /**
     * studentList is the source the filter reads from; studentFilteredList is the list that rows
     * and the count come from, so a position always refers to the shown list.
     */
    private ArrayList<FeeDefaulterDatum> studentList, studentFilteredList;
    private Context context;
    private View.OnClickListener listener;


    public DefaulterListAdapter(Context context, ArrayList<FeeDefaulterDatum> studentList, View.OnClickListener listener) {
        this.studentList = studentList;
        // Both fields hold the caller's list, not a copy, so until a filter publishes a new list,
        // changes the caller makes to it show up here.
        this.studentFilteredList = studentList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public DefaulterListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_defaulter_list, parent, false);
        return new DefaulterListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DefaulterListAdapter.ViewHolder holder, int i) {

        // The localized prefix is joined straight onto the value with no separator, so any spacing
        // has to come from the string resource itself.
        holder.tvName.setText(context.getString(R.string.name) + studentFilteredList.get(i).getName());
        holder.tvStuId.setText(context.getString(R.string.id) + studentFilteredList.get(i).getStudentId());
        holder.tvMonth.setText(context.getString(R.string.pending_month) + studentFilteredList.get(i).getMonths());

    }

    @Override
    public int getItemCount() {
        // The count comes from the shown list, so the list passed to the constructor must not be
        // null.
        return studentFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // When the full list is null or empty, the shown list is left as it was and
                // returned unchanged. The result is computed here on the worker thread;
                // publishResults swaps it in on the UI thread.
                ArrayList<FeeDefaulterDatum> shown = studentFilteredList;
                if (studentList != null && studentList.size() > 0) {
                    if (charString.isEmpty()) {
                        shown = studentList;
                    } else {
                        ArrayList<FeeDefaulterDatum> filteredList = new ArrayList<>();
                        // No field is matched yet, so any non-empty query yields an empty list
                        for (FeeDefaulterDatum defaulter : studentList) {
                        }
                        shown = filteredList;
                    }
                }
                FilterResults filterResults = new FilterResults();
                // Only values is set, so publishResults must read the list from there rather than
                // from a count.
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                //noinspection unchecked
                studentFilteredList = (ArrayList<FeeDefaulterDatum>) filterResults.values;
                // The whole shown list may have changed, so every row is invalidated instead of
                // reporting single-item changes.
                notifyDataSetChanged();
            }
        };
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvStuId, tvMonth;
        private RelativeLayout rowStudent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per inflated row, so each later bind only sets text.
            tvName = itemView.findViewById(R.id.tvName);
            tvStuId = itemView.findViewById(R.id.tvStuId);
            tvMonth = itemView.findViewById(R.id.tvMonth);
            rowStudent = itemView.findViewById(R.id.rowStudent);
        }
    }

}
