/*
 * Supplies spinner rows for the admission fee type choices. Each row is the ArrayAdapter's
 * TextView, with its text replaced by the localized string whose resource id the enum value gives.
 * Count, item and id all come from the array passed in, so a row's position is also its index into
 * that array.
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
import com.prilatia.ut.tarbiyah.enums.AdmissionFeesType;

public class AdmissionFeesTypeAdapter extends ArrayAdapter<AdmissionFeesType> {

    private Context context;
    private AdmissionFeesType[] admissionFeesTypes;

    public AdmissionFeesTypeAdapter(Context context, AdmissionFeesType[] admissionFeesTypes) {
        // The layout's root must be a TextView, because ArrayAdapter casts the inflated view to
        // one when no text field id is given.
        super(context, R.layout.spinner_item, admissionFeesTypes);

        this.context = context;
        this.admissionFeesTypes = admissionFeesTypes;
    }

    @Override
    public int getCount() {
        return admissionFeesTypes.length;
    }

    @Nullable
    @Override
    public AdmissionFeesType getItem(int i) {
        return admissionFeesTypes[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        // Overwrites the toString text that ArrayAdapter wrote with the string resource named by
        // getXmlIntVal.
        label.setText(context.getString(admissionFeesTypes[position].getXmlIntVal()));
        return label;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(context.getString(admissionFeesTypes[position].getXmlIntVal()));
        return label;
    }
}
