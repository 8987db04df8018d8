/*
 * Adapts monthly fee type values for a spinner. ArrayAdapter inflates or reuses a spinner_item
 * TextView and writes the item's toString, then each view method overwrites that text with the
 * string resource the enum names through getXmlIntVal.
 */
package com.prilatia.ut.tarbiyah.adapter.add_edit_student;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.enums.MonthlyFeesType;

public class MonthlyFeesTypeAdapter extends ArrayAdapter<MonthlyFeesType> {
    private Context context;
    private MonthlyFeesType[] monthlyFeesTypes;

    public MonthlyFeesTypeAdapter(Context context, MonthlyFeesType[] monthlyFeesTypes) {
        super(context, R.layout.spinner_item, monthlyFeesTypes);
        this.context = context;
        this.monthlyFeesTypes = monthlyFeesTypes;
    }

    @Override
    public int getCount() {
        return monthlyFeesTypes.length;
    }

    @Nullable
    @Override
    public MonthlyFeesType getItem(int i) {
        // Reads the array kept here, not ArrayAdapter's own list, so an index outside 0 to
        // length-1 throws ArrayIndexOutOfBoundsException.
        return monthlyFeesTypes[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(context.getString(monthlyFeesTypes[position].getXmlIntVal()));
        return label;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Goes through the parent's getView, so the open list reuses the closed spinner's row
        // layout.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(context.getString(monthlyFeesTypes[position].getXmlIntVal()));
        return label;
    }
}
