/*
 * Drives the teacher's and the supervisor's report screens through Robolectric. Each test opens a
 * form, picks a report type by spinner position, presses Generate and reads the started report
 * screen's rows as flattened text. The helpers chain: select idles after each spinner change,
 * generate clicks the button and takes the next started activity, and rows waits for an adapter
 * before forcing a layout so every row view exists. savePdf gives the whole run one temporary
 * external-storage root and registers the app's FileProvider. It then clears the target folder and
 * waits for a non-empty file and the snackbar's View action. Backend calls are checked through
 * lastCall, which scans the shared call log from the newest entry.
 */
package com.prilatia.ut.tarbiyah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.ut.tarbiyah.ui.reports.ReportActivity;
import com.prilatia.ut.tarbiyah.ui.reports.ShowReportActivity;
import com.prilatia.ut.tarbiyah.ui.reports.ShowSupervisorReportActivity;
import com.prilatia.ut.tarbiyah.ui.supervisor.reports.TeacherReportsActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportsTest extends AppTestCase {

    /**
     * Range used throughout, in the dd-MM-yyyy form the date fields show; the picker must write
     * exactly this for 1 March 2026.
     */
    private static final String FROM = "01-03-2026";
    private static final String TO = "31-03-2026";
    /**
     * Static, so every savePdf call in the run points external storage at the same directory; the
     * nanoTime suffix gives each run a fresh one.
     */
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "reports-test-storage-" + System.nanoTime());

    /**
     * The form activity stays open for the whole test, so each Generate starts a new report screen
     * from the same form, and dates set for an earlier type are still in the fields for later
     * ones.
     */
    @Test
    public void teacherViewsEachReportOfTheBatch() {
        ReportActivity form = reportForm();
        form.findViewById(R.id.btnGenerate).performClick();
        // With the type spinner still at position 0, nothing is generated and only a toast is
        // raised.
        assertEquals(text(R.string.no_report_selected), lastToast());

        // attendance: both dates are required; the from date through the date picker
        select(form, R.id.spnType, 2);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llDate).getVisibility());
        form.findViewById(R.id.btnGenerate).performClick();
        assertEquals(text(R.string.select_from_date), lastToast());
        form.findViewById(R.id.tvFromDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) lastDialog();
        // DatePickerDialog months are zero-based, so 2 is March and the field must then read
        // 01-03-2026.
        picker.updateDate(2026, 2, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run the dialog's callback before the field is read.
        idle();
        assertEquals(FROM, ((TextView) form.findViewById(R.id.tvFromDate)).getText().toString());
        form.findViewById(R.id.btnGenerate).performClick();
        assertEquals(text(R.string.select_to_date), lastToast());
        ((TextView) form.findViewById(R.id.tvToDate)).setText(TO);
        // The to date is typed straight into the field, and the form accepts it as it would a
        // picked date.
        ShowReportActivity report = generate(form, ShowReportActivity.class);
        assertEquals(text(R.string.attendance), report.getTitle().toString());
        List<String> rows = rows(report);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Bilal Student") && rows.get(0).contains("On time: 2")
                && rows.get(0).contains("Late: 1") && rows.get(0).contains("Absent: 0"));
        assertTrue(rows.get(1), rows.get(1).contains("Fatima Noor") && rows.get(1).contains("Absent: 1"));
        // a student's row expands into the days of the range, and collapses again
        RecyclerView list = report.findViewById(R.id.rvReports);
        // Tapping the first row expands it: 2 rows become 5 because three day rows (2, 3 and 4
        // March) are inserted after that student, which puts the 2nd at index 1 and the 4th at
        // index 3.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        rows = rows(report);
        assertEquals(5, rows.size());
        assertEquals("02-03-2026 On time", rows.get(1));
        assertEquals("04-03-2026 Late", rows.get(3));
        // A second tap on the same position removes the day rows again.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(2, rows(report).size());

        // students: no dates needed
        select(form, R.id.spnType, 1);
        // The date row is hidden for the students list, and Generate goes through without a date
        // check.
        assertEquals(View.GONE, form.findViewById(R.id.llDate).getVisibility());
        rows = rows(generate(form, ShowReportActivity.class));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Bilal Student") && rows.get(0).contains("ST001")
                && rows.get(0).contains("03001234567"));

        // single student: the student comes from the spinner
        select(form, R.id.spnType, 3);
        Spinner students = form.findViewById(R.id.spnStudent);
        // The student spinner is filled only after type 3 is chosen, so the test waits for its
        // adapter before counting.
        waitFor(() -> students.getAdapter() != null);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llStudents).getVisibility());
        // Three entries: position 0 refuses with no_student_selected, so the batch's two students
        // sit at 1 and 2.
        assertEquals(3, students.getAdapter().getCount());
        form.findViewById(R.id.btnGenerate).performClick();
        assertEquals(text(R.string.no_student_selected), lastToast());
        select(form, R.id.spnStudent, 2);
        report = generate(form, ShowReportActivity.class);
        rows = rows(report);
        // The single-student report shows a header card with the student's name, and its rows are
        // the days of the range.
        assertEquals(View.VISIBLE, report.findViewById(R.id.cardSingleStudent).getVisibility());
        assertTrue(((TextView) report.findViewById(R.id.tvName)).getText().toString().contains("Fatima Noor"));
        assertEquals("[02-03-2026 On time, 03-03-2026 Late, 04-03-2026 Absent]", rows.toString());

        // sale: only what was sold in the range
        select(form, R.id.spnType, 4);
        rows = rows(generate(form, ShowReportActivity.class));
        // Only one sale falls inside 1 to 31 March, so exactly one row is expected.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Fatima Noor") && rows.get(0).contains("Notebook")
                && rows.get(0).contains("Amount: 80"));

        // fee credit
        select(form, R.id.spnType, 5);
        rows = rows(generate(form, ShowReportActivity.class));
        assertEquals(2, rows.size());
        // The second fee-credit row lists the tuition months paid, joined with commas.
        assertTrue(rows.get(1), rows.get(1).contains("Tuition") && rows.get(1).contains("Jan, Feb, Mar"));

        // fee defaulter: no dates; a student with no tuition paid owes from January on
        select(form, R.id.spnType, 6);
        rows = rows(generate(form, ShowReportActivity.class));
        // Takes the last row, where the student with no tuition paid is expected.
        String fatima = rows.get(rows.size() - 1);
        assertTrue(fatima, fatima.contains("Fatima Noor") && fatima.contains("Jan"));

        // team grade and student grade, in a grid
        select(form, R.id.spnType, 7);
        rows = rows(generate(form, ShowReportActivity.class));
        // Type 7 is graded per team and type 8 per student, both with a points total in the row
        // text.
        assertTrue(rows.toString(), rows.get(0).contains("Lions") && rows.get(0).contains("Points: 3"));
        select(form, R.id.spnType, 8);
        rows = rows(generate(form, ShowReportActivity.class));
        assertTrue(rows.toString(), rows.get(0).contains("Bilal Student") && rows.get(0).contains("Points: 5"));
        assertTrue(rows.toString(), rows.get(1).contains("Fatima Noor") && rows.get(1).contains("Points: 2"));
    }

    /**
     * Student grade (type 8) is generated with both dates set, so the saved file's name carries
     * the range.
     */
    @Test
    public void teacherSavesTheReportAsPdf() throws Exception {
        ReportActivity form = reportForm();
        select(form, R.id.spnType, 8);
        ((TextView) form.findViewById(R.id.tvFromDate)).setText(FROM);
        ((TextView) form.findViewById(R.id.tvToDate)).setText(TO);
        ShowReportActivity report = generate(form, ShowReportActivity.class);
        // Called only to wait until the report's adapter is set before saving; the rows themselves
        // are not used.
        rows(report);

        File pdf = savePdf(report);
        // The name is Report_, the report title, the from and to dates and a four-digit suffix,
        // joined by underscores.
        assertTrue(pdf.getName(), pdf.getName().matches("Report_Student Grade_01-03-2026_31-03-2026_\\d{4}\\.pdf"));
        String text = pdfText(pdf);
        assertTrue(text, text.contains("Student Grade") && text.contains("Bilal Student") && text.contains("grade_point: 5"));
        // The save posts to pdf_reports.php with the signed-in teacher's id and the spinner
        // position as the type.
        assertEquals("1", lastCall("pdf_reports.php").get("teacher_id"));
        assertEquals("8", lastCall("pdf_reports.php").get("type"));

        // the snackbar's View opens the file through the FileProvider
        clickText(report, "View");
        // The View action must hand the PDF out as a content URI of the app's FileProvider, with
        // read permission granted and the provider reporting application/pdf for it.
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("com.prilatia.ut.tarbiyah.fileprovider", uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/pdf", report.getContentResolver().getType(uri));
    }

    /**
     * The supervisor's form asks for teacher, then batch, then type, and enforces that order
     * before generating.
     */
    @Test
    public void supervisorViewsAndSavesATeachersBatchReport() throws Exception {
        GridSuperVisorActivity home = signInSupervisor();
        clickTile(home, 1);
        TeacherReportsActivity form = next(home, TeacherReportsActivity.class);
        Spinner teachers = form.findViewById(R.id.spnTeacher);
        waitFor(() -> teachers.getAdapter() != null);
        // Once the teacher spinner fills, teachers_list.php is the newest call in the log.
        assertEquals("teachers_list.php", backend.calls.get(backend.calls.size() - 1).script);

        // a report type before a batch is refused and the type goes back to none
        select(form, R.id.spnType, 6);
        assertEquals(text(R.string.select_batch_first), lastToast());
        // A type chosen with no batch is refused and the type spinner is put back to position 0.
        assertEquals(0, ((Spinner) form.findViewById(R.id.spnType)).getSelectedItemPosition());

        // picking a teacher again lists its batches once, under one placeholder
        Spinner batches = form.findViewById(R.id.spnBatches);
        // Choosing teacher 1, then 2, then 1 again checks that the batch list is rebuilt rather
        // than appended: teacher 2 gives a placeholder plus one batch (2 items), teacher 1 a
        // placeholder plus two (3 items).
        select(form, R.id.spnTeacher, 1);
        select(form, R.id.spnTeacher, 2);
        assertEquals(2, batches.getAdapter().getCount());
        select(form, R.id.spnTeacher, 1);
        assertEquals(3, batches.getAdapter().getCount());
        assertEquals("Fajr", batches.getAdapter().getItem(1));
        select(form, R.id.spnBatches, 1);

        form.findViewById(R.id.btnGenerate).performClick();
        assertEquals(text(R.string.no_report_selected), lastToast());
        // The toasts below show the checks run in order: to date, then student, with the from date
        // already set.
        select(form, R.id.spnType, 3);
        Spinner students = form.findViewById(R.id.spnStudent);
        waitFor(() -> students.getAdapter() != null);
        ((TextView) form.findViewById(R.id.tvFromDate)).setText(FROM);
        form.findViewById(R.id.btnGenerate).performClick();
        assertEquals(text(R.string.select_to_date), lastToast());
        ((TextView) form.findViewById(R.id.tvToDate)).setText(TO);
        form.findViewById(R.id.btnGenerate).performClick();
        assertEquals(text(R.string.no_student_selected), lastToast());
        select(form, R.id.spnStudent, 1);

        com.prilatia.ut.tarbiyah.ui.supervisor.reports.ShowReportActivity report =
                generate(form, com.prilatia.ut.tarbiyah.ui.supervisor.reports.ShowReportActivity.class);
        // Three rows, one per day of the range, for the chosen student.
        assertEquals("[02-03-2026 On time, 03-03-2026 On time, 04-03-2026 Late]", rows(report).toString());
        assertTrue(((TextView) report.findViewById(R.id.tvName)).getText().toString().contains("Bilal Student"));
        // The supervisor's single-student report goes through report_data.php with the chosen
        // teacher's and student's ids.
        assertEquals("1", lastCall("report_data.php").get("teacher_id"));
        assertEquals("1", lastCall("report_data.php").get("student_id"));

        File pdf = savePdf(report);
        // For a single student the file name carries the student's name where other reports carry
        // the title.
        assertTrue(pdf.getName(), pdf.getName().startsWith("Report_Bilal Student_01-03-2026_31-03-2026_"));
        // In the PDF, the date and the lower-case status are separated by two spaces.
        assertTrue(pdfText(pdf).contains("04-03-2026  late"));
    }

    /**
     * The screen is launched directly with extras, as the form would start it; with TYPE 2 it is
     * titled Sale.
     */
    @Test
    public void supervisorReportScreenShowsTheReportOfItsExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSupervisorReportActivity.class)
                .putExtra("TYPE", "2").putExtra("TEACHER_ID", "1")
                .putExtra("FROM_DATE", "01-04-2026").putExtra("TO_DATE", "30-04-2026").putExtra("STUDENT_ID", "");
        ShowSupervisorReportActivity report = launch(intent, ShowSupervisorReportActivity.class);
        assertEquals("Sale", report.getTitle().toString());
        List<String> rows = rows(report);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Bilal Student") && rows.get(0).contains("Cap"));
        // The data request carries the TEACHER_ID extra as teacher_id.
        assertEquals("1", lastCall("supervisor_report_data.php").get("teacher_id"));

        // the PDF is the same teacher's report
        savePdf(report);
        assertEquals("1", lastCall("pdf_reports.php").get("teacher_id"));
    }

    /**
     * Both report screens are closed through the action bar's home item, and neither may start a
     * PDF save on the way out.
     */
    @Test
    public void theBackArrowLeavesAReportWithoutSavingIt() throws Exception {
        Intent teacher = new Intent(RuntimeEnvironment.getApplication(), ShowReportActivity.class)
                .putExtra("TYPE", "1").putExtra("FROM_DATE", "").putExtra("TO_DATE", "").putExtra("STUDENT_ID", "");
        Intent supervisor = new Intent(RuntimeEnvironment.getApplication(),
                com.prilatia.ut.tarbiyah.ui.supervisor.reports.ShowReportActivity.class)
                .putExtra("TYPE", "1").putExtra("TEACHER_ID", "1").putExtra("FROM_DATE", "").putExtra("TO_DATE", "")
                .putExtra("STUDENT_ID", "");
        for (Activity report : new Activity[]{launch(teacher, ShowReportActivity.class),
                launch(supervisor, com.prilatia.ut.tarbiyah.ui.supervisor.reports.ShowReportActivity.class)}) {
            shadowOf(report).clickMenuItem(android.R.id.home);
            assertTrue(report.isFinishing());
        }
        // Waits in real time, then idles, so a save started in the background would have reached
        // the call log before the check.
        Thread.sleep(1000);
        idle();
        assertNull(lastCall("pdf_reports.php"));
    }

    /**
     * Changing batch or teacher after a full selection must clear choices that belonged to the
     * earlier one.
     */
    @Test
    public void supervisorReportFollowsTheLatestBatchAndTeacher() {
        GridSuperVisorActivity home = signInSupervisor();
        clickTile(home, 1);
        TeacherReportsActivity form = next(home, TeacherReportsActivity.class);
        Spinner teachers = form.findViewById(R.id.spnTeacher);
        waitFor(() -> teachers.getAdapter() != null);
        select(form, R.id.spnTeacher, 1);
        select(form, R.id.spnBatches, 1);
        select(form, R.id.spnType, 3);
        Spinner students = form.findViewById(R.id.spnStudent);
        waitFor(() -> students.getAdapter() != null);
        select(form, R.id.spnStudent, 1);
        ((TextView) form.findViewById(R.id.tvFromDate)).setText(FROM);
        ((TextView) form.findViewById(R.id.tvToDate)).setText(TO);

        // another batch lists its own students, and the student is picked again
        select(form, R.id.spnBatches, 2);
        // The second batch reloads the student spinner with a placeholder and that batch's one
        // student, and the earlier student is no longer selected.
        waitFor(() -> students.getAdapter().getCount() == 2);
        assertEquals("Hamza Ali", students.getAdapter().getItem(1).toString());
        form.findViewById(R.id.btnGenerate).performClick();
        assertEquals(text(R.string.no_student_selected), lastToast());

        // another teacher: the first teacher's batch is not sent
        select(form, R.id.spnType, 4);
        // After switching to teacher 2 with no batch chosen for it, the started report's
        // TEACHER_ID extra comes through empty rather than carrying the first teacher's value.
        select(form, R.id.spnTeacher, 2);
        form.findViewById(R.id.btnGenerate).performClick();
        assertEquals("", shadowOf(form).getNextStartedActivity().getStringExtra("TEACHER_ID"));
    }

    /**
     * The same kind of refused reply is handled differently by the two screens.
     */
    @Test
    public void aRefusedReportIsSilentForTheTeacherAndToldToTheSupervisor() {
        Intent teacher = new Intent(RuntimeEnvironment.getApplication(), ShowReportActivity.class)
                .putExtra("TYPE", "1").putExtra("FROM_DATE", "").putExtra("TO_DATE", "").putExtra("STUDENT_ID", "");
        ShowReportActivity silent = launch(teacher, ShowReportActivity.class);
        // Waits for the request itself, then idles so its reply has been handled before checking
        // that nothing was shown.
        waitFor(() -> lastCall("report_data.php") != null);
        idle();
        // The teacher's screen sets no adapter and raises no toast.
        assertNull(((RecyclerView) silent.findViewById(R.id.rvReports)).getAdapter());
        assertNull(lastToast());

        Intent supervisor = new Intent(RuntimeEnvironment.getApplication(),
                com.prilatia.ut.tarbiyah.ui.supervisor.reports.ShowReportActivity.class)
                .putExtra("TYPE", "4").putExtra("TEACHER_ID", "99").putExtra("FROM_DATE", "").putExtra("TO_DATE", "")
                .putExtra("STUDENT_ID", "");
        // Teacher id 99 is refused, and the supervisor's screen shows the reply's message as a
        // toast.
        launch(supervisor, com.prilatia.ut.tarbiyah.ui.supervisor.reports.ShowReportActivity.class);
        waitFor(() -> lastToast() != null);
        assertEquals("Batch not found", lastToast());
    }

    // ---- steps ----

    private ReportActivity reportForm() {
        // Tile 6 of the teacher's home grid opens the report form.
        GridMainActivity home = signInTeacher();
        clickTile(home, 6);
        return next(home, ReportActivity.class);
    }

    /**
     * Idles after the selection so the spinner's item-selected callback, and anything it starts,
     * has run before the caller continues.
     */
    private void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /**
     * Only the next started activity is taken, so a refused click would fail inside next rather
     * than here.
     */
    private <T extends Activity> T generate(Activity form, Class<T> type) {
        form.findViewById(R.id.btnGenerate).performClick();
        return next(form, type);
    }

    /** Waits for the report's rows, lays them all out and gives the text of each. */
    private List<String> rows(Activity report) {
        RecyclerView list = report.findViewById(R.id.rvReports);
        waitFor(() -> list.getAdapter() != null);
        // Measures and lays out the list at a fixed 1080 by 4000 pixels so its child views exist
        // to be read; rows below that height would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        // Each child's visible text is joined and trimmed, so a day row reads as 02-03-2026 On
        // time.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)).trim());
        return rows;
    }

    /**
     * Joins the text of visible TextViews depth-first, each followed by one space; a hidden or
     * gone subtree adds nothing, so collapsed parts of a row never show up in the result.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Picks the menu item and waits for the PDF under Documents/DaarUtTarbiyah. */
    private File savePdf(Activity report) {
        // as on a device, Documents lies in the external storage root that FileProvider's external-path
        // names; one root for the run, since FileProvider keeps the roots it has seen
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        // the host starts the manifest's providers: the app's FileProvider
        ProviderInfo provider = report.getPackageManager().resolveContentProvider(
                "com.prilatia.ut.tarbiyah.fileprovider", PackageManager.GET_META_DATA);
        // Creating the provider from the resolved ProviderInfo attaches it under that authority
        // with its path meta-data, which the View intent's URI and getType rely on later.
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "DaarUtTarbiyah");
        // Deletes earlier PDFs so that listFiles()[0] below can only be the file from this save; a
        // failed delete fails the test.
        File[] old = folder.listFiles();
        for (File file : old == null ? new File[0] : old) assertTrue(file.delete());
        shadowOf(report).clickMenuItem(R.id.action_pdf);
        // Waits for a non-empty file and for the snackbar's View text, so the file is written and
        // the save has reported back.
        waitFor(() -> folder.listFiles() != null && folder.listFiles().length > 0 && folder.listFiles()[0].length() > 0
                && findText(report.getWindow().getDecorView(), "View") != null);
        return folder.listFiles()[0];
    }

    private static String pdfText(File pdf) throws Exception {
        // PDFBox loads the file and strips its text in page order; try-with-resources closes the
        // document.
        try (PDDocument document = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    private void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * ignoring case, in child order; visibility is not checked, and null comes back when nothing
     * matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Resolves a string resource through the application context, for comparing with toasts.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The latest call to a script, or null. */
    private backend.Request lastCall(String script) {
        // Scans from the end so the newest matching call wins.
        for (int i = backend.calls.size() - 1; i >= 0; i--) {
            if (backend.calls.get(i).script.equals(script)) return backend.calls.get(i);
        }
        return null;
    }
}
