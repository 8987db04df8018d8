/*
 * Drives the super admin's screens under Robolectric and checks both what they show and the rows
 * they leave in the test's backend tables. Step helpers sign in, open dashboard tiles, type into
 * forms and dialogs, and bind list rows directly. Job tests walk through sign-in, organisations,
 * sent messages and device IMEIs, while rule tests check the validation toasts. Failure tests swap
 * the Retrofit client, either shared through RetrofitService.Companion.setClient or for one screen
 * through setRetrofitClient, for one built by client() that throws or answers by itself. The
 * shared client stays in place until setClient(null), so each test that installs one resets it
 * before later calls must succeed.
 */
package com.prilatia.ut.tarbiyah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.prilatia.ut.tarbiyah.retrofits.RetrofitService;
import com.prilatia.ut.tarbiyah.ui.Fragment.SupervisorFragment;
import com.prilatia.ut.tarbiyah.ui.SplashScreenActivity;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.AddOrganisation;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.AdminSignIn;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.AllOrganizationListActivity;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.SendNotificationActivity;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.SignInActivity;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.SuperAdminDashBoard;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.SupervisorTeacherAddIMEI;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.TeacherAddImeiNo;
import com.prilatia.ut.tarbiyah.ui.SuperAdmin.ViewAllNotificationActivity;
import com.prilatia.ut.tarbiyah.utils.AppPreference;
import com.prilatia.ut.tarbiyah.utils.FingerprintHandler;

import com.vallalix.retrofits.RetrofitApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The super admin's screens against the backend stand-in. */
public class AdminTest extends AppTestCase {

    // ---- steps ----

    private SignInActivity typeSignIn(String user, String password) {
        // Fills both fields and taps without waiting, so each caller checks the outcome itself: a
        // blank user gives a toast at once, and a valid one gives a started activity once the
        // server has replied.
        SignInActivity signIn = launch(SignInActivity.class);
        type(signIn, R.id.etUser, user);
        type(signIn, R.id.etPassword, password);
        signIn.findViewById(R.id.btnLogIn).performClick();
        return signIn;
    }

    private SuperAdminDashBoard signInAdmin() {
        SignInActivity signIn = typeSignIn("admin", "admin123");
        // The dashboard starts only after the sign-in reply, so next is called only once a started
        // activity is queued; peekNextStartedActivity leaves the intent in the queue, unlike
        // getNextStartedActivity.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return next(signIn, SuperAdminDashBoard.class);
    }

    /**
     * Does not wait: it relies on the tile's click starting its screen at once, with no network
     * call in between.
     */
    private <T extends Activity> T tile(SuperAdminDashBoard home, int id, Class<T> screen) {
        home.findViewById(id).performClick();
        return next(home, screen);
    }

