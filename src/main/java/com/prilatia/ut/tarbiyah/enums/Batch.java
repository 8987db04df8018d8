/*
 * Pairs each batch with the string resource id that labels it. SELECT is declared first, so it is
 * the first entry that values() returns.
 */
package com.prilatia.ut.tarbiyah.enums;

import com.prilatia.ut.tarbiyah.R;

public enum  Batch {
    SELECT(R.string.select_batch),
    FAJR(R.string.fajr),
    ASR(R.string.asr),
    MAGHRIB(R.string.maghrib),
    ISHA(R.string.isha);

    private int xmlIntVal;

    Batch(int xmlIntVal){
        this.xmlIntVal =xmlIntVal;
    }

    public int getXmlIntVal() {
        return xmlIntVal;
    }
}
