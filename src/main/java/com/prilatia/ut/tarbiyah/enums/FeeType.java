/*
 * Pairs each fee type with the string resource id that labels it. SELECT is declared first, so its
 * ordinal is 0.
 */
package com.prilatia.ut.tarbiyah.enums;

import com.prilatia.ut.tarbiyah.R;

public enum FeeType {
    SELECT(R.string.select_add_fee_type),
    Admission(R.string.add_fee_type_admission),
    Tuition(R.string.add_fee_type_tuition);

    private int xmlIntVal;

    FeeType(int xmlIntVal) {
        this.xmlIntVal = xmlIntVal;
    }

    public int getXmlIntVal() {
        return xmlIntVal;
    }

}
