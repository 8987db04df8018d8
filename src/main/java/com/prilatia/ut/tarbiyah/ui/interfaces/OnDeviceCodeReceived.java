/*
 * Callback whose single method hands a response string to the implementer.
 */
package com.prilatia.ut.tarbiyah.ui.interfaces;

public interface OnDeviceCodeReceived {

    void onReceive(String response);
}
