/*
 * Pairs each blood group with its string resource id, read through getValue. SELECT is declared
 * first, so its ordinal is 0, ahead of the eight groups.
 */
package com.prilatia.ut.tarbiyah.enums;

import com.prilatia.ut.tarbiyah.R;

public enum BloodGroup {
    SELECT(R.string.select_blood_group),
    A_positive(R.string.a_positive),
    B_positive(R.string.b_positive),
    O_positive(R.string.o_positive),
    AB_positive(R.string.ab_positive),
    A_negative(R.string.a_negative),
    B_negative(R.string.b_negative),
    O_negative(R.string.o_negative),
    AB_negative(R.string.ab_negative);
    private int xmlIntVal;

    BloodGroup(int xmlIntVal){
        this.xmlIntVal = xmlIntVal;
    }

    public int getValue() {
        return xmlIntVal;
    }
}
