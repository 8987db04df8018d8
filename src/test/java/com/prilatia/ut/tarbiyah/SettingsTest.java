/*
 * Each test signs in or launches a screen directly, drives its views, and checks the outcome
 * through toasts, stored AppPreference values and the calls recorded in backend.calls. openDialog
 * clicks a button and idles before taking the newest dialog. fillPassword and fillPin type into
 * that dialog and press its action button, and row forces layout until a list position has a view
 * holder. calls and last read the call log while holding its lock. fingerprintSignIn registers
 * TestKeyStore as the AndroidKeyStore JCA provider before launching the sign-in screen, and that
 * provider's generator and store share one static key map.
 */
package com.prilatia.ut.tarbiyah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.prilatia.ut.tarbiyah.model.book.Book;
import com.prilatia.ut.tarbiyah.ui.FingerPrintLoginActivity;
import com.prilatia.ut.tarbiyah.ui.PdfWebViewActivity;
import com.prilatia.ut.tarbiyah.ui.SettingsActivity;
import com.prilatia.ut.tarbiyah.ui.SignInActivity;
import com.prilatia.ut.tarbiyah.ui.SplashScreenActivity;
import com.prilatia.ut.tarbiyah.ui.VerifyPinActivity;
import com.prilatia.ut.tarbiyah.ui.WebViewActivity;
import com.prilatia.ut.tarbiyah.ui.books.BooksActivity;
import com.prilatia.ut.tarbiyah.ui.books.BooksAdapter;
import com.prilatia.ut.tarbiyah.utils.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import backend.Request;
import dmax.dialog.SpotsDialog;

/** Settings, app-lock PIN, language, theme, fingerprint sign-in and books. */
public class SettingsTest extends AppTestCase {

    // ---- settings ----

    @Test
    public void teacherChangesPasswordFromSettings() {
        SettingsActivity settings = openTeacherSettings();
        Dialog dialog = openDialog(settings, R.id.btnChangePassword);
        dialog.findViewById(R.id.btnDialogChange).performClick();
        assertEquals(settings.getString(R.string.enter_old_pwd), lastToast());
        // The mismatch between new and confirm is refused locally: no change_password.php call has
        // been made.
        fillPassword(dialog, "teach123", "newpass1", "other");
        assertEquals(settings.getString(R.string.new_confirm_pwd_be_same), lastToast());
        assertEquals(0, calls("change_password.php"));

        // A wrong old password is not caught locally; the test waits for the reply's toast.
        fillPassword(dialog, "wrong", "newpass1", "newpass1");
        waitFor(() -> "Old password is wrong".equals(lastToast()));

        dialog = openDialog(settings, R.id.btnChangePassword);
        fillPassword(dialog, "teach123", "newpass1", "newpass1");
        waitFor(() -> "Password changed".equals(lastToast()));
        assertEquals("1", last("change_password.php").get("teacher_id"));

        // The change sticks: the old password now fails sign-in, and the new one reaches the
        // teacher home.
        SignInActivity signIn = launch(SignInActivity.class);
        typeSignIn(signIn, "teacher1", "teach123");
        waitFor(() -> "Invalid user name or password".equals(lastToast()));
        assertNotNull(signIn("teacher1", "newpass1", GridMainActivity.class));
    }

    @Test
    public void supervisorChangesPasswordFromSettings() {
        GridSuperVisorActivity home = signInSupervisor();
        // Tile 3 of the supervisor home opens settings.
        clickTile(home, 3);
        SettingsActivity settings = next(home, SettingsActivity.class);
        fillPassword(openDialog(settings, R.id.btnChangePassword), "super123", "super456", "super456");
        waitFor(() -> "Password changed".equals(lastToast()));
        assertEquals("1", last("change_password_supervisor.php").get("supervisor_id"));
        // Reads the supervisor's record on the backend to check that the new password was stored
        // there.
        assertEquals("super456", backend.find("supervisors", "id", "1").get("password").getAsString());
    }

