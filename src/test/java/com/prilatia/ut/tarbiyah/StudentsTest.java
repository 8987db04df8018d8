/*
 * Drives the teacher's screens through the app's own activities and checks both what they show and
 * what reaches the backend, which holds tables of rows and records each request in backend.calls.
 * The student tests reach the student list from the first home tile, open the add or edit form
 * from it, and read the saved rows back from the backend tables. The attendance, fee and sale
 * tests start from other home tiles, fill in a form, confirm it, then check the request's
 * parameters and the server message dialog. The private helpers at the end do the repeated steps:
 * opening screens, filling forms, selecting spinner items, laying out list rows and reading the
 * last request.
 */
package com.prilatia.ut.tarbiyah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.prilatia.ut.tarbiyah.ui.AccountActivity;
import com.prilatia.ut.tarbiyah.ui.AddSaleActivity;
import com.prilatia.ut.tarbiyah.ui.AddStudentActivity;
import com.prilatia.ut.tarbiyah.ui.AddTuitionFeeActivity;
import com.prilatia.ut.tarbiyah.ui.AttendanceActivity;
import com.prilatia.ut.tarbiyah.ui.ViewEditActivity;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

import backend.Request;

/**
 * The teacher's students of a batch and attendance, fees and sales, from the teacher's home
 * against the backend stand-in.
 */
public class StudentsTest extends AppTestCase {

    // ---- students ----

