/*
 * Lists requirement items by name with an editable quantity, stores every edit on the item object,
 * and offers a case-insensitive name search through Filterable. The shown list is either the full
 * list or a new list of references to the same items. So quantities typed while a search is active
 * still reach the list returned by productQuantityList. Each holder's own TextWatcher is pointed
 * at the row's position before the field's text is set, and publishResults swaps in the chosen
 * list and redraws all rows.
 */
package com.prilatia.ut.tarbiyah.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.raise_requirement.Datum;

import java.util.ArrayList;

public class RequireProductListAdapter extends RecyclerView.Adapter<RequireProductListAdapter.ViewHolder> implements Filterable {

    private ArrayList<Datum> productList;
    private ArrayList<Datum> productFilteredList;
    private Context context;
    private View.OnClickListener listener;

    public RequireProductListAdapter(Context context, ArrayList<Datum> productList, View.OnClickListener listener) {
        this.productList = productList;
        this.productFilteredList = productList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_requirements,parent,false);
        // Each holder is created with a fresh watcher that stays with it across recycling.
        ViewHolder holder = new ViewHolder(view,new MyCustomEditTextListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvProductName.setText(productFilteredList.get(position).getName());
        // Order matters: setText on the next line fires onTextChanged, so the watcher must already
        // hold this row's position or it would copy this quantity onto another item.
        holder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
        holder.etQuantity.setText(productFilteredList.get(holder.getAdapterPosition()).getQuantity());
    }

    @Override
    public int getItemCount() {
        return productFilteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvProductName;
        private EditText etProductName,etQuantity;
        public MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolder(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            etQuantity = itemView.findViewById(R.id.etQuantity);
            this.myCustomEditTextListener=myCustomEditTextListener;
            etQuantity.addTextChangedListener(myCustomEditTextListener);
        }
    }

    // Writes the typed quantity back into the item at the bound position
    private class MyCustomEditTextListener implements TextWatcher {
        /**
         * Position in productFilteredList, not in productList; after a search they differ, e.g.
         * the second match may be the tenth item overall.
         */
        private int position;
        public void updatePosition(int position) {
            this.position = position;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Looks up through the shown list, but the object found is the same one held in
            // productList.
            productFilteredList.get(position).setQuantity(s.toString());
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Computed here on the worker thread; publishResults swaps it in on the UI thread.
                ArrayList<Datum> shown = productFilteredList;

                // With no items at all, shown keeps the current list and the display stays
                // unchanged.
                if (productList!=null && productList.size()>0) {
                    if (charString.isEmpty()) {
                        shown = productList;
                    } else {
                        ArrayList<Datum> filteredList = new ArrayList<>();
                        for (Datum c : productList) {
                            // Both sides are lowercased, so a query "PEN" matches names such as
                            // "Pen Drive" or "Open Tin"; an item matches when the query appears
                            // anywhere in its name.
                            if (c.getName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(c);
                            }
                        }

                        // A query matching nothing yields an empty list and so no rows.
                        shown = filteredList;

                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                productFilteredList = (ArrayList<Datum>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Full list, not a copy, with every quantity the user has typed, including those typed while a
     * search was active.
     */
    public ArrayList<Datum> productQuantityList() {
        return productList;
    }
}