    @Test
    public void chosenThemeIsAppliedToEveryLaterScreen() {
        SettingsActivity settings = openTeacherSettings();
        // The red button stores theme 6 and finishes settings, which starts itself again.
        openDialog(settings, R.id.btnChangeTheme).findViewById(R.id.btnRed).performClick();
        assertEquals(6, AppPreference.getIntegerPreference(settings, "Theme"));
        assertTrue(settings.isFinishing());

        SettingsActivity restarted = next(settings, SettingsActivity.class);
        int red = restarted.getColor(R.color.themeRedPrimary);
        // Both the restarted settings and the home screen reached by back resolve colorPrimary to
        // the red theme colour.
        assertEquals(red, primaryColor(restarted));
        restarted.onBackPressed();
        assertEquals(red, primaryColor(next(restarted, GridMainActivity.class)));
    }

    @Test
    public void languageSwitchRecreatesSettingsAndMarksRequests() {
        GridMainActivity home = signInTeacher();
        clickTile(home, 7);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Built from the intent the home tile would start, so the controller can follow the screen
        // across recreation.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();

        // Each pair is the locale code stored under _locale_key and the title settings should show
        // in that language; English is last.
        String[][] choices = {{"ur", "ترتیبات"}, {"ta", "அமைப்புகள்"}, {"en", "Settings"}};
        int[] buttons = {R.id.btnUrdu, R.id.btnTamil, R.id.btnEnglish};
        for (int i = 0; i < buttons.length; i++) {
            SettingsActivity settings = controller.get();
            openDialog(settings, R.id.btnChangeLanguage).findViewById(buttons[i]).performClick();
            idle();
            assertEquals(choices[i][0], AppPreference.getStringPreference(settings, "_locale_key"));
            // controller.get() is read again because the language switch recreates the screen, and
            // the title is checked on the current instance.
            assertEquals(choices[i][1], controller.get().getTitle().toString());
            if (i == 0) {
                // While Urdu is active, a password change carries lang=urdu.
                fillPassword(openDialog(controller.get(), R.id.btnChangePassword), "teach123", "x1", "x1");
                waitFor(() -> "Password changed".equals(lastToast()));
                assertEquals("urdu", last("change_password.php").get("lang"));
            }
        }
    }

    @Test
    public void appLockPinOpensVerifyScreenOnNextLaunch() {
        SettingsActivity settings = openTeacherSettings();
        Dialog dialog = openDialog(settings, R.id.btnEnableAppLock);
        ((android.widget.RadioGroup) dialog.findViewById(R.id.rgPin)).check(R.id.rbEnable);
        // A matching four-digit PIN closes the dialog and sets isPinEnable.
        fillPin(dialog, "1234", "1234");
        assertFalse(dialog.isShowing());
        assertTrue(AppPreference.getBooleanPreference(settings, "isPinEnable"));

        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // On the next launch the splash screen routes to the verify screen instead of home.
        VerifyPinActivity verify = next(splash, VerifyPinActivity.class);
        ((EditText) verify.findViewById(R.id.etPin)).setText("0000");
        verify.findViewById(R.id.btnVerify).performClick();
        assertEquals(verify.getString(R.string.wrong_pin), lastToast());
        // A wrong PIN only toasts and starts nothing; the right one opens the teacher home.
        assertEquals(null, shadowOf(verify).peekNextStartedActivity());
        ((EditText) verify.findViewById(R.id.etPin)).setText("1234");
        verify.findViewById(R.id.btnVerify).performClick();
        next(verify, GridMainActivity.class);
    }

    @Test
    public void pinDialogChecksEachEntryAndDisables() {
        SettingsActivity settings = openTeacherSettings();
        Dialog dialog = openDialog(settings, R.id.btnEnableAppLock);
        ((android.widget.RadioGroup) dialog.findViewById(R.id.rgPin)).check(R.id.rbEnable);
        // Cases and toasts pair by index: empty PIN, two digits, missing confirmation, different
        // confirmation; each is refused, so isPinEnable stays false.
        String[][] cases = {{"", ""}, {"12", "12"}, {"1234", ""}, {"1234", "1235"}};
        int[] toasts = {R.string.enter_valid_pin, R.string.pin_four_digits, R.string.re_enter_pin,
                R.string.both_pin_should_same};
        for (int i = 0; i < cases.length; i++) {
            fillPin(dialog, cases[i][0], cases[i][1]);
            assertEquals(settings.getString(toasts[i]), lastToast());
        }
        assertFalse(AppPreference.getBooleanPreference(settings, "isPinEnable"));
        fillPin(dialog, "4321", "4321");
        assertTrue(AppPreference.getBooleanPreference(settings, "isPinEnable"));

        // Reopening the dialog shows Enable already checked; choosing Disable and pressing the
        // button clears isPinEnable with no PIN typed.
        dialog = openDialog(settings, R.id.btnEnableAppLock);
        assertEquals(R.id.rbEnable, ((android.widget.RadioGroup) dialog.findViewById(R.id.rgPin)).getCheckedRadioButtonId());
        ((android.widget.RadioGroup) dialog.findViewById(R.id.rgPin)).check(R.id.rbDisable);
        dialog.findViewById(R.id.btnDialogCreatePin).performClick();
        assertFalse(AppPreference.getBooleanPreference(settings, "isPinEnable"));
    }

