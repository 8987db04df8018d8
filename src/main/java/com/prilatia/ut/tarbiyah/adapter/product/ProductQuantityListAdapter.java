/*
 * Shows a list of chosen products in a RecyclerView, one row per product with its name, its
 * quantity and a line total of sell price times quantity. Each row also has a cancel icon whose
 * clicks go to the listener the caller supplies. Rows are bound from productFilteredList, which
 * starts as the very list the caller passed and is replaced only when the filter publishes
 * results. The filter's worker-thread step picks the list to show, and publishResults installs it
 * on the UI thread and redraws every row.
 */
package com.prilatia.ut.tarbiyah.adapter.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.model.product.Product;

import java.util.ArrayList;

public class ProductQuantityListAdapter extends RecyclerView.Adapter<ProductQuantityListAdapter.ViewHolder>
        implements Filterable {

    private Context context;
    /**
     * productList is the full set; productFilteredList is what getItemCount and onBindViewHolder
     * read.
     */
    private ArrayList<Product> productList, productFilteredList;
    private View.OnClickListener listener;

    public ProductQuantityListAdapter(Context context, ArrayList<Product> productArrayList,
                                      View.OnClickListener clickListener) {
        this.productList = productArrayList;
        // Aliases the caller's list, so changes the caller makes to it show up here after a
        // notify, until a filter result replaces this reference.
        this.productFilteredList = productList;
        this.context = context;
        this.listener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_product_quantity_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvProductName.setText(productFilteredList.get(position).getName());
        holder.tvQuantity.setText(productFilteredList.get(position).getQuantity());

        // Both values default to 0, so if either string fails to parse the line total shown is 0;
        // for example, sell price "25" and quantity "3" give 75.
        int price = 0;
        int totalPrice = 0;
        int quantity = 0;
        try {
            price = Integer.parseInt(productFilteredList.get(position).getSellPrice());
            quantity = Integer.parseInt(productFilteredList.get(position).getQuantity());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // This is int arithmetic, so a product beyond Integer.MAX_VALUE wraps.
        totalPrice = price * quantity;

        holder.tvAmount.setText(String.valueOf(totalPrice));

        // The tag is the row's index in the shown list, which the shared click listener can read
        // back; after filtering it may differ from the index in productList.
        holder.imgCancel.setTag(position);
        holder.imgCancel.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return productFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charSearchString = charSequence.toString();
                // Computed here on the worker thread; publishResults swaps it in on the UI thread.
                ArrayList<Product> shown = productFilteredList;

                // With a null or empty full list, the current shown list is kept whatever the
                // query.
                if (productList != null && productList.size() > 0) {
                    if (charSearchString.isEmpty()) {
                        shown = productList;
                    } else {
                        // No match criteria are applied, so a non-empty query yields an empty list
                        ArrayList<Product> productListFiltered = new ArrayList<>();
                        for (Product product : productList) {
                        }
                        shown = productListFiltered;
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                productFilteredList = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private ArrayList<Product> getProductPrice() {
        return productList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvProductName, tvQuantity, tvAmount;
        private ImageView imgCancel;

        public ViewHolder(View view) {
            super(view);
            tvProductName = view.findViewById(R.id.tvProductName);
            tvQuantity = view.findViewById(R.id.tvQuantity);
            tvAmount = view.findViewById(R.id.tvAmount);
            imgCancel = view.findViewById(R.id.imgCancel);
        }
    }
}
