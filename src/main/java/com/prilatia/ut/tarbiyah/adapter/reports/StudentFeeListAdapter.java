/*
 * Turns each AllFeesModel.Datum into a row_report_fee_list row, prefixing every value with its
 * label string, so a row reads as label-value pairs. The ViewHolder looks its six text views and
 * the rowFee container up once; each bind overwrites all six texts, so a recycled row keeps
 * nothing of its earlier fee. rowFee carries the row's position as a tag and the caller's click
 * listener, which resolves the tapped fee by indexing feeList with that tag. Amounts, months and
 * dates appear exactly as the strings held in the Datum, with no formatting.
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
import com.prilatia.ut.tarbiyah.model.reports.fees.AllFeesModel;

import java.util.ArrayList;

/**
 * Rows of the fee credit report: who paid which fee, for which months, how much and when.
 */
public class StudentFeeListAdapter extends RecyclerView.Adapter<StudentFeeListAdapter.ViewHolder> {
    /**
     * Shared with the caller, not copied; changes show up only after the caller notifies the
     * adapter.
     */
    private ArrayList<AllFeesModel.Datum> feeList;
    private Context context;
    private View.OnClickListener listener;

    public StudentFeeListAdapter(Context context, ArrayList<AllFeesModel.Datum> feeList, View.OnClickListener listener) {
        this.feeList = feeList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_report_fee_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AllFeesModel.Datum datum = feeList.get(position);
        // Label and value are joined by plain concatenation, so any separator between them has to
        // be part of the string resource.
        holder.tvName.setText(context.getString(R.string.name) + datum.getName());
        holder.tvId.setText(context.getString(R.string.id) + datum.getStudentId());
        holder.tvFeeType.setText(context.getString(R.string.report_fee_type) + datum.getFeeType());
        holder.tvMonths.setText(context.getString(R.string.report_months) + datum.getMonths());
        holder.tvAmount.setText(context.getString(R.string.report_amount) + datum.getAmount());
        holder.tvDate.setText(context.getString(R.string.report_date) + datum.getDate());

        // setTag takes an Object, so the position is boxed; a listener must cast it back to
        // Integer before indexing feeList.
        holder.rowFee.setTag(Integer.valueOf(position));
        holder.rowFee.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return feeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvId, tvFeeType, tvMonths, tvAmount, tvDate;
        /**
         * Found by id rowFee; if the layout lacks that id this is null and setting the listener
         * during binding throws.
         */
        private LinearLayout rowFee;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvId = itemView.findViewById(R.id.tvId);
            tvFeeType = itemView.findViewById(R.id.tvFeeType);
            tvMonths = itemView.findViewById(R.id.tvMonths);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvDate = itemView.findViewById(R.id.tvDate);
            rowFee = itemView.findViewById(R.id.rowFee);
        }
    }
}
