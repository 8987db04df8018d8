/*
 * Shows holidays in a RecyclerView, one row per holiday with its detail text and labelled from and
 * to dates, and plugs into Android's Filterable search. It keeps two list fields: the full list
 * given to the constructor and the list the rows are drawn from. Both start as the same object,
 * and only publishResults replaces the shown list, then redraws every row. Taps on any row go to
 * one listener from the caller, with the row's position stored as the tapped view's tag.
 */
package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.holiday.Holiday;

import java.util.ArrayList;

public class HolidayListAdapter extends RecyclerView.Adapter<HolidayListAdapter.ViewHolder> implements Filterable {

    /**
     * Full list as passed in and never replaced here; every filter pass reads from it, and an
     * empty query brings it back.
     */
    private ArrayList<Holiday> holidayList;
    /**
     * List the rows are drawn from; getItemCount, onBindViewHolder and the tag positions all refer
     * to this list, not to holidayList.
     */
    private ArrayList<Holiday> holidayFilteredList;
    private Context context;
    private View.OnClickListener listener;

    public HolidayListAdapter(Context context, ArrayList<Holiday> holidayList, View.OnClickListener listener) {
        this.holidayList = holidayList;
        this.holidayFilteredList = holidayList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_holiday_list,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.tvDetails.setText(holidayFilteredList.get(position).getDetail());
        // Label and date are joined as given, so any space after the label has to come from the
        // string resource.
        viewHolder.tvDateFrom.setText(context.getString(R.string.from_date_colon)+holidayFilteredList.get(position).getDateFrom());
        viewHolder.tvDateTo.setText(context.getString(R.string.to_date_colon)+holidayFilteredList.get(position).getDateTo());

        // The position is boxed as the tag so the listener can read the index back from the view;
        // it is the index in the shown list at bind time.
        viewHolder.rowHoliday.setTag(Integer.valueOf(position));
        viewHolder.rowHoliday.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return holidayFilteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDetails, tvDateFrom, tvDateTo;
        private RelativeLayout rowHoliday;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDetails = itemView.findViewById(R.id.tvDetails);
            tvDateFrom = itemView.findViewById(R.id.tvDateFrom);
            tvDateTo = itemView.findViewById(R.id.tvDateTo);
            rowHoliday = itemView.findViewById(R.id.rowHoliday);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();

                // Starts as the list shown now, so with a null or empty full list the filter
                // leaves the display as it is.
                ArrayList<Holiday> shown = holidayFilteredList;
                if (holidayList != null && holidayList.size() > 0) {
                    if (charString.isEmpty()) {
                        shown = holidayList;
                    } else {
                        ArrayList<Holiday> filteredList = new ArrayList<>();
                        for (Holiday c : holidayList) {
                        }

                        shown = filteredList;

                    }
                }

                FilterResults filterResults = new FilterResults();
                // The field is left alone on this worker thread: publishResults assigns it on the
                // main thread and redraws every row.
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering only ever stores an ArrayList<Holiday>
                // in values.
                holidayFilteredList = (ArrayList<Holiday>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
