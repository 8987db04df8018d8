/*
 * Lists qimar requirement entries in a RecyclerView, each row showing a quantity, an age and a
 * cancel icon wired to the caller's click listener. It inflates row_req_q_t, a layout that also
 * holds thob fields, and hides that part on every bind. The displayed list starts as the caller's
 * own list object. The filter computes a replacement on a worker thread, and publishResults swaps
 * it in and redraws.
 */
package com.prilatia.ut.tarbiyah.adapter.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.raise_requirement.QimarQuantity;

import java.util.ArrayList;

public class QimarQuantityListAdapter extends RecyclerView.Adapter<QimarQuantityListAdapter.ViewHolder> implements Filterable {

    private Context context;
    private ArrayList<QimarQuantity> qimarQuantitiesList, qimarQuantitiesFilteredList;
    private View.OnClickListener listener;

    public QimarQuantityListAdapter(Context context, ArrayList<QimarQuantity> qimarQuantityArrayList,
                                      View.OnClickListener clickListener) {
        this.qimarQuantitiesList = qimarQuantityArrayList;
        // Same reference as the full list, so both fields point to one list until a filter runs.
        this.qimarQuantitiesFilteredList = qimarQuantitiesList;
        this.context = context;
        this.listener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_req_q_t, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both sections are set on each bind, so a reused row never keeps the thob fields visible.
        holder.llQimar.setVisibility(View.VISIBLE);
        holder.llThob.setVisibility(View.GONE);

        holder.tvQimarQuantity.setText(qimarQuantitiesFilteredList.get(position).getQimarQuantity());
        holder.tvAge.setText(qimarQuantitiesFilteredList.get(position).getQimarAge());

        // The tag carries the position within the shown list, so the shared listener can tell
        // which row's cancel icon was pressed.
        holder.imgQimarCancel.setTag(position);
        holder.imgQimarCancel.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return qimarQuantitiesFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charSearchString = charSequence.toString();
                // Computed here on the worker thread; publishResults swaps it in on the UI thread.
                ArrayList<QimarQuantity> shown = qimarQuantitiesFilteredList;

                // When the full list is null or empty, the filter leaves the shown list as it is,
                // whatever the query.
                if (qimarQuantitiesList != null && qimarQuantitiesList.size() > 0) {
                    // An empty query restores the full list.
                    if (charSearchString.isEmpty()) {
                        shown = qimarQuantitiesList;
                    } else {
                        // No match criteria are applied, so a non-empty query yields an empty list
                        ArrayList<QimarQuantity> qimarListFiltered = new ArrayList<>();
                        for (QimarQuantity qimarQuantity : qimarQuantitiesList) {
                        }
                        shown = qimarListFiltered;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the reference on the UI thread; notifyDataSetChanged then rebinds all
                // rows, since no finer change is reported.
                qimarQuantitiesFilteredList = (ArrayList<QimarQuantity>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private ArrayList<QimarQuantity> getProductPrice() {
        return qimarQuantitiesList;
    }

    /**
     * Caches the row's views once per inflated row so binding does not repeat findViewById; it
     * keeps both layout sections so onBindViewHolder can toggle them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvQimarQuantity, tvAge;
        private LinearLayout llThob, llQimar;
        private ImageView imgQimarCancel;

        public ViewHolder(View view) {
            super(view);
            tvQimarQuantity = view.findViewById(R.id.tvQimarQuantity);
            tvAge = view.findViewById(R.id.tvAge);
            llThob = view.findViewById(R.id.llThob);
            llQimar = view.findViewById(R.id.llQimar);
            imgQimarCancel = view.findViewById(R.id.imgQimarCancel);
        }
    }
}
