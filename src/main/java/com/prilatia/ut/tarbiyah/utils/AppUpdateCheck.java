/*
 * Starts a Siren version check for an activity against a JSON version document. An outdated
 * version code gets the FORCE alert type.
 */
package com.prilatia.ut.tarbiyah.utils;

import android.app.Activity;

import com.eggheadgames.siren.Siren;
import com.eggheadgames.siren.SirenAlertType;
import com.eggheadgames.siren.SirenVersionCheckType;

public class AppUpdateCheck {

    private final Activity activity;

    /**
     * The document URL comes from the system property school.update.url, or the built-in default
     * if that property is unset. It is read once, when the class loads.
     */
    private static final String SIREN_JSON_DOCUMENT_URL = System.getProperty("school.update.url", "http://app-updates.example/books/version.json");

    public AppUpdateCheck(Activity activity) {
        this.activity = activity;
    }

    public void checkCurrentAppVersion() {
        // Siren is taken as a singleton from the application context, but the check itself runs
        // against the activity.
        Siren siren = Siren.getInstance(activity.getApplicationContext());
        siren.setVersionCodeUpdateAlertType(SirenAlertType.FORCE);
        siren.checkVersion(activity, SirenVersionCheckType.IMMEDIATELY, SIREN_JSON_DOCUMENT_URL);
    }

}
