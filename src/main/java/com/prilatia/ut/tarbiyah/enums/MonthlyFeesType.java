/*
 * Pairs each monthly fee type with the string resource id used to show it. SELECT is declared
 * first, so it is the first entry that values() returns.
 */
package com.prilatia.ut.tarbiyah.enums;

import com.prilatia.ut.tarbiyah.R;

public enum MonthlyFeesType {
    SELECT(R.string.select_monthly_fee_type),
    Default(R.string.default_monthly_fee_type),
    Sponsored(R.string.sponsored_monthly_fee_type),
    Custom(R.string.custom_monthly_fee_type);

    private int xmlIntVal;

    MonthlyFeesType(int xmlIntVal) {
        this.xmlIntVal = xmlIntVal;
    }

    public int getXmlIntVal() {
        return xmlIntVal;
    }
}
