/*
 * Maps fee types to spinner rows using the row_spn_fee layout, showing each value's localized name
 * from the string resource id returned by getXmlIntVal; the array passed in also backs the count,
 * item and id lookups.
 */
package com.prilatia.ut.tarbiyah.adapter.add_fee;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.enums.FeeType;

public class FeeTypeAdapter extends ArrayAdapter<FeeType> {

    private Context context;
    private FeeType[] feeTypes;

    public FeeTypeAdapter(Context context, FeeType[] feeTypes) {
        super(context, R.layout.row_spn_fee, feeTypes);

        this.context = context;
        this.feeTypes = feeTypes;
    }

    @Override
    public int getCount() {
        return feeTypes.length;
    }

    @Nullable
    @Override
    public FeeType getItem(int i) {
        return feeTypes[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The cast holds only if row_spn_fee's root view is a TextView.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(context.getString(feeTypes[position].getXmlIntVal()));
        return label;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Unlike the closed view, this goes through ArrayAdapter's drop-down path, which inflates
        // its drop-down resource; that resource is the row layout unless setDropDownViewResource
        // changes it.
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(context.getString(feeTypes[position].getXmlIntVal()));
        return label;
    }
}
