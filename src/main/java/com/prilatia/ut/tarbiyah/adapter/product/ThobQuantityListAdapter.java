/*
 * Lists thob requirement entries in a RecyclerView. Each row shows a quantity with height, chest
 * and shoulder measures, plus a cancel icon that reports clicks to the caller's listener. It
 * shares the row_req_q_t layout with the qimar list and on each bind shows only the thob section.
 * Rows read the shown list, which is the caller's list object until the filter's worker-thread
 * step picks another and publishResults installs it on the UI thread.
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
import com.prilatia.ut.tarbiyah.model.raise_requirement.ThobQuantity;

import java.util.ArrayList;

public class ThobQuantityListAdapter extends RecyclerView.Adapter<ThobQuantityListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * thobQuantityList holds every entry; thobQuantityFilteredList is the one the rows and the
     * count read.
     */
    private ArrayList<ThobQuantity> thobQuantityList, thobQuantityFilteredList;
    private View.OnClickListener listener;

    public ThobQuantityListAdapter(Context context, ArrayList<ThobQuantity> thobQuantityArrayList,
                                      View.OnClickListener clickListener) {
        this.thobQuantityList = thobQuantityArrayList;
        // Starts as the same object, so the caller's later edits reach the rows after a notify.
        this.thobQuantityFilteredList = thobQuantityList;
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
        // Set both ways on every bind, because the layout carries both sections and rows are
        // recycled.
        holder.llQimar.setVisibility(View.GONE);
        holder.llThob.setVisibility(View.VISIBLE);

        holder.tvThobQuantity.setText(thobQuantityFilteredList.get(position).getThobQuantity());
        holder.tvHeight.setText(thobQuantityFilteredList.get(position).getThobHeight());
        holder.tvChest.setText(thobQuantityFilteredList.get(position).getThobChest());
        holder.tvShoulder.setText(thobQuantityFilteredList.get(position).getThobShoulder());

        // The shared listener gets the shown-list index from the tag; for example, the third row
        // carries tag 2.
        holder.imgThobCancel.setTag(position);
        holder.imgThobCancel.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, not the full one.
        return thobQuantityFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charSearchString = charSequence.toString();
                // Computed here on the worker thread; publishResults swaps it in on the UI thread.
                ArrayList<ThobQuantity> shown = thobQuantityFilteredList;

                // A null or empty full list leaves the shown list untouched for any query.
                if (thobQuantityList != null && thobQuantityList.size() > 0) {
                    if (charSearchString.isEmpty()) {
                        shown = thobQuantityList;
                    } else {
                        // No match criteria are applied, so a non-empty query yields an empty list
                        ArrayList<ThobQuantity> thobListFiltered = new ArrayList<>();
                        for (ThobQuantity thobQuantity : thobQuantityList) {
                        }
                        shown = thobListFiltered;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Casts back to the list type stored in performFiltering, then
                // notifyDataSetChanged rebinds every visible row.
                thobQuantityFilteredList = (ArrayList<ThobQuantity>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private ArrayList<ThobQuantity> getProductPrice() {
        return thobQuantityList;
    }

    /**
     * Looks up each field once when a row is inflated, including both sections' containers, so the
     * bind can switch between them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvThobQuantity, tvHeight, tvShoulder, tvChest;
        private LinearLayout llThob, llQimar;
        private ImageView imgThobCancel;

        public ViewHolder(View view) {
            super(view);
            tvThobQuantity = view.findViewById(R.id.tvThobQuantity);
            tvHeight = view.findViewById(R.id.tvHeight);
            tvShoulder = view.findViewById(R.id.tvShoulder);
            tvChest = view.findViewById(R.id.tvChest);

            llThob = view.findViewById(R.id.llThob);
            llQimar = view.findViewById(R.id.llQimar);
            imgThobCancel = view.findViewById(R.id.imgThobCancel);
        }
    }
}
