/*
 * Covers the supervisor's teacher screens: the list reached from the supervisor's first home tile,
 * the add and edit form with its multi-select batch spinner, the camera photo path, password
 * visibility, deletion and the empty list. Each test changes or reads the backend's teachers and
 * batches tables and checks the requests recorded in backend.calls by script name. The helpers
 * bind list rows directly through the adapter instead of laying out the list, and they tick
 * batches by inflating the spinner adapter's own drop-down rows.
 */
package com.prilatia.ut.tarbiyah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.prilatia.ut.tarbiyah.adapter.SpnSelectMultiBatchesAdaptor;
import com.prilatia.ut.tarbiyah.enums.BloodGroup;
import com.prilatia.ut.tarbiyah.ui.supervisor.teacher.AddTeacherActivity;
import com.prilatia.ut.tarbiyah.ui.supervisor.teacher.TeacherActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Request;

/** The supervisor lists, adds, edits and deletes teachers. */
public class TeachersTest extends AppTestCase {

    @Test
    public void listsTheSupervisorsTeachersAndReloadsOnReturn() {
        // Row text is the resource label followed by the value, so the expected strings are built
        // from R.string.name and R.string.username.
        TeacherActivity list = openTeachers();
        assertEquals(2, count(list));
        assertEquals(text(R.string.name) + "Aisha Teacher", ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals(text(R.string.username) + "teacher2", ((TextView) row(list, 1).findViewById(R.id.tvUsername)).getText().toString());

        backend.find("teachers", "id", "2").addProperty("name", "Omar Farooq");
        // Changing the backend row and then calling onResume directly must make the list reload
        // and show the new name.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor(() -> ((TextView) row(list, 1).findViewById(R.id.tvName)).getText().toString().endsWith("Omar Farooq"));
    }

    @Test
    public void addsATeacherWhoCanThenSignIn() {
        TeacherActivity list = openTeachers();
        AddTeacherActivity form = openAddForm(list);
        fill(form, "Khalid Imam", "khalid99", "North hall");
        checkBatch(form, "Asr");
        checkBatch(form, "Maghrib");
        form.findViewById(R.id.btnSubmit).performClick();
        AlertDialog done = waitForAlert();

        JsonObject teacher = backend.find("teachers", "name", "Khalid Imam");
        assertNotNull(teacher);
        String username = teacher.get("username").getAsString();
        // The success dialog must name the username stored in the backend for the new teacher.
        assertTrue(message(done).contains(username));
        assertEquals("Asr,Maghrib", lastCall("add_teacher.php").get("batches"));
        // Each ticked batch becomes one batches row owned by the new teacher.
        assertEquals(2, backend.rows("batches", "teacher_id", teacher.get("id").getAsString()).size());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor(() -> count(list) == 3);

        GridMainActivity home = signIn(username, "khalid99", GridMainActivity.class);
        Spinner batches = home.findViewById(R.id.spnBatches);
        // After signing in, the home batch spinner of a teacher with two batches shows three
        // entries.
        waitFor(() -> batches.getAdapter() != null && batches.getAdapter().getCount() == 3);
    }

    @Test
    public void addsATeacherAfterTakingAPhotoTheDetectorCannotCheckHere() throws Exception {
        AddTeacherActivity form = openAddForm(openTeachers());
        Intent camera = takePhoto(form);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertEquals(text(R.string.not_setup_detector), lastToast());

        fill(form, "Sara Hafiz", "sara123", "");
        checkBatch(form, "Fajr");
        form.findViewById(R.id.btnSubmit).performClick();
        waitForAlert();
        assertNotNull(backend.find("teachers", "name", "Sara Hafiz"));
        assertNull(lastCall("add_teacher.php").file("teacher_photo"));
    }

    @Test
    public void cancelledCameraStillAddsTheTeacherWithoutAPhoto() throws Exception {
        AddTeacherActivity form = openAddForm(openTeachers());
        shadowOf(form).receiveResult(takePhoto(form), Activity.RESULT_CANCELED, null);
        fill(form, "Yahya Noor", "yahya1", "");
        checkBatch(form, "Fajr");
        form.findViewById(R.id.btnSubmit).performClick();
        waitForAlert();
        assertNotNull(backend.find("teachers", "name", "Yahya Noor"));
    }

    @Test
    public void showsAndHidesThePassword() {
        AddTeacherActivity form = openAddForm(openTeachers());
        EditText password = form.findViewById(R.id.etPassword);
        View eye = form.findViewById(R.id.imgShowPassword);
        // The first tap removes the transformation so the password is shown; the second restores a
        // PasswordTransformationMethod.
        eye.performClick();
        assertNull(password.getTransformationMethod());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void editsATeacherFromItsRow() {
        backend.find("teachers", "id", "1").addProperty("blood_group", "O_positive");
        TeacherActivity list = openTeachers();
        row(list, 0).findViewById(R.id.imgEdit).performClick();
        AddTeacherActivity form = next(list, AddTeacherActivity.class);
        Spinner batches = form.findViewById(R.id.spnBatch);
        waitFor(() -> batches.getAdapter() != null);
        assertEquals("Aisha Teacher", ((EditText) form.findViewById(R.id.etTeacherName)).getText().toString());
        assertEquals("teacher1", ((EditText) form.findViewById(R.id.etTeacherUserName)).getText().toString());
        // Entry 0 of the batch adapter names the batches already ticked, here "Fajr,Asr".
        assertEquals("Fajr,Asr", ((SpnSelectMultiBatchesAdaptor) batches.getAdapter()).getBatchesList().get(0).getBatchName());
        assertEquals(BloodGroup.O_positive, ((Spinner) form.findViewById(R.id.spnBloodGroupTeacher)).getSelectedItem());

        ((EditText) form.findViewById(R.id.etTeacherName)).setText("Aisha Rahman");
        checkBatch(form, "Maghrib");
        form.findViewById(R.id.btnSubmit).performClick();
        waitForAlert();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // Adding Maghrib sends the full list, the existing batches followed by the new one.
        assertEquals("Fajr,Asr,Maghrib", lastCall("edit_teacher.php").get("batches"));
        // batches kept keep their ids (and students)
        assertEquals("1", backend.find("batches", "batch", "Fajr").get("teacher_id").getAsString());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString().endsWith("Aisha Rahman"));
    }

    /**
     * The confirmation names the teacher, and deleting removes both the teacher row and every
     * batches row it owned.
     */
    @Test
    public void deletesATeacherAfterConfirmation() {
        TeacherActivity list = openTeachers();
        row(list, 1).findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = (AlertDialog) lastDialog();
        assertTrue(message(confirm).contains("Omar Teacher"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(list) == 1);
        assertEquals("Teacher deleted", lastToast());
        assertNull(backend.find("teachers", "id", "2"));
        assertTrue(backend.rows("batches", "teacher_id", "2").isEmpty());
    }

    @Test
    public void addFormNamesEachMissingField() {
        AddTeacherActivity form = openAddForm(openTeachers());
        View submit = form.findViewById(R.id.btnSubmit);
        submit.performClick();
        assertEquals(text(R.string.teacher_name_empty), lastToast());
        fill(form, "Musa", "", "");
        submit.performClick();
        assertEquals(text(R.string.no_batch_selected), lastToast());
        checkBatch(form, "Fajr");
        submit.performClick();
        assertEquals(text(R.string.password_empty), lastToast());
        assertTrue(calls("add_teacher.php").isEmpty());
    }

    @Test
    public void editNeedsAFreeUserName() {
        backend.find("teachers", "id", "1").addProperty("blood_group", "A_negative");
        TeacherActivity list = openTeachers();
        row(list, 0).findViewById(R.id.imgEdit).performClick();
        AddTeacherActivity form = next(list, AddTeacherActivity.class);
        waitFor(() -> ((Spinner) form.findViewById(R.id.spnBatch)).getAdapter() != null);
        EditText username = form.findViewById(R.id.etTeacherUserName);
        username.setText("");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(text(R.string.teacher_username_empty), lastToast());

        username.setText("teacher2");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("User name already taken", message(waitForAlert()));
        assertEquals("teacher1", backend.find("teachers", "id", "1").get("username").getAsString());
    }

    @Test
    public void supervisorWithoutTeachersIsTold() {
        backend.table("teachers").remove(backend.find("teachers", "id", "2"));
        backend.table("teachers").remove(backend.find("teachers", "id", "1"));
        GridSuperVisorActivity home = signInSupervisor();
        clickTile(home, 0);
        TeacherActivity list = next(home, TeacherActivity.class);
        waitFor(() -> "No teachers found".equals(lastToast()));
        assertEquals(0, count(list));
    }

    // ---- steps

    private TeacherActivity openTeachers() {
        // Waits for at least one row, so the tests that use this helper all need at least one
        // teacher in the table.
        GridSuperVisorActivity home = signInSupervisor();
        clickTile(home, 0);
        TeacherActivity list = next(home, TeacherActivity.class);
        waitFor(() -> count(list) > 0);
        return list;
    }

    private AddTeacherActivity openAddForm(TeacherActivity list) {
        shadowOf(list).clickMenuItem(R.id.menu_add);
        AddTeacherActivity form = next(list, AddTeacherActivity.class);
        // The batch spinner's adapter is set after a load, and checkBatch and fill need it in
        // place.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spnBatch)).getAdapter() != null);
        return form;
    }

    /**
     * Sets the text fields directly; the username is not set here, so the add tests rely on the
     * stored row for it.
     */
    private void fill(AddTeacherActivity form, String name, String password, String location) {
        ((EditText) form.findViewById(R.id.etTeacherName)).setText(name);
        ((EditText) form.findViewById(R.id.etPassword)).setText(password);
        ((EditText) form.findViewById(R.id.etLocation)).setText(location);
    }

    /** Ticks the batch's check box in its drop-down row. */
    private void checkBatch(AddTeacherActivity form, String batch) {
        // Starts at index 1 because entry 0 is the row that lists the ticked batch names; the
        // first match is ticked by clicking the check box of a freshly inflated row, and no match
        // fails the test.
        Spinner spinner = form.findViewById(R.id.spnBatch);
        SpnSelectMultiBatchesAdaptor adapter = (SpnSelectMultiBatchesAdaptor) spinner.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (adapter.getBatchesList().get(i).getBatchName().equals(batch)) {
                ((CheckBox) adapter.getView(i, null, spinner).findViewById(R.id.checkbox1)).performClick();
                return;
            }
        }
        throw new AssertionError("no batch " + batch);
    }

    /** Opens the camera from the form and leaves a picture where the camera would write it. */
    private Intent takePhoto(AddTeacherActivity form) throws Exception {
        // Skips any other activities the form starts until it reaches the camera intent; a null on
        // the way means the camera was never started, which fails the test.
        form.findViewById(R.id.llSelectImage).performClick();
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(form).getNextStartedActivityForResult();
            assertNotNull("the camera was not started", started);
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        // The camera intent must carry EXTRA_OUTPUT, and the JPEG is written to form.getPhoto()
        // before the result is delivered.
        assertNotNull(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap picture = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(form.getPhoto())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return started.intent;
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog and returns it, whether it is a
     * confirmation or a server message.
     */
    private AlertDialog waitForAlert() {
        waitFor(() -> lastDialog() instanceof AlertDialog && lastDialog().isShowing());
        return (AlertDialog) lastDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns 0 while no adapter is set, so a list that has not loaded and an empty list count the
     * same.
     */
    private static int count(TeacherActivity list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.findViewById(R.id.rvTeacher)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The list's row at that position, bound by the list's own adapter. */
    private static View row(TeacherActivity list, int position) {
        // A new holder is created and bound each call, so the returned view reflects the adapter's
        // current data without a layout pass, and clicks on it reach the listeners the adapter
        // sets when binding.
        RecyclerView rv = list.findViewById(R.id.rvTeacher);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Copies the matching requests while holding backend.calls's monitor, in the order they were
     * recorded, so callers get their own list to read.
     */
    private List<Request> calls(String script) {
        List<Request> found = new ArrayList<>();
        synchronized (backend.calls) {
            for (Request r : backend.calls) if (r.script.equals(script)) found.add(r);
        }
        return found;
    }

    /**
     * Fails the test if the script was never called; otherwise returns the most recent call to it.
     */
    private Request lastCall(String script) {
        List<Request> found = calls(script);
        assertFalse("no call to " + script, found.isEmpty());
        return found.get(found.size() - 1);
    }

    /**
     * Reads a string resource through the application, for comparing with toast and label text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
