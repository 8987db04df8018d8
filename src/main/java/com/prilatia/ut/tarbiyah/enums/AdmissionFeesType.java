/*
 * Pairs each admission fee type with the string resource id used to show it. SELECT is declared
 * first, so its ordinal is 0.
 */
package com.prilatia.ut.tarbiyah.enums;

import com.prilatia.ut.tarbiyah.R;

public enum AdmissionFeesType {
    SELECT(R.string.select_adm_fee_type),
    Default(R.string.default_adm_fee_type),
    Sponsored(R.string.sponsored_adm_fee_type),
    Custom(R.string.custom_adm_fee_type);

    /**
     * This holds a resource id, not display text; it has to be resolved through a Context.
     */
    private int xmlIntVal;

    AdmissionFeesType(int xmlIntVal) {
        this.xmlIntVal = xmlIntVal;
    }

    public int getXmlIntVal() {
        return xmlIntVal;
    }
}