    /**
     * With the device linked only to the teacher, sign-in goes straight to the teacher home.
     */
    @Test
    public void fingerprintSignsInTheOneUserOfTheDevice() {
        SignInActivity signIn = fingerprintSignIn("teachers");
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        next(signIn, GridMainActivity.class);
        Request call = last("fprint_login.php");
        assertEquals(AppPreference.getStringPreference(signIn, "deviceImei"), call.get("device_id"));
        // fprint_login.php sends the stored device id and no type; the device token is then
        // registered for a teacher and the teacher id stored under TId.
        assertFalse(call.has("type"));
        assertEquals("teacher", last("add_device_token.php").get("user_type"));
        assertEquals("1", AppPreference.getStringPreference(signIn, "TId"));
    }

    /**
     * Linked to a teacher and a supervisor, sign-in opens a chooser listing both, with the
     * supervisor at position 1.
     */
    @Test
    public void fingerprintListsTheUsersOfTheDevice() {
        SignInActivity signIn = fingerprintSignIn("teachers", "supervisors");
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        FingerPrintLoginActivity chooser = next(signIn, FingerPrintLoginActivity.class);
        RecyclerView list = chooser.findViewById(R.id.rvBatch);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        TextView supervisor = row(list, 1).findViewById(R.id.tvBatch);
        assertEquals("Yusuf Supervisor", supervisor.getText().toString());
        supervisor.performClick();
        waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        next(chooser, GridSuperVisorActivity.class);
        // Choosing the supervisor registers a supervisor token and stores its id under TeacherId.
        assertEquals("supervisor", last("add_device_token.php").get("user_type"));
        assertEquals("1", AppPreference.getStringPreference(chooser, "TeacherId"));
    }

    @Test
    public void fingerprintOnAnUnlinkedDeviceIsRefused() {
        // No table is linked, so no user matches the device: only the no_user_login toast appears
        // and nothing starts.
        SignInActivity signIn = fingerprintSignIn();
        waitFor(() -> signIn.getString(R.string.no_user_login).equals(lastToast()));
        assertEquals(null, shadowOf(signIn).peekNextStartedActivity());
    }

    // ---- books ----

