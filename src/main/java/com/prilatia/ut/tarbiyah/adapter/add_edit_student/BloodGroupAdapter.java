/*
 * Feeds blood group choices to a spinner, turning each enum value into display text by looking up
 * the string resource that getValue returns; position doubles as the array index and as the item
 * id.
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
import com.prilatia.ut.tarbiyah.enums.BloodGroup;

public class BloodGroupAdapter extends ArrayAdapter<BloodGroup> {

    private BloodGroup[] mGroups;
    private Context mContext;

    public BloodGroupAdapter(@NonNull Context context, BloodGroup[] groups) {
        super(context, R.layout.spinner_item, groups);
        mGroups = groups;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mGroups.length;
    }

    @Nullable
    @Override
    public BloodGroup getItem(int position) {
        return mGroups[position];
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so an item's id changes if the array order changes.
        return i;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(mContext.getString(mGroups[position].getValue()));
        return label;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Calls the parent's getView rather than getDropDownView, so drop-down rows are inflated
        // from the same spinner_item layout as the closed spinner.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(mContext.getString(mGroups[position].getValue()));
        return label;
    }
}
