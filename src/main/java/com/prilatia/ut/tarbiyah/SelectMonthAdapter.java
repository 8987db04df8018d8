/*
 * Lists months with a checkbox per row and filters them by name. monthList holds every month and
 * monthFilteredList holds the rows on screen. Both start as the same list object, and the filter
 * later swaps in a new list. The lists share the same Month objects, so a checkbox click updates
 * the selection flag seen through both lists. As a result, selectedMonth returns the full list
 * with the current flags, including months hidden by a filter.
 */
package com.prilatia.ut.tarbiyah;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.model.month.Month;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelectMonthAdapter extends RecyclerView.Adapter<SelectMonthAdapter.SingleItemRowHolder> implements Filterable {

    private ArrayList<Month> monthList;
    private ArrayList<Month> monthFilteredList;
    private Context mContext;
    private View.OnClickListener listener;
    /**
     * Counter raised on each bind of a selected row and on each click that checks a box, and
     * lowered on each click that unchecks one.
     */
    private int checkCount = 0;

    public SelectMonthAdapter(Context context, ArrayList<Month> monthList, View.OnClickListener listener) {
        this.monthList = monthList;
        // Until a filter runs, both fields point to one list object, so an edit through either one
        // shows through the other.
        this.monthFilteredList = monthList;
        mContext = context;
        this.listener = listener;

    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_select_month, viewGroup, false);
        return new SingleItemRowHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, final int position) {


        holder.tvMonth.setText(monthFilteredList.get(position).getName());
        holder.cbSelect.setChecked(monthFilteredList.get(position).getSelected());
        // Storing the Month itself as the tag lets the click handler update the object the row
        // shows, without looking it up by position.
        holder.cbSelect.setTag(monthFilteredList.get(position));

        if (monthFilteredList.get(position).getSelected()) {
            checkCount = checkCount + 1;

        }


        // A fresh listener is attached on every bind. The box state is set above before this
        // listener is attached, and setChecked does not fire click listeners, so binding never
        // changes a month's flag.
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                Month monthdata = (Month) checkBox.getTag();
                monthdata.setSelected(checkBox.isChecked());
                monthFilteredList.get(position).setSelected(checkBox.isChecked());
                if (checkBox.isChecked()) {
                    checkCount = checkCount + 1;

                } else {
                    // Unchecking never takes the counter below zero.
                    if (checkCount != 0) {
                        checkCount = checkCount - 1;

                    }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null filtered list shows as zero rows.
        return (null != monthFilteredList ? monthFilteredList.size() : 0);
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the name, e.g. "jan" matches
                // "January". A null or empty source list leaves the current filtered list in
                // place. The field itself is assigned only in publishResults, on the main thread.
                String query = charSequence.toString();
                ArrayList<Month> shown = monthFilteredList;
                if (monthList != null) {
                    if (monthList.size() > 0) {
                        if (query.isEmpty()) {
                            shown = monthList;
                        } else {
                            ArrayList<Month> filteredList = new ArrayList<>();
                            for (Month month : monthList) {
                                if (month.getName().toLowerCase().contains(query.toLowerCase())) {
                                    filteredList.add(month);
                                }
                            }
                            shown = filteredList;
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result list replaces the displayed list, and the whole list is redrawn
                // because rows may have been added or removed anywhere.
                monthFilteredList = (ArrayList<Month>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Parses text in the pattern "dd MMM yyyy" with English month names and reformats it as "d
     * MMM", dropping the year and a leading zero on the day.
     */
    private String validateDate(String amd) {
        DateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        DateFormat df2 = new SimpleDateFormat("d MMM", Locale.ENGLISH);
        Date date = null;
        try {
            date = df.parse(amd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date2 = df2.format(date);
        return date2;
    }

    /**
     * Returns the full source list rather than the filtered one, so months hidden by the current
     * filter are still included with their flags.
     */
    public ArrayList<Month> selectedMonth() {
        return monthList;
    }


    public class SingleItemRowHolder extends RecyclerView.ViewHolder {
        private TextView tvMonth;
        private CheckBox cbSelect;

        public SingleItemRowHolder(View view) {
            super(view);
            tvMonth = view.findViewById(R.id.tvMonth);
            cbSelect = view.findViewById(R.id.cbSelect);


        }
    }

}