    /**
     * Accepts an Activity or a Dialog and searches its window's decor view, so one helper fills
     * both the screens' forms and the IMEI dialog; any other object fails the Dialog cast with
     * ClassCastException, as does an id whose view is not an EditText.
     */
    private static void type(Object screen, int id, String text) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : ((Dialog) screen).getWindow().getDecorView();
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Binds row `position` of a list as the screen would and returns its view. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // Builds a fresh holder and binds it instead of reading the RecyclerView's laid-out
        // children, so a row can be read or clicked even if it was never laid out; each call makes
        // a new view. The unchecked cast lets the raw adapter be used for both steps.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static int count(RecyclerView list) {
        // -1 marks a list whose adapter is not set yet, so a condition such as count(rows) == 1
        // stays false until the first load attaches one, rather than throwing.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Types a name into an autocomplete field and taps its row in the dropdown. */
    private void pick(AutoCompleteTextView field, String name) {
        // Setting the text alone does not select anything. The dropdown adapter is scanned for a
        // row whose text matches the name exactly, and the field's item-click listener is then
        // called by hand with that view and index, so the screen runs its own selection code. The
        // rows must be TextViews, and a name that no row offers raises AssertionError.
        field.setText(name);
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, (ViewGroup) field.getParent());
            if (((TextView) view).getText().toString().equals(name)) {
                field.getOnItemClickListener().onItemClick(null, view, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    private String field(String table, String id, String name) {
        // When no row matches, find gives null, as the deleted-organisation check asserts, and
        // this helper throws NullPointerException; conditions that use it need the row to exist
        // already.
        return backend.find(table, "id", id).get(name).getAsString();
    }

    /**
     * Resolves the string in the application's context, so an expected text is compared in the
     * same locale the screens use.
     */
    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ---- jobs ----

    @Test
    public void signsInWithPasswordOrFingerprintAndLogsOut() {
        // A blank user name is refused before any request, so its toast can be read at once; the
        // wrong password needs the server's reply, so the test waits on the message text.
        typeSignIn("", "admin123");
        assertEquals(toast(R.string.enter_username), lastToast());
        typeSignIn("admin", "wrong");
        waitFor(() -> "Invalid user name or password".equals(lastToast()));

        SuperAdminDashBoard home = signInAdmin();
        // Giving the dashboard's options handler a bare menu item is expected to ask for
        // confirmation; the positive button then leads back to sign-in.
        home.onOptionsItemSelected(new RoboMenuItem());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        SignInActivity again = next(home, SignInActivity.class);

        // the password sign-in linked this device to the super admin: a fingerprint now suffices
        new FingerprintHandler(again, "superAdmin").onAuthenticationSucceeded(null);
        // The fingerprint success is handed a null result, and the dashboard starts only after a
        // later step, so the test waits before calling next.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, SuperAdminDashBoard.class);
    }

    @Test
    public void aRefusedPhoneStateStillLetsTheAdminSignIn() {
        // READ_PHONE_STATE is denied before the launch; the first activity the launch starts is
        // taken off the queue, so the later wait sees only the dashboard, and then the denial is
        // delivered by hand with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SignInActivity signIn = launch(SignInActivity.class);
        shadowOf(signIn).getNextStartedActivity();
        signIn.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        type(signIn, R.id.etUser, "admin");
        type(signIn, R.id.etPassword, "admin123");
        signIn.findViewById(R.id.btnLogIn).performClick();
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        next(signIn, SuperAdminDashBoard.class);
    }

    @Test
    public void aSignedInAdminComesBackToTheDashboard() {
        // After one password sign-in, a new sign-in screen accepts a fingerprint and goes to the
        // dashboard without a wait, and the splash screen then also routes to the dashboard.
        signInAdmin();
        SignInActivity signIn = launch(SignInActivity.class);
        new FingerprintHandler(signIn, "superAdmin").onAuthenticationSucceeded(null);
        next(signIn, SuperAdminDashBoard.class);

        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        next(splash, SuperAdminDashBoard.class);
    }

    @Test
    public void keepsOrganisations() {
        SuperAdminDashBoard home = signInAdmin();
        AllOrganizationListActivity list = tile(home, R.id.lLAddOrganisation, AllOrganizationListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rvOrganization);
        // One organisation exists before the add, so the list must show a single row first; after
        // the add it shows up as row 1.
        waitFor(() -> count(rows) == 1);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        AddOrganisation add = next(list, AddOrganisation.class);
        fillOrganisation(add, "North", "1 Hill Road", "nor", "north@school.test", "5551234567", "north1");
        // The user name is filled in from the location code before submit: "nor" becomes "NORSP",
        // the code in upper case with "SP" appended.
        assertEquals("NORSP", ((EditText) add.findViewById(R.id.edtUserName)).getText().toString());
        add.findViewById(R.id.btnSubmit).performClick();
        // Success needs both the new supervisors row and the confirmation alert; its positive
        // button has to finish the form.
        waitFor(() -> backend.find("supervisors", "username", "NORSP") != null && lastDialog() instanceof AlertDialog);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());

        // A new list screen is launched to read the server's state; it now has two rows, and row 1
        // shows the stored code in upper case.
        list = launch(AllOrganizationListActivity.class);
        RecyclerView all = list.findViewById(R.id.rvOrganization);
        waitFor(() -> count(all) == 2);
        assertEquals("NOR", ((TextView) row(all, 1).findViewById(R.id.tvId)).getText().toString());
        row(all, 1).findViewById(R.id.imgEdit).performClick();
        AddOrganisation edit = next(list, AddOrganisation.class);
        // The edit form comes prefilled from the stored row, password included; only the address
        // is changed before submitting.
        assertEquals("north1", ((EditText) edit.findViewById(R.id.edtPassword)).getText().toString());
        type(edit, R.id.edtOrganisationAddress, "2 River Road");
        edit.findViewById(R.id.btnSubmit).performClick();
        // The generated id is read from the row found by user name, and then its address column is
        // polled until the update lands.
        String id = backend.find("supervisors", "username", "NORSP").get("id").getAsString();
        waitFor(() -> field("supervisors", id, "org_address").equals("2 River Road"));

        // The organisation's unchanged credentials still sign in as a supervisor after the edit.
        signIn("NORSP", "north1", GridSuperVisorActivity.class);

        // The delete asks for confirmation; afterwards the list must drop back to one row, the
        // deleted toast must show and the supervisors row must be gone.
        row(all, 1).findViewById(R.id.imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(all) == 1 && toast(R.string.organisation_deleted).equals(lastToast()));
        assertEquals(null, backend.find("supervisors", "username", "NORSP"));
    }

    @Test
    public void signsInAsSupervisorOrTeacher() {
        // The supervisor and teacher sign-ins share AdminSignIn and differ only by the tile
        // opened; the location list loads asynchronously and must be non-empty before pick can
        // find an entry.
        SuperAdminDashBoard home = signInAdmin();
        AdminSignIn asSupervisor = tile(home, R.id.lLSupervisorLogin, AdminSignIn.class);
        waitFor(() -> !asSupervisor.getLocationList().isEmpty());
        pick(asSupervisor.findViewById(R.id.actvLocationCode), "Central");
        asSupervisor.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> shadowOf(asSupervisor).peekNextStartedActivity() != null);
        GridSuperVisorActivity supervisor = next(asSupervisor, GridSuperVisorActivity.class);
        // The supervisor path stores its id under "TeacherId", while the teacher path below uses
        // "TId", so the key depends on the role.
        assertEquals("1", AppPreference.getStringPreference(asSupervisor, "TeacherId"));
        waitFor(() -> "Yusuf Supervisor".equals(((TextView) supervisor.findViewById(R.id.txt_name)).getText().toString()));

        AdminSignIn asTeacher = tile(home, R.id.lLTeacherLogin, AdminSignIn.class);
        waitFor(() -> !asTeacher.getLocationList().isEmpty());
        pick(asTeacher.findViewById(R.id.actvLocationCode), "Central");
        // Picking a location loads its teachers; the seeded location has two.
        waitFor(() -> asTeacher.getTeacherList().size() == 2);
        pick(asTeacher.findViewById(R.id.actvTeachersList), "Omar Teacher");
        asTeacher.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> shadowOf(asTeacher).peekNextStartedActivity() != null);
        GridMainActivity teacher = next(asTeacher, GridMainActivity.class);
        assertEquals("2", AppPreference.getStringPreference(asTeacher, "TId"));
        waitFor(() -> "Omar Teacher".equals(((TextView) teacher.findViewById(R.id.txt_name)).getText().toString()));
    }

    @Test
    public void listsAndDeletesSentMessages() {
        SuperAdminDashBoard home = signInAdmin();
        ViewAllNotificationActivity sent = tile(home, R.id.lLNotification, ViewAllNotificationActivity.class);
        RecyclerView rows = sent.findViewById(R.id.rvNotification);
        // Three messages are seeded. Row 0 shows its recipients as "SuperVisor (1)" and hides the
        // teacher line.
        waitFor(() -> count(rows) == 3);
        View row = row(rows, 0);
        assertEquals("New books have arrived", ((TextView) row.findViewById(R.id.tvNotificationMsg)).getText().toString());
        // Only the start of the date-and-time text is compared, so the time part is left free.
        assertTrue(((TextView) row.findViewById(R.id.tvNotificationDateNTime)).getText().toString().startsWith("03-03-2026"));
        assertEquals("SuperVisor (1)", ((TextView) row.findViewById(R.id.tvSupervisor)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tvTeacher).getVisibility());

        row.findViewById(R.id.btnDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(rows) == 2);
        // After the delete, no messages row may keep that text.
        assertTrue(backend.rows("messages", "message", "New books have arrived").isEmpty());
    }

    @Test
    public void sendsPushMessage() {
        SuperAdminDashBoard home = signInAdmin();
        ViewAllNotificationActivity sent = tile(home, R.id.lLNotification, ViewAllNotificationActivity.class);
        sent.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        SendNotificationActivity send = next(sent, SendNotificationActivity.class);
        // Both locations must load first. The submit checks then fire in order: recipient type,
        // location, message, and each one is satisfied before the next toast is checked.
        waitFor(() -> send.getLocationList().size() == 2);

        send.findViewById(R.id.btnSubmit).performClick();
        assertEquals(toast(R.string.superVisorSelectionError), lastToast());
        ((CheckBox) send.findViewById(R.id.chkBoxAll)).setChecked(true);
        send.findViewById(R.id.btnSubmit).performClick();
        assertEquals(toast(R.string.locationSelectionError), lastToast());
        ((CheckBox) send.getMLocationAdaptor().getView(0, null, (ViewGroup) send.findViewById(R.id.actvLocationCode).getParent()).findViewById(R.id.checkBoxLocation)).setChecked(true);
        assertEquals("Central", ((TextView) send.findViewById(R.id.actvLocationCode)).getHint().toString());
        send.findViewById(R.id.btnSubmit).performClick();
        assertEquals(toast(R.string.messageError), lastToast());

        type(send, R.id.edtMessage, "School closes early today");
        send.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> toast(R.string.messages_sent).equals(lastToast()));
        assertTrue(send.isFinishing());
        // one row for each user of the location: its supervisor and both teachers
        assertEquals(3, backend.rows("messages", "message", "School closes early today").size());
        // Of the new rows, the supervisor's must carry user_id "1"; findFirst().get() throws if
        // there is no supervisor row.
        assertEquals("1", backend.rows("messages", "message", "School closes early today").stream()
                .filter(m -> m.get("user_type").getAsString().equals("supervisor")).findFirst().get().get("user_id").getAsString());

        ViewAllNotificationActivity again = launch(ViewAllNotificationActivity.class);
        // Three seeded messages plus one send give four list rows, even though the send stored
        // three rows, so the list shows a send to several users as one entry.
        waitFor(() -> count(again.findViewById(R.id.rvNotification)) == 4);
    }

    @Test
    public void keepsDeviceImeis() throws Exception {
        SuperAdminDashBoard home = signInAdmin();
        SupervisorTeacherAddIMEI imeis = tile(home, R.id.lLAdd_IMEI, SupervisorTeacherAddIMEI.class);
        // The first adapter item turning into the location name shows that the locations have
        // loaded.
        waitFor(() -> "Central".equals(imeis.getLocationAdaptor().getItem(0)));
        pick(imeis.findViewById(R.id.actvLocationCode), "Central");
        // Both tabs' lists sit in fragments reached through requireView, which throws if a
        // fragment's view does not exist yet.
        SupervisorFragment supervisor = imeis.getMSuperVisorFragment();
        RecyclerView supervisorRows = supervisor.requireView().findViewById(R.id.rvSupervisorIMEI);
        RecyclerView teacherRows = imeis.getMTeacherFragment().requireView().findViewById(R.id.rvTeacherList);
        waitFor(() -> count(teacherRows) == 2);
        // Before any IMEI is added, the supervisor list shows a single placeholder row with this
        // text.
        assertEquals("No Imei Added.", imeiText(supervisorRows, 0));

        addImei(supervisor.requireView(), "IMEI-A");
        waitFor(() -> field("supervisors", "1", "imei").equals("IMEI-A"));
        addImei(supervisor.requireView(), "IMEI-B");
        // IMEIs are stored comma-joined with the newest first: adding "IMEI-A" and then "IMEI-B"
        // gives "IMEI-B,IMEI-A".
        waitFor(() -> field("supervisors", "1", "imei").equals("IMEI-B,IMEI-A"));
        // Row 1 holds "IMEI-A"; editing it to "IMEI-C" gives "IMEI-C,IMEI-B", so an edit drops the
        // old value and puts the new one first, and deleting row 0 then leaves "IMEI-B".
        editImei(supervisorRows, 1, "IMEI-C");
        waitFor(() -> field("supervisors", "1", "imei").equals("IMEI-C,IMEI-B"));
        row(supervisorRows, 0).findViewById(R.id.btnDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> field("supervisors", "1", "imei").equals("IMEI-B"));
        // the stored IMEI is a device id that the device check accepts
        assertTrue(RetrofitService.Companion.getRetrofit().checkAppCode("IMEI-B").execute().body().string()
                .contains("\"status\":\"1\""));

        // The first teacher row matches teachers id 1, the row that the later column checks read.
        assertEquals("Aisha Teacher", ((TextView) row(teacherRows, 0).findViewById(R.id.teacherName)).getText().toString());
        row(teacherRows, 0).findViewById(R.id.btnView).performClick();
        TeacherAddImeiNo teacher = next(imeis, TeacherAddImeiNo.class);
        RecyclerView teacherImeis = teacher.findViewById(R.id.rvTeacherIMEI);
        // The teacher screen holds the add button in its own window, so its decor view is what
        // addImei searches.
        addImei(teacher.getWindow().getDecorView(), "T-1");
        waitFor(() -> field("teachers", "1", "imei").equals("T-1"));
        editImei(teacherImeis, 0, "T-2");
        waitFor(() -> field("teachers", "1", "imei").equals("T-2"));
        row(teacherImeis, 0).findViewById(R.id.btnDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting the only IMEI leaves an empty column, and the list falls back to its
        // placeholder row.
        waitFor(() -> field("teachers", "1", "imei").isEmpty());
        assertEquals("No Imei Added.", imeiText(teacherImeis, 0));
    }

    @Test
    public void failuresWithoutAMessageShowTheNetworkAlert() {
        signInAdmin();
        // setClient swaps the shared client for every screen launched afterwards; with failing(),
        // each list load must end in the network alert.
        RetrofitService.Companion.setClient(failing());
        launch(AllOrganizationListActivity.class);
        waitFor(() -> alertShows(toast(R.string.NetworkError)));
        launch(ViewAllNotificationActivity.class);
        waitFor(() -> alertShows(toast(R.string.NetworkError)));

        // Passing null is followed by a normal load of the list, so it returns the screens to the
        // working client.
        RetrofitService.Companion.setClient(null);
        AllOrganizationListActivity organisations = launch(AllOrganizationListActivity.class);
        RecyclerView rows = organisations.findViewById(R.id.rvOrganization);
        waitFor(() -> count(rows) == 1);
        // setRetrofitClient fails only this screen instance's delete, after its list has loaded
        // through the working client.
        organisations.setRetrofitClient(failing());
        row(rows, 0).findViewById(R.id.imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> alertShows(toast(R.string.NetworkError)));

        ViewAllNotificationActivity sent = launch(ViewAllNotificationActivity.class);
        RecyclerView messages = sent.findViewById(R.id.rvNotification);
        waitFor(() -> count(messages) == 3);
        sent.setRetrofitClient(failing());
        row(messages, 0).findViewById(R.id.btnDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> alertShows(toast(R.string.NetworkError)));
        // Neither failed delete may remove data: one supervisors row and three messages rows
        // remain.
        assertEquals(1, backend.table("supervisors").size());
        assertEquals(3, backend.table("messages").size());
    }

    @Test
    public void failedImeiEditsLoseNoImei() {
        SuperAdminDashBoard home = signInAdmin();
        SupervisorTeacherAddIMEI imeis = tile(home, R.id.lLAdd_IMEI, SupervisorTeacherAddIMEI.class);
        waitFor(() -> "Central".equals(imeis.getLocationAdaptor().getItem(0)));
        pick(imeis.findViewById(R.id.actvLocationCode), "Central");
        View tab = imeis.getMSuperVisorFragment().requireView();
        RecyclerView supervisorRows = tab.findViewById(R.id.rvSupervisorIMEI);
        RecyclerView teacherRows = imeis.getMTeacherFragment().requireView().findViewById(R.id.rvTeacherList);
        waitFor(() -> count(teacherRows) == 2);
        // the add dialog cancelled once, then opened again
        tab.findViewById(R.id.floatingActionButtonAdd).performClick();
        // Cancelling the add dialog must not stop the same button from opening it again for the
        // adds below.
        lastDialog().findViewById(R.id.btCancel).performClick();
        addImei(tab, "IMEI-A");
        waitFor(() -> field("supervisors", "1", "imei").equals("IMEI-A"));
        addImei(tab, "IMEI-B");
        waitFor(() -> field("supervisors", "1", "imei").equals("IMEI-B,IMEI-A"));

        // The edit of row 1 fails, and the next add must still build on the stored
        // "IMEI-B,IMEI-A", giving "IMEI-D,IMEI-B,IMEI-A" with IMEI-A kept.
        RetrofitService.Companion.setClient(failing());
        editImei(supervisorRows, 1, "IMEI-C");
        waitFor(() -> alertShows(toast(R.string.NetworkError)));
        RetrofitService.Companion.setClient(null);
        addImei(tab, "IMEI-D");
        // Polling for any change and then asserting the exact value reports a wrong result instead
        // of a timeout.
        waitFor(() -> !field("supervisors", "1", "imei").equals("IMEI-B,IMEI-A"));
        assertEquals("IMEI-D,IMEI-B,IMEI-A", field("supervisors", "1", "imei"));

        row(teacherRows, 0).findViewById(R.id.btnView).performClick();
        TeacherAddImeiNo teacher = next(imeis, TeacherAddImeiNo.class);
        View screen = teacher.getWindow().getDecorView();
        addImei(screen, "T-1");
        waitFor(() -> field("teachers", "1", "imei").equals("T-1"));
        RetrofitService.Companion.setClient(failing());
        // The same check holds for a teacher: "T-1", then a failed edit to "T-2", then adding
        // "T-3" must store "T-3,T-1".
        editImei(teacher.findViewById(R.id.rvTeacherIMEI), 0, "T-2");
        waitFor(() -> alertShows(toast(R.string.NetworkError)));
        RetrofitService.Companion.setClient(null);
        addImei(screen, "T-3");
        waitFor(() -> !field("teachers", "1", "imei").equals("T-1"));
        assertEquals("T-3,T-1", field("teachers", "1", "imei"));
    }

    @Test
    public void imeiScreenWorksAfterRecreationAnErrorReplyAndNoTeacherList() {
        signInAdmin();
        SupervisorTeacherAddIMEI before = launch(SupervisorTeacherAddIMEI.class);
        waitFor(() -> "Central".equals(before.getLocationAdaptor().getItem(0)));
        // the system recreates the screen from its saved state, after a rotation
        Bundle state = new Bundle();
        // The saved bundle is handed to a new activity through setup(state), which must load its
        // locations again after restoring.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(before, state);
        SupervisorTeacherAddIMEI imeis = Robolectric.buildActivity(SupervisorTeacherAddIMEI.class).setup(state).get();
        waitFor(() -> "Central".equals(imeis.getLocationAdaptor().getItem(0)));

        // The first pick gets a 500 reply; the second gets a 200 whose data has an empty imei and
        // no teacher list. The screen must survive both and show the no-teacher row and the IMEI
        // placeholder.
        imeis.setRetrofitClient(client(chain -> answer(chain, 500, "")));
        pick(imeis.findViewById(R.id.actvLocationCode), "Central");
        imeis.setRetrofitClient(client(chain -> answer(chain, 200,
                "{\"status\":\"1\",\"message\":\"IMEIs\",\"data\":{\"id\":\"1\",\"imei\":\"\"}}")));
        pick(imeis.findViewById(R.id.actvLocationCode), "Central");
        RecyclerView teacherRows = imeis.getMTeacherFragment().requireView().findViewById(R.id.rvTeacherList);
        waitFor(() -> "There is no Teacher.".equals(((TextView) row(teacherRows, 0).findViewById(R.id.teacherName)).getText().toString()));
        assertEquals("No Imei Added.", imeiText(imeis.getMSuperVisorFragment().requireView().findViewById(R.id.rvSupervisorIMEI), 0));
    }

    @Test
    public void leavingTheImeiScreenBeforeTheReplyKeepsTheApp() {
        signInAdmin();
        SupervisorTeacherAddIMEI imeis = launch(SupervisorTeacherAddIMEI.class);
        waitFor(() -> "Central".equals(imeis.getLocationAdaptor().getItem(0)));
        pick(imeis.findViewById(R.id.actvLocationCode), "Central");
        View tab = imeis.getMSuperVisorFragment().requireView();
        waitFor(() -> "No Imei Added.".equals(imeiText(tab.findViewById(R.id.rvSupervisorIMEI), 0)));

        // the reply is held back until the screen is gone
        CountDownLatch gate = new CountDownLatch(1);
        // The interceptor blocks on the latch on OkHttp's call thread, so the add's request cannot
        // go on until countDown; an interrupt is rethrown as IOException, which the interceptor is
        // allowed to throw.
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(chain -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        }).build();
        RetrofitService.Companion.setClient(client(http));
        tab.findViewById(R.id.floatingActionButtonAdd).performClick();
        Dialog dialog = lastDialog();
        type(dialog, R.id.edTvImei, "IMEI-A");
        dialog.findViewById(R.id.btSubmit).performClick();
        // Pause, stop and destroy are driven by hand while the request is held back, so the reply
        // reaches a screen that is already destroyed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(imeis);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(imeis);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(imeis);
        gate.countDown();
        // With no running calls left in the dispatcher, the reply has been handled before the
        // stored IMEI is read; the app must not crash, and the server has still saved it.
        waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        idle();
        assertEquals("IMEI-A", field("supervisors", "1", "imei"));
    }

    // ---- rules ----

    @Test
    public void organisationFormNamesEachMissingField() {
        signInAdmin();
        AddOrganisation add = launch(new Intent(RuntimeEnvironment.getApplication(), AddOrganisation.class)
                .putExtra("FROM", "Add"), AddOrganisation.class);
        add.findViewById(R.id.btnSubmit).performClick();
        // An empty submit gets the all-fields toast before any check of a single field.
        assertEquals(toast(R.string.allFieldError), lastToast());
        String[] values = {"North", "1 Hill Road", "nor", "north@school.test", "5551234567", "north1"};
        // errors lines up with values by index; 0 marks the email, which may be left blank, so
        // that case is skipped.
        int[] errors = {R.string.organizationNameError, R.string.organizationAddressError,
                R.string.organizationLocationCodeError, 0, R.string.organizationContactError, R.string.organizationPasswordError};
        for (int missing = 0; missing < values.length; missing++) {
            if (errors[missing] == 0) continue;
            // The clone blanks exactly one field per case; for example, missing = 2 blanks "nor"
            // and expects the location code error.
            String[] v = values.clone();
            v[missing] = "";
            fillOrganisation(add, v[0], v[1], v[2], v[3], v[4], v[5]);
            add.findViewById(R.id.btnSubmit).performClick();
            assertEquals(toast(errors[missing]), lastToast());
        }
        // A nine-digit contact, "555123456", fails the same contact check as a blank one.
        fillOrganisation(add, "North", "1 Hill Road", "nor", "", "555123456", "north1");
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals(toast(R.string.organizationContactError), lastToast());

        // a location code already in use is refused by the server, whose message is shown
        fillOrganisation(add, "Centre Two", "3 Lane", "cen", "", "5551234567", "pw");
        add.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> lastDialog() instanceof AlertDialog && lastDialog().isShowing());
        // The refusal leaves the supervisors table with its one seeded row.
        assertEquals(1, backend.table("supervisors").size());
    }

    @Test
    public void signInAsNeedsLocationAndTeacher() {
        signInAdmin();
        // The "from" extra set to "teacher" is expected to show the teacher field without going
        // through the dashboard tile.
        AdminSignIn asTeacher = launch(new Intent(RuntimeEnvironment.getApplication(), AdminSignIn.class)
                .putExtra("from", "teacher"), AdminSignIn.class);
        waitFor(() -> !asTeacher.getLocationList().isEmpty());
        asTeacher.findViewById(R.id.btnSubmit).performClick();
        assertEquals(toast(R.string.enter_valid_loc_code), lastToast());
        pick(asTeacher.findViewById(R.id.actvLocationCode), "Central");
        waitFor(() -> asTeacher.getTeacherList().size() == 2);
        asTeacher.findViewById(R.id.btnSubmit).performClick();
        // With a location but no teacher picked, the teacher name check fires next.
        assertEquals(toast(R.string.enter_valid_teacher_name), lastToast());
    }

    @Test
    public void imeiNeedsLocationAndValue() {
        signInAdmin();
        SupervisorTeacherAddIMEI imeis = launch(SupervisorTeacherAddIMEI.class);
        View tab = imeis.getMSuperVisorFragment().requireView();
        // Tapping add before a location is chosen only shows a toast, and the list shows its
        // no-location placeholder.
        tab.findViewById(R.id.floatingActionButtonAdd).performClick();
        assertEquals(toast(R.string.locationSelectionError), lastToast());
        assertEquals("Location Not Selected", imeiText(tab.findViewById(R.id.rvSupervisorIMEI), 0));

        waitFor(() -> "Central".equals(imeis.getLocationAdaptor().getItem(0)));
        pick(imeis.findViewById(R.id.actvLocationCode), "Central");
        waitFor(() -> "No Imei Added.".equals(imeiText(tab.findViewById(R.id.rvSupervisorIMEI), 0)));
        // A single space counts as no IMEI: the error toast shows, the dialog stays open and the
        // stored column stays empty.
        addImei(tab, " ");
        assertEquals(toast(R.string.imeiError), lastToast());
        assertTrue(lastDialog().isShowing());
        assertEquals("", field("supervisors", "1", "imei"));
    }

    // ---- clients that answer in the backend's place ----

    private static RetrofitApiClient client(OkHttpClient http) {
        // The base URL comes from the system property school.api.url, and Retrofit's baseUrl
        // throws if that property is unset; only the OkHttp client is chosen by the caller, and
        // replies are parsed with Gson.
        return new Retrofit.Builder().baseUrl(System.getProperty("school.api.url")).client(http)
                .addConverterFactory(GsonConverterFactory.create()).build().create(RetrofitApiClient.class);
    }

    private static RetrofitApiClient client(Interceptor answer) {
        // An interceptor that never calls chain.proceed answers every request itself, so nothing
        // reaches the network.
        return client(new OkHttpClient.Builder().addInterceptor(answer).build());
    }

    /** Every call fails as a dropped connection does, with no message. */
    private static RetrofitApiClient failing() {
        return client(chain -> {
            // A bare IOException carries a null message, so the screen's failure path has no
            // message to show.
            throw new IOException();
        });
    }

    private static okhttp3.Response answer(Interceptor.Chain chain, int code, String json) {
        // The reason phrase follows the code: "OK" for 200 and "Server Error" for anything else;
        // the body is the given JSON with an application/json media type.
        return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(code).message(code == 200 ? "OK" : "Server Error")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    private boolean alertShows(String message) {
        // True only for a showing AlertDialog whose message view has exactly this text; a plain
        // Dialog or a dismissed alert gives false, so the check can be polled.
        Dialog alert = lastDialog();
        return alert instanceof AlertDialog && alert.isShowing()
                && message.equals(((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    // ---- helpers of the IMEI screens ----

    private static String imeiText(RecyclerView list, int position) {
        // Reads the IMEI text of a freshly bound row, so it also returns placeholder texts.
        return ((TextView) row(list, position).findViewById(R.id.tvImeiNo)).getText().toString();
    }

    private void addImei(View screen, String imei) {
        // Taps the add button found inside the given view, then fills and submits the dialog that
        // opens.
        screen.findViewById(R.id.floatingActionButtonAdd).performClick();
        submitImeiDialog(imei);
    }

    private void editImei(RecyclerView list, int position, String imei) {
        row(list, position).findViewById(R.id.btnEdit).performClick();
        submitImeiDialog(imei);
    }

    private void submitImeiDialog(String imei) {
        // Takes the most recent dialog, so it must follow the click that opened it; idle is called
        // after the submit.
        Dialog dialog = lastDialog();
        type(dialog, R.id.edTvImei, imei);
        dialog.findViewById(R.id.btSubmit).performClick();
        idle();
    }

    private static void fillOrganisation(AddOrganisation form, String name, String address, String code,
                                         String email, String contact, String password) {
        // Overwrites all six fields on each call, so the rule test can reuse one form, blanking
        // only the field under test.
        type(form, R.id.edtOrganisationName, name);
        type(form, R.id.edtOrganisationAddress, address);
        type(form, R.id.edtLocationCode, code);
        type(form, R.id.edtEmail, email);
        type(form, R.id.edtContactNo, contact);
        type(form, R.id.edtPassword, password);
    }
}
