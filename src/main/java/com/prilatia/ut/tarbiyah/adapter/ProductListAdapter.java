/*
 * Lists products as rows with a name and an editable quantity field, and writes each edit straight
 * into the product object so the caller can read the quantities back through productQuantityList.
 * Every holder gets its own TextWatcher when it is created. onBindViewHolder first aims that
 * watcher at the row's position and only then sets the field's text, so the write it triggers
 * lands on the product being shown. Filtering follows the Filterable path: performFiltering picks
 * a list, and publishResults makes it the shown list.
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
import com.prilatia.ut.tarbiyah.model.product.Product;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> implements Filterable {

    private ArrayList<Product> productsList;
    private ArrayList<Product> productsFilteredList;
    private Context context;
    private View.OnClickListener listener;

    public ProductListAdapter(Context context, ArrayList<Product> productsList, View.OnClickListener listener) {
        this.productsList = productsList;
        this.productsFilteredList = productsList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_requirements,parent,false);
        // One watcher per holder rather than per bind: a recycled holder keeps its watcher, which
        // is retargeted through updatePosition.
        ViewHolder holder = new ViewHolder(view,new MyCustomEditTextListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvProductName.setText(productsFilteredList.get(position).getName());
        // Must come before setText below, which fires onTextChanged; with the old position still
        // set, the product of the row this holder last showed would get this product's quantity.
        holder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
        holder.etQuantity.setText(productsFilteredList.get(holder.getAdapterPosition()).getQuantity());
    }

    @Override
    public int getItemCount() {
        return productsFilteredList.size();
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
            // Attached once for the holder's lifetime, so rebinding never stacks extra watchers on
            // the field.
            etQuantity.addTextChangedListener(myCustomEditTextListener);
        }
    }

    // Writes the typed quantity back into the product at the bound position
    private class MyCustomEditTextListener implements TextWatcher {
        /**
         * Index into productsFilteredList of the product whose quantity this watcher's field
         * shows.
         */
        private int position;
        public void updatePosition(int position) {
            this.position = position;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs for every keystroke and for the setText in onBindViewHolder; when the shown
            // list is productsList itself, this changes the same object that productQuantityList
            // returns.
            productsFilteredList.get(position).setQuantity(s.toString());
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
                ArrayList<Product> shown = productsFilteredList;

                // With a null or empty product list the shown list is kept as it is.
                if (productsList!=null && productsList.size()>0) {
                    if (charString.isEmpty()) {
                        shown = productsList;
                    } else {
                        ArrayList<Product> filteredList = new ArrayList<>();
                        for (Product c : productsList) {
                        }

                        shown = filteredList;

                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                productsFilteredList = (ArrayList<Product>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Returns the full list object itself, carrying whatever quantities the watchers have written
     * into its products.
     */
    public ArrayList<Product> productQuantityList() {
        return productsList;
    }
}
