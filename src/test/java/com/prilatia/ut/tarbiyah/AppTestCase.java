package com.prilatia.ut.tarbiyah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.prilatia.ut.tarbiyah.retrofits.RetrofitService;
import com.prilatia.ut.tarbiyah.ui.SignInActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the tests: a fresh copy of the backend stand-in's seed data for each test, and the
 * steps a user takes (launch, sign in, tap a tile, follow the next screen).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;

    static {
        // On a device Retrofit answers on the main thread; it knows the device by the VM's name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startBackend() throws Exception {
        backend = Backend.get();
        backend.reset();
        RetrofitService.Companion.setClient(null);
        RetrofitService.Companion.setProgressListener(null);
        Application application = RuntimeEnvironment.getApplication();
        // the host starts the manifest's providers: the Firebase stand-in's start-up provider
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.USE_FINGERPRINT);
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type), type);
    }

    protected <T extends Activity> T launch(Intent intent, Class<T> type) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Follows `from` to the screen it started, which must be `type`. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(intent, type);
    }

    /** Runs the main looper until the condition holds, while network answers come in. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /** Lets a moment pass on the main looper, as on a device: due tasks run and frames are drawn. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a button of the latest dialog (the dialog hands the tap on through the main looper). */
    protected void clickDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) lastDialog()).getButton(which).performClick();
        idle();
    }

    protected Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected <T extends Activity> T signIn(String user, String password, Class<T> home) {
        SignInActivity signIn = launch(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.etUser)).setText(user);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(password);
        signIn.findViewById(R.id.btnLogIn).performClick();
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return next(signIn, home);
    }

    protected GridMainActivity signInTeacher() {
        GridMainActivity home = signIn("teacher1", "teach123", GridMainActivity.class);
        Spinner batches = home.findViewById(R.id.spnBatches);
        waitFor(() -> batches.getAdapter() != null && batches.getAdapter().getCount() > 1);
        batches.setSelection(1);
        idle();
        return home;
    }

    protected GridSuperVisorActivity signInSupervisor() {
        return signIn("CENSP", "super123", GridSuperVisorActivity.class);
    }

    protected StudentMainActivity signInStudent() {
        return signIn("student1", "stud123", StudentMainActivity.class);
    }

    /** Taps the home grid's tile with that tag, as bound by the grid's own adapter. */
    protected void clickTile(Activity home, int tag) {
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(tag));
        adapter.bindViewHolder(holder, tag);
        View tile = holder.itemView.findViewById(R.id.llRootA);
        tile.performClick();
        idle();
    }
}