    @Test
    public void listsTheBatchStudentsAndAnEmptyBatch() {
        // The seeded batch holds two students, and the first row shows the one with id ST001; the
        // row text carries the "Name: " and "ID: " prefixes.
        ViewEditActivity list = openStudents().get();
        RecyclerView rv = list.findViewById(R.id.rvStudent);
        waitFor(() -> count(rv) == 2);
        View row = row(rv, 0);
        assertEquals("Name: Bilal Student", text(row, R.id.tvName));
        assertEquals("ID: ST001", text(row, R.id.tvId));
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.cimgUserDp1)).getDrawable());
        assertEquals(View.GONE, list.findViewById(R.id.tvNoStudent).getVisibility());

        // With both student rows removed, a freshly launched list must switch to the empty state
        // instead of showing an empty RecyclerView.
        backend.table("students").remove(backend.find("students", "id", "1"));
        backend.table("students").remove(backend.find("students", "id", "2"));
        ViewEditActivity empty = launch(ViewEditActivity.class);
        // Waiting for the last request to be students.php as well as for the visible label makes
        // sure the empty state comes from the finished load, not from the layout's initial
        // visibility.
        waitFor(() -> backend.calls.size() > 0 && last().script.equals("students.php")
                && empty.findViewById(R.id.tvNoStudent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rvStudent).getVisibility());
    }

    /**
     * Guards against a recycled row keeping the previous student's picture once it is bound to a
     * student who has none.
     */
    @Test
    public void aRowReboundToAStudentWithoutPhotoShowsNoOtherPhoto() {
        // A small generated JPEG is stored through backend.saveFile, and its returned name becomes
        // student 1's student_photo, so the first row has a real photo to load.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        backend.find("students", "id", "1").addProperty("student_photo", backend.saveFile(jpeg.toByteArray(), "jpg"));
        RecyclerView rv = openStudents().get().findViewById(R.id.rvStudent);
        waitFor(() -> count(rv) == 2);
        ImageView photo = row(rv, 0).findViewById(R.id.cimgUserDp1);
        // The loaded photo replaces the ic_user placeholder, so checking the drawable's resource
        // id tells whether loading has finished.
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_user);
        // the list recycles the row for the next student, who has no photo
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), 1);
        // Binding may finish asynchronously, so the queued work runs before the placeholder is
        // checked.
        idle();
        assertEquals(R.drawable.ic_user, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /**
     * fillForm picks admission and monthly fee type 1; switching the admission type to position 3
     * reveals the amount field, while monthly type 1 keeps its field hidden and is saved as
     * "Default".
     */
    @Test
    public void addsAStudent() {
        ActivityController<ViewEditActivity> list = openStudents();
        AddStudentActivity form = openAddForm(list.get());
        fillForm(form, "Yusuf Khan", "03001112223");
        select(form, R.id.spnAdmitionFeeType, 3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.edtAdmitionFees).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.edtMonthlyFees).getVisibility());
        edit(form, R.id.edtAdmitionFees, "700");
        // The month is zero-based, so (2026, 2, 5) is 5 March 2026, shown as "05-03-2026" in
        // day-month-year order.
        pickDate(form, 2026, 2, 5);
        assertEquals("05-03-2026", text(form, R.id.edtAdmissionDate));

        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        assertEquals("Student added", lastToast());
        Request call = last();
        assertEquals("add_student.php", call.script);
        assertEquals("1", call.get("TeacherId"));
        // Blood group position 2, chosen by fillForm, is sent as "B_positive"; TeacherId "1" is
        // the signed-in teacher.
        assertEquals("B_positive", call.get("blood_group"));
        JsonObject added = backend.find("students", "name", "Yusuf Khan");
        assertEquals("700", added.get("admission_fee_amount").getAsString());
        assertEquals("Default", added.get("monthly_fee_type").getAsString());

        // Pausing and resuming the same list activity makes it reload, so the new student appears
        // as the third row, at position 2.
        list.pause().resume();
        RecyclerView rv = list.get().findViewById(R.id.rvStudent);
        waitFor(() -> count(rv) == 3);
        assertEquals("Name: Yusuf Khan", text(row(rv, 2), R.id.tvName));
    }

    /**
     * Takes a photo through the camera intent in an environment where the face detector is not
     * available, then checks that the form drops the photo and still saves the student without
     * one.
     */
    @Test
    public void addsAStudentAfterTheCameraWithoutAFaceDetector() throws Exception {
        AddStudentActivity form = openAddForm(openStudents().get());
        form.findViewById(R.id.llSelectImage).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes its picture to EXTRA_OUTPUT, as a device does
        try (OutputStream out = new FileOutputStream(form.getPhoto())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        // play-services-vision finds no native detector here: the app's own branch runs
        assertEquals(form.getString(R.string.not_setup_detector), lastToast());
        // When the detector branch runs, the form clears its photo file, so nothing can be
        // uploaded later.
        assertNull(form.getPhoto());
        // Drains every activity the form started; none may be the crop screen, because no face was
        // checked.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(form).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("no crop without a face", CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode);
        }

        fillForm(form, "Sara Malik", "03004445556");
        pickDate(form, 2026, 0, 9);
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        // The add request carries no student_photo file part, and the stored row keeps an empty
        // photo name.
        assertNull(last().file("student_photo"));
        assertEquals("", backend.find("students", "name", "Sara Malik").get("student_photo").getAsString());
    }

    /**
     * Edits the first student and checks the saved changes, then opens the second student, whose
     * blood group is empty, and checks that saving it unchanged keeps its fee types and amount.
     */
    @Test
    public void editsAStudent() {
        // the second student was saved without a blood group
        backend.find("students", "id", "2").addProperty("blood_group", "");
        ActivityController<ViewEditActivity> list = openStudents();
        RecyclerView rv = list.get().findViewById(R.id.rvStudent);
        waitFor(() -> count(rv) == 2);
        row(rv, 0).findViewById(R.id.imgEdit).performClick();
        AddStudentActivity form = next(list.get(), AddStudentActivity.class);
        // The edit form is filled from the row's student: the date comes back in day-month-year
        // form and the admission amount field is visible because of the stored fee type.
        assertEquals("Bilal Student", text(form, R.id.etName));
        assertEquals("ST001", text(form, R.id.etStudentId));
        assertEquals("03001234567", text(form, R.id.etMobile));
        assertEquals("05-01-2026", text(form, R.id.edtAdmissionDate));
        assertEquals("500", text(form, R.id.edtAdmitionFees));
        assertEquals(View.VISIBLE, form.findViewById(R.id.edtAdmitionFees).getVisibility());
        assertEquals(form.getString(R.string.update), text(form, R.id.btnSubmit));

        edit(form, R.id.etName, "Bilal Ahmed");
        edit(form, R.id.edtMonthlyFees, "350");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        assertEquals("edit_student.php", last().script);
        // The edit request names the student by its database id "1", not by the ST001 code.
        assertEquals("1", last().get("id"));
        JsonObject student = backend.find("students", "id", "1");
        assertEquals("Bilal Ahmed", student.get("name").getAsString());
        assertEquals("350", student.get("monthly_fee_amount").getAsString());

        list.pause().resume();
        // Waiting on both the row count and the renamed first row shows that the reload after
        // resume has landed.
        waitFor(() -> count(rv) == 2 && text(row(rv, 0), R.id.tvName).equals("Name: Bilal Ahmed"));

        // Without a blood group the saved fee types are still restored, so it saves as it was.
        row(rv, 1).findViewById(R.id.imgEdit).performClick();
        AddStudentActivity second = next(list.get(), AddStudentActivity.class);
        // An empty blood group leaves the spinner at position 0, and submitting must still keep
        // the saved admission and monthly fee types and the 200 amount.
        assertEquals(0, ((Spinner) second.findViewById(R.id.spnBloodGroup)).getSelectedItemPosition());
        second.findViewById(R.id.btnSubmit).performClick();
        waitFor(second::isFinishing);
        JsonObject fatima = backend.find("students", "id", "2");
        assertEquals("Sponsored", fatima.get("admission_fee_type").getAsString());
        assertEquals("Custom", fatima.get("monthly_fee_type").getAsString());
        assertEquals("200", fatima.get("monthly_fee_amount").getAsString());
    }

    @Test
    public void deletesAStudentAfterTheConfirmation() {
        ViewEditActivity list = openStudents().get();
        RecyclerView rv = list.findViewById(R.id.rvStudent);
        waitFor(() -> count(rv) == 2);
        // Deletes the second row; the positive button of the confirmation dialog sends the
        // request.
        row(rv, 1).findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = (AlertDialog) lastDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend row disappears first, and the list then reloads down to one row with the
        // first student left.
        waitFor(() -> backend.find("students", "id", "2") == null);
        waitFor(() -> count(rv) == 1);
        assertEquals("delete_student.php", last().script);
        assertEquals("Name: Bilal Student", text(row(rv, 0), R.id.tvName));
    }

    /**
     * Each submit reports only the first failing field, so the fields are filled one at a time in
     * the order the form checks them, and no request may be sent at any point.
     */
    @Test
    public void theStudentFormChecksItsFields() {
        AddStudentActivity form = openAddForm(openStudents().get());
        int before = backend.calls.size();
        assertEquals(R.string.name_empty, submitMessage(form));
        edit(form, R.id.etName, "Yusuf Khan");
        edit(form, R.id.etMobile, "12345");
        assertEquals(R.string.enter_valid_mobile, submitMessage(form));
        edit(form, R.id.etMobile, "03001112223");
        assertEquals(R.string.select_admission_fees_type, submitMessage(form));
        // Admission fee type 3 needs an amount, and monthly type 3 reveals and then requires the
        // monthly amount, before the admission date is the last check left.
        select(form, R.id.spnAdmitionFeeType, 3);
        assertEquals(R.string.enter_admission_fees, submitMessage(form));
        edit(form, R.id.edtAdmitionFees, "700");
        assertEquals(R.string.select_monthly_fees_type, submitMessage(form));
        select(form, R.id.spnMonthlyFeeType, 3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.edtMonthlyFees).getVisibility());
        assertEquals(R.string.enter_monthly_fees, submitMessage(form));
        edit(form, R.id.edtMonthlyFees, "250");
        assertEquals(R.string.select_admission_date, submitMessage(form));
        // Comparing with the request count taken before the first submit proves that no invalid
        // submit reached the backend.
        assertEquals(before, backend.calls.size());
    }

    // ---- attendance, fees and sales ----

    @Test
    public void takesAttendance() {
        // Tile 1 of the teacher's home opens attendance for the two seeded students.
        GridMainActivity home = signInTeacher();
        clickTile(home, 1);
        AttendanceActivity attendance = next(home, AttendanceActivity.class);
        RecyclerView rv = attendance.findViewById(R.id.rvAttendance);
        waitFor(() -> count(rv) == 2);

        SearchView search = (SearchView) ((Toolbar) attendance.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Marks are made through the search filter: "fatima" narrows the list to her row, marked
        // on time, and "1" narrows it to Bilal, marked late; clearing the query must keep both
        // marks.
        search.setQuery("fatima", false);
        waitFor(() -> count(rv) == 1);
        row(rv, 0).findViewById(R.id.cbOnTime).performClick();
        search.setQuery("1", false);
        waitFor(() -> count(rv) == 1 && text(row(rv, 0), R.id.tvName).equals("Name: Bilal Student"));
        row(rv, 0).findViewById(R.id.cbLate).performClick();
        search.setQuery("", false);
        waitFor(() -> count(rv) == 2);

        shadowOf(attendance).clickMenuItem(R.id.action_done);
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(attendance::isFinishing);
        assertEquals("add_attendance.php", last().script);
        // The ontime and lates values match the marked students' ids, 2 for Fatima and 1 for
        // Bilal.
        assertEquals("2", last().get("ontime"));
        assertEquals("1", last().get("lates"));
        // The request adds one attendance row per student, so the last two rows are Bilal's and
        // then Fatima's.
        int rows = backend.table("attendance").size();
        JsonObject bilal = backend.table("attendance").get(rows - 2).getAsJsonObject();
        JsonObject fatima = backend.table("attendance").get(rows - 1).getAsJsonObject();
        assertEquals("1:late", bilal.get("student_id").getAsString() + ":" + bilal.get("status").getAsString());
        assertEquals("2:on_time", fatima.get("student_id").getAsString() + ":" + fatima.get("status").getAsString());
    }

    @Test
    public void attendanceWithNobodyMarkedIsNotSent() {
        GridMainActivity home = signInTeacher();
        clickTile(home, 1);
        AttendanceActivity attendance = next(home, AttendanceActivity.class);
        waitFor(() -> count(attendance.findViewById(R.id.rvAttendance)) == 2);
        int before = backend.calls.size();
        row(attendance.findViewById(R.id.rvAttendance), 0).findViewById(R.id.cbAbsent).performClick();
        shadowOf(attendance).clickMenuItem(R.id.action_done);
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(attendance.getString(R.string.no_attendance), lastToast());
        assertEquals(before, backend.calls.size());
        assertFalse(attendance.isFinishing());
    }

    @Test
    public void recordsAnAdmissionFee() {
        // Opens the fee form for the first account row; spinner position 1 is the admission fee,
        // whose field shows the amount with its type, "500 (Custom)".
        AddTuitionFeeActivity fee = openAccount(0, R.id.btnFee, AddTuitionFeeActivity.class);
        select(fee, R.id.spnType, 1);
        assertEquals("500 (Custom)", text(fee, R.id.etAmount));
        fee.findViewById(R.id.btnSubmit).performClick();
        // Submitting without a receipt number is stopped by a toast before any confirmation dialog
        // appears.
        assertEquals(fee.getString(R.string.receipt_num_empty), lastToast());

        edit(fee, R.id.etReceiptNumber, "R-100");
        Dialog question = confirm(fee);
        waitFor(() -> last().script.equals("add_fee.php"));
        Request call = last();
        assertEquals("Admission", call.get("fee_type"));
        // The request sends the bare amount "500", without the type label shown in the field.
        assertEquals("500", call.get("amount"));
        assertEquals("1", call.get("student_id"));
        assertEquals("1", backend.find("fees", "receipt", "R-100").get("student_id").getAsString());
        closeMessage(fee, question, "Admission fee of 500 saved");
    }

    @Test
    public void aSponsoredAdmissionFeeHidesReceiptAndSubmit() {
        // The second account row's student has a sponsored admission fee, so there is nothing to
        // collect, and the receipt field and submit button are hidden.
        AddTuitionFeeActivity fee = openAccount(1, R.id.btnFee, AddTuitionFeeActivity.class);
        select(fee, R.id.spnType, 1);
        assertEquals("Sponsored", text(fee, R.id.etAmount));
        assertEquals(View.GONE, fee.findViewById(R.id.etReceiptNumber).getVisibility());
        assertEquals(View.GONE, fee.findViewById(R.id.btnSubmit).getVisibility());
    }

    @Test
    public void recordsATuitionFee() {
        AddTuitionFeeActivity fee = openAccount(0, R.id.btnFee, AddTuitionFeeActivity.class);
        // Spinner position 2 is the tuition fee, which shows a list of twelve months to tick.
        select(fee, R.id.spnType, 2);
        RecyclerView months = fee.findViewById(R.id.rvMonth);
        assertEquals(View.VISIBLE, months.getVisibility());
        assertEquals(12, count(months));
        edit(fee, R.id.etReceiptNumber, "R-200");
        fee.findViewById(R.id.btnSubmit).performClick();
        assertEquals(fee.getString(R.string.no_month_selected), lastToast());
        // Ticking rows 0 and 2 picks the first and third months, sent as the one-based list "1,3";
        // the two months together come to 600.
        row(months, 0).findViewById(R.id.cbSelect).performClick();
        row(months, 2).findViewById(R.id.cbSelect).performClick();
        fee.findViewById(R.id.btnSubmit).performClick();
        // The form checks months before the year, so the year spinner is set only after the month
        // toast has been seen.
        assertEquals(fee.getString(R.string.no_year_selected), lastToast());
        select(fee, R.id.spnYear, 2);

        Dialog question = confirm(fee);
        waitFor(() -> last().script.equals("add_fee.php"));
        Request call = last();
        assertEquals("Tuition", call.get("fee_type"));
        assertEquals("1,3", call.get("months"));
        // Year spinner position 2 is expected to send the current calendar year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), call.get("year"));
        assertEquals("600", call.get("amount"));
        closeMessage(fee, question, "Tuition fee of 600 saved");
    }

    @Test
    public void recordsASale() {
        AddSaleActivity sale = openAccount(0, R.id.btnSale, AddSaleActivity.class);
        Spinner products = sale.findViewById(R.id.spnFee);
        // The product spinner fills in from a request, so the test waits for its four entries
        // before choosing any.
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 4);
        assertEquals("Bilal Student", text(sale, R.id.etName));
        sale.findViewById(R.id.imgAddQuantity).performClick();
        assertEquals(sale.getString(R.string.have_select_sale_first), lastToast());

        // Product 1 costs 150, so 2 of them make 300; adding 3 of product 3 raises the total to
        // 330, which puts product 3 at 10 each.
        addProduct(sale, 1, "2");
        assertEquals("150", text(sale, R.id.etUnitPrice));
        assertEquals("300", text(sale, R.id.tvTotalAmount));
        addProduct(sale, 3, "3");
        assertEquals("330", text(sale, R.id.tvTotalAmount));
        RecyclerView rows = sale.findViewById(R.id.rvProductQuantity);
        assertEquals(2, count(rows));
        // Removing the first row subtracts its 300 and leaves 30 for the remaining product row.
        row(rows, 0).findViewById(R.id.imgCancel).performClick();
        assertEquals("30", text(sale, R.id.tvTotalAmount));
        assertEquals(1, count(rows));

        sale.findViewById(R.id.btnSubmit).performClick();
        assertEquals(sale.getString(R.string.receipt_num_empty), lastToast());
        edit(sale, R.id.etReceiptNumber, "S-1");
        Dialog question = confirm(sale);
        waitFor(() -> last().script.equals("add_sale.php"));
        // Each remaining row is sent as code:quantity:unit price, here 3 pens at 10.
        assertEquals("PEN01:3:10", last().get("products"));
        assertEquals("30", backend.find("sales", "receipt", "S-1").get("amount").getAsString());
        closeMessage(sale, question, "Sale of 30 saved");
    }

    /**
     * Adding the same product twice must keep two rows: 2×150 + 3×150 = 750, removing the first
     * row leaves 450, and one more makes rows of 3 and 1, each listed separately in order.
     */
    @Test
    public void theSameProductTwiceKeepsEachRowsQuantityAndTotal() {
        AddSaleActivity sale = openAccount(0, R.id.btnSale, AddSaleActivity.class);
        Spinner products = sale.findViewById(R.id.spnFee);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 4);
        addProduct(sale, 1, "2");
        addProduct(sale, 1, "3");
        assertEquals("750", text(sale, R.id.tvTotalAmount));
        row(sale.findViewById(R.id.rvProductQuantity), 0).findViewById(R.id.imgCancel).performClick();
        assertEquals("450", text(sale, R.id.tvTotalAmount));
        addProduct(sale, 1, "1");
        edit(sale, R.id.etReceiptNumber, "S-2");
        confirm(sale);
        waitFor(() -> last().script.equals("add_sale.php"));
        assertEquals("CAP01:3:150,CAP01:1:150", last().get("products"));
    }

    // ---- steps ----

    private ActivityController<ViewEditActivity> openStudents() {
        // Tile 0 of the teacher's home starts the student list; its intent is captured so that any
        // extras it carries reach the activity built here.
        GridMainActivity home = signInTeacher();
        clickTile(home, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewEditActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the controller is returned
        // so tests can pause and resume it to force a reload.
        ActivityController<ViewEditActivity> controller = Robolectric.buildActivity(ViewEditActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Waiting for the list to become visible means the first load has finished before the add menu
     * item is clicked.
     */
    private AddStudentActivity openAddForm(ViewEditActivity list) {
        waitFor(() -> list.findViewById(R.id.rvStudent).getVisibility() == View.VISIBLE);
        shadowOf(list).clickMenuItem(R.id.menu_add);
        return next(list, AddStudentActivity.class);
    }

    /**
     * Fills only the required name and mobile plus blood group 2 and fee types 1, which need no
     * amount field; the admission date is left to pickDate.
     */
    private void fillForm(AddStudentActivity form, String name, String mobile) {
        edit(form, R.id.etName, name);
        select(form, R.id.spnBloodGroup, 2);
        edit(form, R.id.etMobile, mobile);
        select(form, R.id.spnAdmitionFeeType, 1);
        select(form, R.id.spnMonthlyFeeType, 1);
    }

    /**
     * Opens the date picker from the date field, sets the given zero-based month and accepts it;
     * idle() lets the field update before it is read.
     */
    private void pickDate(AddStudentActivity form, int year, int month, int day) {
        form.findViewById(R.id.edtAdmissionDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) lastDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Submits and maps the toast back to the first of the form's validation string ids whose text
     * matches it, returning 0 when none does, so tests can compare resource ids rather than text.
     */
    private int submitMessage(AddStudentActivity form) {
        form.findViewById(R.id.btnSubmit).performClick();
        String toast = lastToast();
        for (int id : new int[]{R.string.name_empty, R.string.enter_valid_mobile, R.string.select_admission_fees_type,
                R.string.enter_admission_fees, R.string.select_monthly_fees_type, R.string.enter_monthly_fees,
                R.string.select_admission_date}) {
            if (form.getString(id).equals(toast)) return id;
        }
        return 0;
    }

    /**
     * Signs in as the teacher and opens tile 4, the account list of two students; position picks
     * the student and button picks the fee or sale action in that row.
     */
    private <T extends Activity> T openAccount(int position, int button, Class<T> type) {
        GridMainActivity home = signInTeacher();
        clickTile(home, 4);
        AccountActivity account = next(home, AccountActivity.class);
        RecyclerView rv = account.findViewById(R.id.rvAccount);
        waitFor(() -> count(rv) == 2);
        row(rv, position).findViewById(button).performClick();
        return next(account, type);
    }

    /**
     * Chooses a product, types its quantity and adds it as a row; idle() lets the total and the
     * row list update before they are read.
     */
    private void addProduct(AddSaleActivity sale, int position, String quantity) {
        select(sale, R.id.spnFee, position);
        edit(sale, R.id.etQuantity, quantity);
        sale.findViewById(R.id.imgAddQuantity).performClick();
        idle();
    }

    /** Submits and answers Yes to the confirmation. */
    private Dialog confirm(Activity activity) {
        // The dialog is created by the click, so queued work must run before lastDialog() returns
        // it.
        activity.findViewById(R.id.btnSubmit).performClick();
        idle();
        AlertDialog question = (AlertDialog) lastDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The question is returned so that closeMessage can tell it apart from the server's
        // message dialog that follows.
        return question;
    }

    /** The server's message is shown; OK goes back. */
    private void closeMessage(Activity activity, Dialog question, String message) {
        // The server's reply opens a new dialog, so the wait ends only when the latest dialog is a
        // different one and is showing.
        waitFor(() -> lastDialog() != question && lastDialog().isShowing());
        AlertDialog dialog = (AlertDialog) lastDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private void select(Activity activity, int spinner, int position) {
        // as a tap does: the spinner lays out the new item, then tells its listener with that view
        ((Spinner) activity.findViewById(spinner)).setSelection(position, false);
        idle();
    }

    private static void edit(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the most recent recorded request; with no requests recorded, get(-1) throws.
     */
    private Request last() {
        List<Request> calls = backend.calls;
        return calls.get(calls.size() - 1);
    }

    /**
     * Returns -1 while the list has no adapter, so a wait for 0 rows is not met before the first
     * load.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * Measures and lays out the list at a fixed 1080×5000 size so that its rows are created and
     * bound; without a layout pass, findViewHolderForAdapterPosition returns null. The tall height
     * keeps every test row on screen.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
