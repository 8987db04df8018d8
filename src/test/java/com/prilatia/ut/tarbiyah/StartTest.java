/*
 * Robolectric tests drive the app's start-up path: the splash screen's permission request, sign-in
 * field checks and server refusal, the home screen for each role, recognising the device on
 * relaunch, logging out, the forced update dialog and device token refresh. Each test builds on
 * inherited helpers such as launch, next, waitFor, lastToast, lastDialog and the signIn shortcuts.
 * It also uses a backend object whose stored rows and recorded calls can be read and changed.
 * Asynchronous work is awaited with waitFor polling, or with a short sleep followed by idle where
 * the test checks that something did not happen.
 */
package com.prilatia.ut.tarbiyah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.prilatia.ut.tarbiyah.Services.MyFirebaseInstanceIDService;
import com.prilatia.ut.tarbiyah.ui.SignInActivity;
import com.prilatia.ut.tarbiyah.ui.SplashScreenActivity;
import com.prilatia.ut.tarbiyah.utils.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class StartTest extends AppTestCase {

    /**
     * Gives the application context for preference and service work that has no activity at hand,
     * as in the token refresh helpers.
     */
    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void freshInstallAsksForPermissionsThenOpensSignIn() {
        // Denying both permissions makes the splash screen ask for them at launch instead of
        // moving straight on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Robolectric records the permission request as a started intent, and
        // getNextStartedActivity consumes it; the following peek returning null shows the splash
        // screen waits for the answer before opening anything else.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Request code 10 with both permissions granted lets the splash screen continue, and next
        // checks that SignInActivity opens.
        splash.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        next(splash, SignInActivity.class);
    }

    @Test
    public void refusedPermissionsAreToldAndSignInStillWorks() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Consumes the permission-request intent so the later next call sees the sign-in screen,
        // not this request.
        shadowOf(splash).getNextStartedActivity();
        // Both permissions refused: the splash screen must show a toast beginning with the
        // permission_denied text and still move on.
        splash.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(lastToast().startsWith(splash.getString(R.string.permission_denied)));

        SignInActivity signIn = next(splash, SignInActivity.class);
        // The sign-in screen makes its own permission request on start; the test consumes it and
        // answers request code 1 with a refusal to show that logging in still works without the
        // permission.
        shadowOf(signIn).getNextStartedActivity();
        signIn.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((EditText) signIn.findViewById(R.id.etUser)).setText("teacher1");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("teach123");
        signIn.findViewById(R.id.btnLogIn).performClick();
        // The login reply arrives asynchronously, so the test polls until some activity start is
        // recorded before checking which one.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        next(signIn, GridMainActivity.class);
    }

    @Test
    public void teacherSignsInToHomeWithNameAndBatches() {
        GridMainActivity home = signInTeacher();
        // The name is filled in after the home screen loads, so the test polls for it rather than
        // reading it at once.
        waitFor(() -> "Aisha Teacher".equals(text(home, R.id.txt_name)));
        Spinner batches = home.findViewById(R.id.spnBatches);
        // The spinner must hold three entries, and index 2 must read "Asr (1)".
        assertEquals(3, batches.getAdapter().getCount());
        assertEquals("Asr (1)", batches.getAdapter().getItem(2));
        // A teacher sign-in stores the teacher id, user type and TId in app preferences, which
        // later screens read.
        assertEquals("1", AppPreference.getStringPreference(home, "TeacherId"));
        assertEquals("teacher", AppPreference.getStringPreference(home, "UserType"));
        assertEquals("1", AppPreference.getStringPreference(home, "TId"));
    }

    @Test
    public void studentAndSupervisorSignInToTheirHomes() {
        StudentMainActivity student = signInStudent();
        waitFor(() -> "Bilal Student".equals(text(student, R.id.txt_name)));
        assertEquals("1", AppPreference.getStringPreference(student, "StudentId"));

        GridSuperVisorActivity supervisor = signInSupervisor();
        waitFor(() -> "Yusuf Supervisor".equals(text(supervisor, R.id.txt_name)));
        // A supervisor's id is stored under the same "TeacherId" key that teachers use.
        assertEquals("1", AppPreference.getStringPreference(supervisor, "TeacherId"));
    }

    @Test
    public void signInChecksFieldsAndShowsTheServersRefusal() {
        SignInActivity signIn = launch(SignInActivity.class);
        EditText user = signIn.findViewById(R.id.etUser);
        EditText password = signIn.findViewById(R.id.etPassword);
        signIn.findViewById(R.id.btnLogIn).performClick();
        assertEquals(signIn.getString(R.string.enter_username), lastToast());
        user.setText("teacher1");
        signIn.findViewById(R.id.btnLogIn).performClick();
        assertEquals(signIn.getString(R.string.enter_password), lastToast());
        // Empty fields are rejected locally: no backend call has been recorded yet.
        assertTrue(backend.calls.isEmpty());

        password.setText("wrong");
        signIn.findViewById(R.id.btnLogIn).performClick();
        waitFor(() -> "Invalid user name or password".equals(lastToast()));
        // After the server refuses, both fields are cleared and no activity is started.
        assertEquals("", user.getText().toString());
        assertEquals("", password.getText().toString());
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    @Test
    public void relaunchOpensHomeOnlyOnAKnownDevice() {
        signInTeacher();
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, GridMainActivity.class);

        // Removing the "devices" field from teacher 1's row makes this device unknown, so the next
        // splash launch must go to sign-in instead of home.
        backend.find("teachers", "id", "1").remove("devices");
        SplashScreenActivity unknown = launch(SplashScreenActivity.class);
        waitFor(() -> shadowOf(unknown).peekNextStartedActivity() != null);
        next(unknown, SignInActivity.class);
    }

    @Test
    public void deviceIdCardCopiesTheIdAndForgotPasswordDials() {
        SignInActivity signIn = launch(SignInActivity.class);
        // The card dialog's message must end with this id, and its positive button must copy
        // exactly the id to the clipboard.
        String id = FirebaseInstanceId.getInstance().getId();
        signIn.findViewById(R.id.cardImei).performClick();
        AlertDialog card = (AlertDialog) lastDialog();
        assertTrue(((TextView) card.findViewById(android.R.id.message)).getText().toString().endsWith(id));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) signIn.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        signIn.findViewById(R.id.tvForget).performClick();
        // Confirming the forgot-password dialog must start a dial intent with a tel: URI.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(signIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    @Test
    public void logOutFromEachHomeClearsTheSession() {
        // Signs in as each role in turn and keeps each home activity for the logout loop.
        Activity[] homes = {signInTeacher(), signInSupervisor(), signInStudent()};
        for (Activity home : homes) {
            // Sets isLogin to true first, so the check after logout shows the logout cleared it.
            AppPreference.setBooleanPreference(home, "isLogin", true);
            MenuItem item = new RoboMenuItem(R.id.menu_logout);
            home.onOptionsItemSelected(item);
            // Logging out asks for confirmation, and the flag is cleared only once the positive
            // button is clicked.
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertFalse(AppPreference.getBooleanPreference(home, "isLogin"));
            next(home, SignInActivity.class);
        }
    }

    @Test
    public void aNewerVersionForcesTheUpdateDialog() {
        signInTeacher();
        // Waits for the version.json request, then sleeps 300 ms and idles so its reply can be
        // handled, proving no update dialog appears while the data's minimum version is not above
        // the app's.
        waitFor(() -> backend.calls.stream().anyMatch(call -> call.script.equals("version.json")));
        SystemClock.sleep(300);
        idle();
        assertFalse(updateDialogShown());

        // Raising minVersionCode to 21 and relaunching home must bring up the update dialog, and
        // the dialog must not be cancelable.
        backend.data.getAsJsonObject("version").addProperty("minVersionCode", 21);
        launch(GridMainActivity.class);
        waitFor(this::updateDialogShown);
        assertFalse(shadowOf(lastDialog()).isCancelable());
    }

    @Test
    public void aRefreshedTokenReachesTheSignedInUsersRowOnly() {
        // Signing in as teacher2 makes the refreshed token land in teachers row "2".
        signIn("teacher2", "teach456", GridMainActivity.class);
        refreshToken("teacher-token");
        waitFor(() -> "teacher-token".equals(deviceToken("teachers", "2")));

        signInSupervisor();
        refreshToken("supervisor-token");
        waitFor(() -> "supervisor-token".equals(deviceToken("supervisors", "1")));

        // With isLogin false, a token refresh must make no backend call; calls are cleared first
        // so that earlier requests don't count.
        AppPreference.setBooleanPreference(app(), "isLogin", false);
        backend.calls.clear();
        refreshToken("signed-out-token");
        SystemClock.sleep(300);
        assertTrue(backend.calls.isEmpty());
    }

    /** The host's token changes and it runs the app's token service. */
    private void refreshToken(String token) {
        // commit writes the preference at once, so the new token is stored before the service
        // starts and handles a command with start id 1.
        app().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
    }

    private String deviceToken(String table, String id) {
        // Gives null when the row has no device_token field, so a waitFor on this value keeps
        // polling until the field is written.
        JsonElement token = backend.find(table, "id", id).get("device_token");
        return token == null ? null : token.getAsString();
    }

    private boolean updateDialogShown() {
        Dialog dialog = lastDialog();
        // The instanceof test also covers the case where no dialog has been shown (null), and the
        // dialog must be showing with the title "Update available" to count.
        return dialog instanceof android.app.AlertDialog && dialog.isShowing()
                && "Update available".equals(shadowOf((android.app.AlertDialog) dialog).getTitle().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