    @Test
    public void teacherPicksLanguageAndSeesThoseBooks() {
        GridMainActivity home = signInTeacher();
        // Tile 10 opens the ask_language dialog fragment, whose spinner holds a placeholder and
        // two languages once filled.
        clickTile(home, 10);
        DialogFragment ask = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ask_language");
        Spinner languages = ask.requireView().findViewById(R.id.spnLanguage);
        waitFor(() -> languages.getAdapter() != null && languages.getAdapter().getCount() == 3);
        assertEquals("Urdu", languages.getAdapter().getItem(1).toString());
        languages.setSelection(1);
        idle();
        ask.requireView().findViewById(R.id.btnSubmit).performClick();
        idle();

        BooksActivity books = next(home, BooksActivity.class);
        RecyclerView list = books.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The chosen language is sent as language to all_books.php, and the list shows the one
        // matching book.
        assertEquals("Urdu", last("all_books.php").get("language"));
        View book = row(list, 0);
        assertEquals("Syllabus", ((TextView) book.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Level 1", ((TextView) book.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theLanguageDialogClosedBeforeItsListLoadsIsLeftAlone() {
        GridMainActivity home = signInTeacher();
        // the tile is tapped, and the dialog opened and closed, before the main looper lets any reply in
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // The holder for position 10 is created and bound straight from the adapter and its
        // llRootA view clicked, tapping the tile without laying out the grid.
        RecyclerView.ViewHolder tile = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(10));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter()).bindViewHolder(tile, 10);
        tile.itemView.findViewById(R.id.llRootA).performClick();
        // Runs the committed dialog transaction now, so the fragment's view exists for the submit
        // click.
        home.getSupportFragmentManager().executePendingTransactions();
        DialogFragment ask = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ask_language");
        ask.requireView().findViewById(R.id.btnSubmit).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertFalse(ask.isAdded());
        // Exactly one languages.php call is made, and no SpotsDialog is left showing after its
        // reply.
        waitFor(() -> calls("languages.php") == 1
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SpotsDialog && d.isShowing()));
    }

    @Test
    public void handbookAndPortfolioListTheirKindOrSayNoneFound() {
        BooksActivity handbooks = launch(booksIntent("handbook", "English"), BooksActivity.class);
        RecyclerView list = handbooks.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Handbook", ((TextView) row(list, 0).findViewById(R.id.textView1)).getText().toString());
        // Handbooks come from direct_book.php.
        assertEquals(1, calls("direct_book.php"));

        BooksActivity portfolio = launch(booksIntent("portfolio", "Tamil"), BooksActivity.class);
        TextView none = portfolio.findViewById(R.id.txt_no_records);
        // Portfolio comes from portfolio.php; an empty result shows txt_no_records with
        // no_books_found.
        waitFor(() -> calls("portfolio.php") == 1 && none.getVisibility() == View.VISIBLE);
        assertEquals(portfolio.getString(R.string.no_books_found), none.getText().toString());
    }

    @Test
    public void studentDownloadsSubscribedBookThenReadsIt() {
        StudentMainActivity home = signInStudent();
        clickTile(home, 0);
        BooksActivity books = next(home, BooksActivity.class);
        RecyclerView list = books.findViewById(R.id.recyclerView);
        // The student's list is built from stored subscriptions, with no all_books.php call.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, calls("all_books.php"));

        View book = row(list, 0);
        book.performClick();
        TextView done = book.findViewById(R.id.txt_value2);
        File pdf = new File(books.getCacheDir(), "1.pdf");
        long size = new File("stubs/backend/book.pdf").length();
        // The first tap downloads into cacheDir as <id>.pdf; it is done when the label reads
        // download_done and the file is as long as the backend's book.pdf.
        waitFor(() -> books.getString(R.string.download_done).equals(done.getText().toString()) && pdf.length() == size);
        assertEquals(100, ((ProgressBar) book.findViewById(R.id.progressBar)).getProgress());
        // Progress reaches 100, and book.pdf is fetched exactly once.
        assertEquals(1, calls("book.pdf"));

        // The second tap opens the reader with the cached copy instead of downloading again.
        book.performClick();
        PdfWebViewActivity reader = next(books, PdfWebViewActivity.class);
        assertEquals("Syllabus Level 1", reader.getIntent().getStringExtra("PDF_TITLE"));
        assertEquals("book.pdf", reader.getIntent().getStringExtra("PDF_LINK"));
        WebView page = reader.findViewById(R.id.webView);
        assertEquals("file://" + pdf.getAbsolutePath(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void studentBooksRules() {
        // A student without subscriptions signs in with an empty list.
        StudentMainActivity home = signIn("student2", "stud456", StudentMainActivity.class);
        clickTile(home, 0);
        BooksActivity empty = next(home, BooksActivity.class);
        assertEquals(empty.getString(R.string.no_books_found),
                ((TextView) empty.findViewById(R.id.txt_no_records)).getText().toString());

        // Nothing stored at all gives the alert.
        AppPreference.setStringPreference(home, "StudentSubscriptions", "");
        BooksActivity nothing = launch(BooksActivity.class);
        assertEquals(nothing.getString(R.string.no_student_data_found),
                ((TextView) lastDialog().findViewById(android.R.id.message)).getText().toString());

        // A book outside the subscription is refused.
        AppPreference.setStringPreference(home, "StudentSubscriptions", "[{\"id\":\"1\",\"title1\":\"Syllabus\"}]");
        BooksActivity books = launch(BooksActivity.class);
        RecyclerView list = books.findViewById(R.id.recyclerView);
        View row = row(list, 0);
        // The click listener is called directly with a book of id 2, which is not in the stored
        // list holding only id 1.
        Book other = new Book();
        other.setId("2");
        ((BooksAdapter) list.getAdapter()).mOnBookClickListener.onBookClick(row, 0, other,
                row.findViewById(R.id.img_download), row.findViewById(R.id.txt_value), row.findViewById(R.id.txt_value2),
                row.findViewById(R.id.progressBar), row.findViewById(R.id.constraintProgress));
        // The tap is refused with not_subscribed, and nothing is downloaded.
        assertEquals(books.getString(R.string.not_subscribed), lastToast());
        assertEquals(0, calls("book.pdf"));

        // A row bound again to a book without a second title shows none.
        AppPreference.setStringPreference(home, "StudentSubscriptions",
                "[{\"id\":\"4\",\"title1\":\"Handbook\",\"title2\":\"Teachers\"},{\"id\":\"5\",\"title1\":\"Portfolio\"}]");
        RecyclerView two = launch(BooksActivity.class).findViewById(R.id.recyclerView);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = two.getAdapter();
        // One holder is bound to position 0 and then to position 1, which has no title2, so
        // textView2 must be cleared rather than keep the first book's value.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(two, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("Portfolio", ((TextView) holder.itemView.findViewById(R.id.textView1)).getText().toString());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.textView2)).getText().toString());

        // The handbook list checks the same stored subscriptions.
        BooksActivity handbooks = launch(booksIntent("handbook", "English"), BooksActivity.class);
        RecyclerView handbookList = handbooks.findViewById(R.id.recyclerView);
        waitFor(() -> handbookList.getAdapter().getItemCount() == 1);
        // Id 4 is in the stored subscriptions, so the tap downloads it to 4.pdf.
        row(handbookList, 0).performClick();
        File pdf = new File(handbooks.getCacheDir(), "4.pdf");
        long size = new File("stubs/backend/book.pdf").length();
        waitFor(() -> calls("book.pdf") == 1 && pdf.length() == size);
    }

    @Test
    public void aFailedDownloadCanBeTappedAgain() {
        StudentMainActivity home = signInStudent();
        // the server has lost the book's file
        AppPreference.setStringPreference(home, "StudentSubscriptions",
                "[{\"id\":\"1\",\"title1\":\"Syllabus\",\"pdf_link\":\"lost.pdf\"}]");
        BooksActivity books = launch(BooksActivity.class);
        View book = row(books.findViewById(R.id.recyclerView), 0);
        View icon = book.findViewById(R.id.img_download);
        book.performClick();
        // The icon hides while the download runs and comes back when it fails.
        assertEquals(View.GONE, icon.getVisibility());
        waitFor(() -> icon.getVisibility() == View.VISIBLE);

        // A second tap repeats the same cycle, so the row stays usable after a failure.
        book.performClick();
        assertEquals(View.GONE, icon.getVisibility());
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
    }

    @Test
    public void webViewLoadsPageOnlineAndRefusesLinksOffline() {
        // The URL is built from the school.api.url system property; online, the page loads it
        // directly.
        String url = System.getProperty("school.api.url") + "languages.php";
        WebViewActivity web = launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEB_URL", url), WebViewActivity.class);
        WebView page = web.findViewById(R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        ConnectivityManager network = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, shouldOverrideUrlLoading returns true for a link, nothing new
        // loads and no_internet is toasted.
        shadowOf(network).setActiveNetworkInfo(null);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "?next=1"));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(web.getString(R.string.no_internet), lastToast());
    }

    // ---- helpers ----

    private SettingsActivity openTeacherSettings() {
        GridMainActivity home = signInTeacher();
        // Tile 7 of the teacher home opens settings.
        clickTile(home, 7);
        return next(home, SettingsActivity.class);
    }

    /**
     * Idles after the click so the dialog is shown before lastDialog takes it.
     */
    private Dialog openDialog(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        return lastDialog();
    }

    /**
     * Validation is left to the dialog; the caller reads the toast or waits for the reply.
     */
    private void fillPassword(Dialog dialog, String old, String fresh, String confirm) {
        ((EditText) dialog.findViewById(R.id.etOldPass)).setText(old);
        ((EditText) dialog.findViewById(R.id.etNewPass)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.etConfirmPass)).setText(confirm);
        dialog.findViewById(R.id.btnDialogChange).performClick();
    }

    private void fillPin(Dialog dialog, String pin, String confirm) {
        ((EditText) dialog.findViewById(R.id.etPin)).setText(pin);
        ((EditText) dialog.findViewById(R.id.etConfirmPin)).setText(confirm);
        dialog.findViewById(R.id.btnDialogCreatePin).performClick();
    }

    /**
     * Only types and clicks; the caller waits for the sign-in outcome.
     */
    private void typeSignIn(SignInActivity signIn, String user, String password) {
        ((EditText) signIn.findViewById(R.id.etUser)).setText(user);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(password);
        signIn.findViewById(R.id.btnLogIn).performClick();
    }

    /**
     * With resolveRefs true, value.data holds the colour int that colorPrimary resolves to in the
     * activity's current theme.
     */
    private int primaryColor(Activity activity) {
        android.util.TypedValue value = new android.util.TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private Intent booksIntent(String gridButton, String language) {
        return new Intent(RuntimeEnvironment.getApplication(), BooksActivity.class)
                .putExtra("gridButton", gridButton).putExtra("bk_language", language);
    }

    /** Opens the sign-in screen on a device with an enrolled finger, links it to the first user of each table, and touches the sensor. */
    private SignInActivity fingerprintSignIn(String... tables) {
        // Security keeps providers for the life of the JVM, so the provider is added only once
        // across tests.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new TestKeyStore());
        Context app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Hardware present, one enrolled fingerprint and a secure keyguard.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        SignInActivity signIn = launch(SignInActivity.class);
        String device = AppPreference.getStringPreference(signIn, "deviceImei");
        // Gives each named table's id 1 record a devices array holding this device's stored id,
        // linking the device to that user; with no tables, nothing is linked.
        for (String table : tables) {
            JsonArray devices = new JsonArray();
            devices.add(device);
            backend.find(table, "id", "1").add("devices", devices);
        }
        // Fires the success callback, and idling lets the sign-in screen act on it.
        sensor.authenticationSucceeds();
        idle();
        return signIn;
    }

    private View row(RecyclerView list, int position) {
        // Lays the list out again on each attempt, since the adapter may fill later; each pass
        // measures at 1080 by 1920 and checks for the position's holder.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int calls(String script) {
        int count = 0;
        // Holds the call list's lock for the whole scan, as last does.
        synchronized (backend.calls) {
            for (Request call : backend.calls) if (call.script.equals(script)) count++;
        }
        return count;
    }

    /**
     * Keeps the final match of a forward scan, so the newest call wins; unlike returning null, a
     * missing call fails the test here.
     */
    private Request last(String script) {
        Request found = null;
        synchronized (backend.calls) {
            for (Request call : backend.calls) if (call.script.equals(script)) found = call;
        }
        assertNotNull("no call to " + script, found);
        return found;
    }

    /** Test-only "AndroidKeyStore" JCA provider: the JVM has no Android keystore, so AES keys live in memory. */
    public static final class TestKeyStore extends Provider {
        /**
         * Shared by Generator and Store, and static, so keys outlive any one provider instance and
         * last across tests in the same JVM.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        TestKeyStore() {
            super("AndroidKeyStore", 1.0, "in-memory keystore for tests");
            // Each service overrides newInstance to build its nested SPI directly instead of
            // loading the class by name.
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Store();
                }
            });
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Generator();
                }
            });
        }

        /**
         * Only the parameter-spec init sets the alias under which engineGenerateKey files the key;
         * the other inits leave it unchanged.
         */
        static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                // Any other kind of parameter spec fails this cast.
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override
            protected void engineInit(int keysize, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // Sixteen random bytes make a 128-bit AES key, which is filed under the current
                // alias and returned.
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        /**
         * Key lookups, aliases and size all read KEYS; certificates are not kept, so chain and
         * certificate lookups give null, and load and store do nothing, leaving keys only in
         * memory.
         */
        static final class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return new Date(); }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            /**
             * Only the Key form of engineSetKeyEntry stores anything; the encoded-bytes form is
             * ignored.
             */
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
            @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
        }
    }
}
