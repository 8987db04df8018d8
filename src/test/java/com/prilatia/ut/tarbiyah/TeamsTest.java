/*
 * Robolectric tests that drive the team screens (list, create, view and edit, delete, grade) and
 * the student points screen against the in-memory `backend` inherited from AppTestCase. Each test
 * checks both what the screen shows (rows, titles, star drawables, toasts) and what the backend
 * tables hold afterwards. Tests under "jobs" follow successful flows, and tests under "rules"
 * check validation and empty cases. The helpers at the end sign a teacher in and open the team
 * list through home tile 2. They open further screens through menu items, then wait for each
 * list's adapter before any row is read.
 */
package com.prilatia.ut.tarbiyah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prilatia.ut.tarbiyah.javaclass.CustomDialogAddTeam;
import com.prilatia.ut.tarbiyah.ui.AddTeamActivity;
import com.prilatia.ut.tarbiyah.ui.StudentDoGradeActivity;
import com.prilatia.ut.tarbiyah.ui.StudentGradingActivity;
import com.prilatia.ut.tarbiyah.ui.team.CreateTeamActivity;
import com.prilatia.ut.tarbiyah.ui.team.EditTeamActivity;
import com.prilatia.ut.tarbiyah.ui.team.TeamGradeActivity;
import com.prilatia.ut.tarbiyah.ui.team.TeamListActivity;
import com.prilatia.ut.tarbiyah.ui.team.ViewEditTeamActivity;
import com.prilatia.ut.tarbiyah.utils.RatingBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TeamsTest extends AppTestCase {

    // ---- jobs

    @Test
    public void listsTheBatchTeams() {
        // The seeded batch holds one team, "Lions"; deleting and editing tests below rely on it
        // being row 0 with id "1".
        RecyclerView teams = list(teamList(), R.id.rvTeam);
        assertEquals(1, teams.getAdapter().getItemCount());
        assertTrue(text(row(teams, 0), R.id.tvTeamName).contains("Lions"));
    }

    @Test
    public void createsATeam() {
        CreateTeamActivity create = next(teamList(), R.id.menu_add, CreateTeamActivity.class);
        RecyclerView students = list(create, R.id.rvSelectStudent);
        assertEquals(2, students.getAdapter().getItemCount());
        // Row 1 is the student with id "2", as the stored student_ids below show.
        row(students, 1).findViewById(R.id.cbSelect).performClick();
        // Spinner position 2 is the batch stored as "ASR"; position 0 is the placeholder.
        Dialog dialog = teamDialog(create, "Eagles", 2);
        dialog.findViewById(R.id.btnAdd).performClick();
        waitFor(create::isFinishing);
        assertEquals("Team added", lastToast());
        JsonObject team = backend.find("teams", "name", "Eagles");
        assertEquals("ASR", team.get("batch").getAsString());
        // Student ids are stored as a JSON array of strings, so the whole array is compared as
        // text.
        assertEquals("[\"2\"]", team.get("student_ids").toString());
        // A freshly launched list re-reads the backend, so it shows the new team next to Lions.
        assertEquals(2, list(launch(TeamListActivity.class), R.id.rvTeam).getAdapter().getItemCount());
    }

    @Test
    public void viewsAndEditsATeam() {
        TeamListActivity teams = teamList();
        row(list(teams, R.id.rvTeam), 0).findViewById(R.id.imgEdit).performClick();
        ViewEditTeamActivity view = next(teams, ViewEditTeamActivity.class);
        RecyclerView members = view.findViewById(R.id.rvSelectStudent);
        // The team starts with both students; row 1 is Fatima Noor.
        assertEquals(2, members.getAdapter().getItemCount());
        assertTrue(text(row(members, 1), R.id.tvStudentName).contains("Fatima Noor"));
        assertEquals("Lions", view.getTitle().toString());

        EditTeamActivity edit = next(view, R.id.menu_edit, EditTeamActivity.class);
        RecyclerView students = list(edit, R.id.rvSelectStudent);
        View fatima = row(students, 1);
        // The edit screen pre-checks current members; clicking Fatima's box unchecks her, leaving
        // only student "1".
        assertTrue(((android.widget.CheckBox) fatima.findViewById(R.id.cbSelect)).isChecked());
        fatima.findViewById(R.id.cbSelect).performClick();
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        Dialog dialog = lastDialog();
        EditText name = dialog.findViewById(R.id.etAddTeam);
        assertEquals("Lions", name.getText().toString());
        // The dialog comes pre-filled with the team's name and its batch at spinner position 1.
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spBatch)).getSelectedItemPosition());
        name.setText("Tigers");
        dialog.findViewById(R.id.btnAdd).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Team updated", lastToast());
        // Only student "1" is left after Fatima (id "2") is unchecked.
        assertEquals("[\"1\"]", backend.find("teams", "id", "1").get("student_ids").toString());
        RecyclerView again = list(launch(TeamListActivity.class), R.id.rvTeam);
        assertTrue(text(row(again, 0), R.id.tvTeamName).contains("Tigers"));
    }

    @Test
    public void deletesATeamAfterConfirming() {
        TeamListActivity teams = teamList();
        RecyclerView list = list(teams, R.id.rvTeam);
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deletion finishes only after the backend replies, so the test waits for the toast; the
        // same list object is then checked, so the adapter is expected to drop the row in place.
        waitFor(() -> "Team deleted".equals(lastToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(backend.find("teams", "id", "1"));
    }

    @Test
    public void gradesATeam() {
        // The row count is taken first so the check below holds whatever grades the seed data
        // already has.
        int grades = backend.table("team_grades").size();
        TeamGradeActivity grade = openGrade(teamList());
        assertEquals("Lions", grade.getTitle().toString());
        // Lions starts at 3 stars, the grade_point "3" seen in the no-rate test.
        assertEquals(3, blueStars(grade));
        RatingBar stars = grade.findViewById(R.id.ratingBar);
        // Star children count from 0, so child 6 is the seventh star, as the label confirms.
        stars.getChildAt(6).performClick();
        assertEquals("You have selected 7 Stars", text(grade.getWindow().getDecorView(), R.id.tvGradePoint));
        grade.findViewById(R.id.btnDialogCreate).performClick();
        waitFor(grade::isFinishing);
        assertEquals("Team graded", lastToast());
        assertEquals(grades + 1, backend.table("team_grades").size());
        // Reopening the grade screen from a new list shows 7 blue stars, proving the grade was
        // stored and read back.
        assertEquals(7, blueStars(openGrade(launch(TeamListActivity.class))));
    }

    @Test
    public void gradesAStudent() {
        GridMainActivity home = signInTeacher();
        // Home tile 8 opens the student grading list.
        clickTile(home, 8);
        StudentGradingActivity grading = next(home, StudentGradingActivity.class);
        StudentDoGradeActivity grade = openStudentGrade(grading);
        View screen = grade.getWindow().getDecorView();
        assertEquals("Total Points :- 0", text(screen, R.id.tvPreviousGrade));
        click(grade, R.id.imgIncreaseGrade, 3);
        click(grade, R.id.imgDecreaseGrade, 1);
        // Three increases and one decrease: 0 + 3 - 1 = 2.
        assertEquals("2", text(screen, R.id.tvCurrentGradeCounter));
        click(grade, R.id.btnClear, 1);
        assertEquals("0", text(screen, R.id.tvCurrentGradeCounter));
        // After Clear the counter restarts at 0, so submitting saves 4, the total checked after
        // returning.
        click(grade, R.id.imgIncreaseGrade, 4);
        click(grade, R.id.btnSubmit, 1);
        waitFor(grade::isFinishing);
        assertEquals("Points saved", lastToast());

        // Back leads to the home screen, which is then used to reopen the grading list so it
        // reloads the total.
        grading.onBackPressed();
        home = next(grading, GridMainActivity.class);
        clickTile(home, 8);
        grading = next(home, StudentGradingActivity.class);
        assertEquals("Total Points :- 4", text(openStudentGrade(grading).getWindow().getDecorView(), R.id.tvPreviousGrade));
    }

    @Test
    public void addTeamScreenShowsItsDialog() {
        launch(new Intent(RuntimeEnvironment.getApplication(), AddTeamActivity.class), AddTeamActivity.class);
        Dialog dialog = lastDialog();
        assertTrue(dialog instanceof CustomDialogAddTeam);
        assertTrue(dialog.isShowing());
        // Cancel must dismiss the dialog that the screen shows on start.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    // ---- rules

    @Test
    public void teamFormNeedsStudentsANameAndABatch() {
        CreateTeamActivity create = next(teamList(), R.id.menu_add, CreateTeamActivity.class);
        RecyclerView students = list(create, R.id.rvSelectStudent);
        // Done with nothing checked stops at the student check before any dialog is used.
        shadowOf(create).clickMenuItem(R.id.menu_done);
        assertEquals(create.getString(R.string.no_student_selected), lastToast());

        row(students, 0).findViewById(R.id.cbSelect).performClick();
        // A name of a single space is rejected like an empty one.
        teamDialog(create, " ", 1).findViewById(R.id.btnAdd).performClick();
        assertEquals(create.getString(R.string.write_team_name), lastToast());
        // Batch 0 is the "Select batch" placeholder, so it counts as no batch.
        teamDialog(create, "Eagles", 0).findViewById(R.id.btnAdd).performClick();
        assertEquals(create.getString(R.string.no_batch_selected), lastToast());
        // Running pending work first ensures a save started by any of the three attempts would
        // have reached the backend.
        idle();
        assertEquals(0, backend.rows("teams", "name", "Eagles").size());
        assertFalse(create.isFinishing());
    }

    @Test
    public void noRateClearsTheGradeAndCancelLeavesIt() {
        TeamGradeActivity grade = openGrade(teamList());
        ((RatingBar) grade.findViewById(R.id.ratingBar)).getChildAt(4).performClick();
        grade.findViewById(R.id.btnDialogNoRate).performClick();
        assertEquals(0, blueStars(grade));
        assertEquals(View.GONE, grade.findViewById(R.id.tvGradePoint).getVisibility());
        // Cancel finishes the screen without saving, so the stored grade stays at 3.
        grade.findViewById(R.id.btnDialogCancel).performClick();
        assertTrue(grade.isFinishing());
        idle();
        assertEquals("3", backend.find("teams", "id", "1").get("grade_point").getAsString());

        // No rate clears the picked count too, so create sends no stars.
        grade = openGrade(launch(TeamListActivity.class));
        ((RatingBar) grade.findViewById(R.id.ratingBar)).getChildAt(4).performClick();
        grade.findViewById(R.id.btnDialogNoRate).performClick();
        grade.findViewById(R.id.btnDialogCreate).performClick();
        waitFor(grade::isFinishing);
        // Create after No rate stores "0", not the five stars picked before it.
        assertEquals("0", backend.find("teams", "id", "1").get("grade_point").getAsString());
    }

    @Test
    public void doneWithoutAStudentListSaysNoneIsSelected() {
        TeamListActivity teams = teamList();
        row(list(teams, R.id.rvTeam), 0).findViewById(R.id.imgEdit).performClick();
        ViewEditTeamActivity view = next(teams, ViewEditTeamActivity.class);
        // the batch has no students left, so neither screen gets a list to pick from
        backend.table("students").remove(backend.find("students", "id", "1"));
        backend.table("students").remove(backend.find("students", "id", "2"));

        CreateTeamActivity create = next(teams, R.id.menu_add, CreateTeamActivity.class);
        shadowOf(create).clickMenuItem(R.id.menu_done);
        assertEquals(create.getString(R.string.no_student_selected), lastToast());
        EditTeamActivity edit = next(view, R.id.menu_edit, EditTeamActivity.class);
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        assertEquals(edit.getString(R.string.no_student_selected), lastToast());
        // With no students the edit screen never sets an adapter, which is why list() is not used
        // here.
        assertNull(((RecyclerView) edit.findViewById(R.id.rvSelectStudent)).getAdapter());
    }

    @Test
    public void aBatchWithoutTeamsSaysSo() {
        // Removing row 0 empties the teams table, since the seed has only Lions.
        backend.table("teams").remove(0);
        TeamListActivity teams = teamList();
        waitFor(() -> "No team found".equals(lastToast()));
        assertNull(((RecyclerView) teams.findViewById(R.id.rvTeam)).getAdapter());
    }

    // ---- steps

    private TeamListActivity teamList() {
        GridMainActivity home = signInTeacher();
        // Home tile 2 opens the team list.
        clickTile(home, 2);
        return next(home, TeamListActivity.class);
    }

    /**
     * Opens the next screen through a menu item of the current one, then fetches the started
     * activity by type.
     */
    private <T extends Activity> T next(Activity from, int menuItem, Class<T> type) {
        shadowOf(from).clickMenuItem(menuItem);
        return next(from, type);
    }

    private TeamGradeActivity openGrade(TeamListActivity teams) {
        // The team row's view id is rowStudent; clicking it opens the grade screen.
        row(list(teams, R.id.rvTeam), 0).findViewById(R.id.rowStudent).performClick();
        return next(teams, TeamGradeActivity.class);
    }

    private StudentDoGradeActivity openStudentGrade(StudentGradingActivity grading) {
        row(list(grading, R.id.rvStudentList), 0).findViewById(R.id.rowStudentNew).performClick();
        return next(grading, StudentDoGradeActivity.class);
    }

    /** Opens the team dialog with done and fills it in (batch 0 is "Select batch"). */
    private Dialog teamDialog(Activity screen, String name, int batch) {
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        Dialog dialog = lastDialog();
        ((EditText) dialog.findViewById(R.id.etAddTeam)).setText(name);
        // lay the dialog out as a device does before the user can pick a batch
        View window = dialog.getWindow().getDecorView();
        // Width is fixed at 480 and height may grow up to 800, after which the decor view is laid
        // out at its measured height.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 480, window.getMeasuredHeight());
        ((Spinner) dialog.findViewById(R.id.spBatch)).setSelection(batch, false);
        // Idling lets the spinner's selection callbacks run before the caller presses Add.
        idle();
        return dialog;
    }

    private RecyclerView list(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // The adapter is set only once the screen's data has loaded, so callers get a filled list;
        // screens that never set one are read without this helper.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** A row of the list, bound by the list's own adapter. */
    private View row(RecyclerView list, int position) {
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding a holder directly gives any position's row without layout or
        // scrolling; the view is not attached to the list, but clicks still reach listeners set
        // during binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id, int times) {
        // The view is looked up again on each pass, so a click that replaces it is still followed.
        for (int i = 0; i < times; i++) screen.findViewById(id).performClick();
    }

    private static int blueStars(Activity grade) {
        RatingBar stars = grade.findViewById(R.id.ratingBar);
        int blue = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            ImageView star = (ImageView) stars.getChildAt(i);
            // A star counts as blue only if its drawable was created from icf_star_blue; any other
            // star, including one with no drawable resource, is not counted.
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icf_star_blue) blue++;
        }
        return blue;
    }
}
