/*
 * Stand-in for the Siren update-check library (no registry serves it). checkVersion fetches the
 * version document at the given URL, {"<package name>": {"minVersionCode": N}}, and when the
 * installed version code is lower than N shows the update alert of the configured type.
 */
package com.eggheadgames.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class Siren {

    private static Siren instance;
    private final Context context;
    private SirenAlertType versionCodeAlertType = SirenAlertType.FORCE;

    private Siren(Context context) {
        this.context = context;
    }

    public static synchronized Siren getInstance(Context context) {
        if (instance == null) instance = new Siren(context.getApplicationContext());
        return instance;
    }

    public void setVersionCodeUpdateAlertType(SirenAlertType type) {
        versionCodeAlertType = type;
    }

    public void checkVersion(final Activity activity, SirenVersionCheckType checkType, final String url) {
        new Thread(() -> {
            try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
                JsonObject document = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject app = document.getAsJsonObject(context.getPackageName());
                // Only minVersionCode is read in this stub, while Siren can also compare the
                // installed version name with a minVersionName entry, so a document that gives
                // only that key shows no alert here.
                if (app == null || !app.has("minVersionCode")) return;
                int minVersionCode = app.get("minVersionCode").getAsInt();
                if (installedVersionCode() < minVersionCode) {
                    new Handler(Looper.getMainLooper()).post(() -> showAlert(activity));
                }
            } catch (Exception e) {
                // No document, no alert: the app goes on as it is.
            }
        }).start();
    }

    private int installedVersionCode() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    private void showAlert(final Activity activity) {
        if (activity.isFinishing()) return;
        // The title and message are fixed English text in this stub, while Siren takes its alert
        // wording from its own localized strings.
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of this app is available. Please update to continue.")
                .setCancelable(versionCodeAlertType != SirenAlertType.FORCE)
                .setPositiveButton("Update", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()))))
                .show();
    }
}
