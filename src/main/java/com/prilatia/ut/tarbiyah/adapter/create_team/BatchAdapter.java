/*
 * Presents batch values in a spinner built on the spinner_item_team layout, replacing
 * ArrayAdapter's toString text with the localized string whose resource id each Batch gives.
 */
package com.prilatia.ut.tarbiyah.adapter.create_team;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.enums.Batch;

public class BatchAdapter extends ArrayAdapter<Batch> {

    private Context context;
    private Batch[] batches;

    public BatchAdapter(Context context, Batch[] batches) {
        // Passing the array to super lets ArrayAdapter inflate and recycle rows, while the
        // reference kept here is what the count and lookups read.
        super(context, R.layout.spinner_item_team, batches);

        this.context = context;
        this.batches = batches;
    }

    @Override
    public int getCount() {
        return batches.length;
    }

    @Nullable
    @Override
    public Batch getItem(int i) {
        return batches[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(context.getString(batches[position].getXmlIntVal()));
        return label;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows come from ArrayAdapter's drop-down resource, which stays
        // spinner_item_team unless setDropDownViewResource is called.
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(context.getString(batches[position].getXmlIntVal()));
        return label;
    }
}
