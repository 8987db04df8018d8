package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.create_notification.NotificationData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists preset notification messages, each with a checkbox. At most one row is selected, and only
 * the selected row's text is editable. The filter matches a case-insensitive substring of the
 * text.
 */
public class CreateNotificationListAdapter extends RecyclerView.Adapter<CreateNotificationListAdapter.SingleItemRowHolder> implements Filterable {

    private ArrayList<NotificationData> msgList, msgFilteredList;
    private Context mContext;
    /**
     * These static fields hold the selected row's views. They are shared by every instance of this
     * adapter and point to whichever adapter last bound or clicked a row.
     */
    private static CheckBox lastChecked;
    private static EditText et;
    private static TextView tv;
    private static int lastCheckedPos = 0;
    private int remainCount = 0;
    /**
     * This acts as no real limit. The counter shows 99999999 minus the length, e.g. 99999989 for a
     * 10-character message.
     */
    private int lastCount = 99999999;
    private View.OnClickListener listener;

    public CreateNotificationListAdapter(Context context, ArrayList<NotificationData> msgList, View.OnClickListener listener) {
        this.msgList = msgList;
        // Both fields start as the same list object, so edits made with no filter active change
        // the caller's list directly.
        this.msgFilteredList = msgList;
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_create_notification, null);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, final int i) {

        // The watcher of the row this holder showed before is removed first, so the text set
        // below is not written into that row's item.
        holder.etMsg.removeTextChangedListener(holder.watcher);
        holder.etMsg.setText(msgFilteredList.get(i).getText());
        holder.tvCount.setText(mContext.getString(R.string.chars_left) + (lastCount - msgFilteredList.get(i).getText().length()));

        // Unselected rows are made non-focusable and greyed out so their text cannot be edited.
        if (!msgFilteredList.get(i).isSelected()) {
            holder.etMsg.setFocusable(false);
            holder.etMsg.setFocusableInTouchMode(false);
            holder.etMsg.setBackgroundColor(mContext.getResources().getColor(R.color.colorOffView));
            holder.etMsg.setTextColor(mContext.getResources().getColor(R.color.colorOffText));
        }

        holder.cbSelect.setChecked(msgFilteredList.get(i).isSelected());
        // The tag holds the bound position so the click handler can find the row's item.
        holder.cbSelect.setTag(i);
        if (msgFilteredList.get(i).isSelected()) {
            lastChecked = holder.cbSelect;
            lastCheckedPos = i;
            et = holder.etMsg;
            tv = holder.tvCount;
            holder.etMsg.setFocusable(true);
            holder.etMsg.setFocusableInTouchMode(true);
            holder.etMsg.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.etMsg.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
        } else {
            holder.etMsg.setFocusable(false);
            holder.etMsg.setFocusableInTouchMode(false);
            holder.etMsg.setBackgroundColor(mContext.getResources().getColor(R.color.colorOffView));
            holder.etMsg.setTextColor(mContext.getResources().getColor(R.color.colorOffText));
        }

        if (i == 0) {
            if (msgFilteredList.get(0).isSelected()) {
                if (holder.cbSelect.isChecked()) {
                    lastChecked = holder.cbSelect;
                    lastCheckedPos = 0;
                }
            }
        }

        holder.cbSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox temp = (CheckBox) v;

                Integer pos = Integer.valueOf(temp.getTag().toString());

                // Checking a box unchecks and greys out the previously checked row, which keeps
                // the selection to a single row.
                if (temp.isChecked()) {

                    if (lastChecked != null) {
                        lastChecked.setChecked(false);
                        et.setFocusable(false);
                        et.setFocusableInTouchMode(false);
                        et.setBackgroundColor(mContext.getResources().getColor(R.color.colorOffView));
                        et.setTextColor(mContext.getResources().getColor(R.color.colorOffText));

                        // The earlier selection is cleared in the full list, wherever a filter has
                        // since moved or hidden its row.
                        for (NotificationData row : msgList) row.setSelected(false);
                    }
                    msgFilteredList.get(pos).setSelected(temp.isChecked());
                    holder.etMsg.setFocusable(true);
                    holder.etMsg.setFocusableInTouchMode(true);
                    holder.etMsg.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                    holder.etMsg.setTextColor(mContext.getResources().getColor(R.color.textPrimary));
                    lastChecked = temp;
                    et = holder.etMsg;
                    tv = holder.tvCount;
                    lastCheckedPos = pos;

                } else if (!temp.isChecked()) {
                    lastChecked = null;

                    holder.etMsg.setFocusable(false);
                    holder.etMsg.setFocusableInTouchMode(false);
                    holder.etMsg.setBackgroundColor(mContext.getResources().getColor(R.color.colorOffView));
                    holder.etMsg.setTextColor(mContext.getResources().getColor(R.color.colorOffText));

                    msgFilteredList.get(pos).setSelected(temp.isChecked());
                } else {
                    lastChecked = null;
                    msgFilteredList.get(pos).setSelected(temp.isChecked());
                }

            }
        });

        // Edits are written back to the item at the bound position i, so the model holds the typed
        // text. The holder keeps its one watcher, removed again when it is rebound.
        holder.watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length above lastCount leaves remainCount at its previous value.
                if (s.length() <= lastCount) {
                    remainCount = lastCount - s.length();
                }

                holder.tvCount.setText(mContext.getString(R.string.chars_left) + remainCount);

                msgFilteredList.get(i).setText(s.toString());
            }
        };
        holder.etMsg.addTextChangedListener(holder.watcher);

    }

    @Override
    public int getItemCount() {
        return (null != msgFilteredList ? msgFilteredList.size() : 0);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<NotificationData> shown = msgFilteredList;
                // With a null or empty source list, the current filtered list is returned
                // unchanged.
                if ((msgList != null) && (msgList.size() > 0)) {
                    // An empty query restores the full source list.
                    if (charString.isEmpty()) {
                        shown = msgList;
                    } else {
                        ArrayList<NotificationData> filteredList = new ArrayList<>();
                        for (NotificationData row : msgList) {

                            // case-insensitive match on the message text
                            if (row.getText().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }

                        shown = filteredList;
                    }
                }

                FilterResults filterResults = new FilterResults();

                // The field itself is set in publishResults, on the main thread.
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                msgFilteredList = (ArrayList<NotificationData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {


        private TextView tvCount;
        private EditText etMsg;

        private CheckBox cbSelect;
        private TextWatcher watcher;

        public SingleItemRowHolder(View view) {
            super(view);
            tvCount = view.findViewById(R.id.tvCount);
            etMsg = view.findViewById(R.id.etMsg);
            cbSelect = view.findViewById(R.id.cbSelect);
        }

    }

    /**
     * Reformats "dd MMM yyyy" into "d MMM" using English month names, e.g. "05 Mar 2020" becomes
     * "5 Mar".
     */
    private String validateDate(String getDate) {

        SimpleDateFormat spf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat newSpf = new SimpleDateFormat("d MMM", Locale.ENGLISH);

        Date newDate = null;
        try {
            newDate = spf.parse(getDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String newDataString = "";
        newDataString = newSpf.format(newDate);

        return newDataString;
    }

    /**
     * Returns the currently shown list, including selection flags and edited text. When no filter
     * is applied, this is the caller's own list.
     */
    public ArrayList<NotificationData> shownMessageList() {
        return msgFilteredList;
    }
}
