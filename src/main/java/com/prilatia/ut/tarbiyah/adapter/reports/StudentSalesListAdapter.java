/*
 * Renders each AllSalesModel.Datum as a row_report_sale_list row of labelled fields: buyer name,
 * student id, product, quantity, amount and date. Values are shown exactly as their strings, with
 * no number formatting or totals. The ViewHolder finds the six text views and the rowSale
 * container once per inflated row, and every bind overwrites all six texts, so a recycled row
 * keeps nothing of its previous sale. rowSale carries the position tag and the shared click
 * listener.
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
import com.prilatia.ut.tarbiyah.model.reports.sales.AllSalesModel;

import java.util.ArrayList;

/**
 * Rows of the sale report: who bought which product, how many, for how much and when.
 */
public class StudentSalesListAdapter extends RecyclerView.Adapter<StudentSalesListAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; edits by the caller need a notify call before rows change.
     */
    private ArrayList<AllSalesModel.Datum> saleList;
    private Context context;
    private View.OnClickListener listener;

    public StudentSalesListAdapter(Context context, ArrayList<AllSalesModel.Datum> saleList, View.OnClickListener listener) {
        this.saleList = saleList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report_sale_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AllSalesModel.Datum datum = saleList.get(position);
        // Each line is the label resource plus the raw value; a quantity of "3" shows as the
        // quantity label directly followed by 3.
        holder.tvName.setText(context.getString(R.string.name) + datum.getName());
        holder.tvId.setText(context.getString(R.string.id) + datum.getStudentId());
        holder.tvProduct.setText(context.getString(R.string.report_product) + datum.getProduct());
        holder.tvQuantity.setText(context.getString(R.string.report_quantity) + datum.getQuantity());
        holder.tvAmount.setText(context.getString(R.string.report_amount) + datum.getAmount());
        holder.tvDate.setText(context.getString(R.string.report_date) + datum.getDate());

        // The boxed position is how the shared listener finds the tapped sale in saleList.
        holder.rowSale.setTag(Integer.valueOf(position));
        holder.rowSale.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return saleList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvId, tvProduct, tvQuantity, tvAmount, tvDate;
        /**
         * Looked up by id rowSale; without that id it is null and binding fails when the listener
         * is set.
         */
        private LinearLayout rowSale;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvId = itemView.findViewById(R.id.tvId);
            tvProduct = itemView.findViewById(R.id.tvProduct);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvDate = itemView.findViewById(R.id.tvDate);
            rowSale = itemView.findViewById(R.id.rowSale);
        }
    }
}
