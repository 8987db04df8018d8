/*
 * Drives the app's screens the way a user does (sign in as teacher or supervisor, tap a home tile,
 * follow the screen that starts) and then checks two things: what the screen shows in toasts,
 * alerts and list rows, and what the backend recorded in its tables or in its log of calls. The
 * base class resets the seed data before each test. Some tests replace or add backend data before
 * a screen loads, to reach empty or extra cases. Answers arrive through the main looper a little
 * later, so tests wait with waitFor after each action instead of asserting at once. Private
 * helpers at the end lay out lists to reach row views, pick the latest showing dialog that holds a
 * view, and deliver a push whose sound the player can prepare.
 */
package com.prilatia.ut.tarbiyah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.firebase.iid.FirebaseInstanceId;
import com.prilatia.ut.tarbiyah.Services.MyFirebaseInstanceIDService;
import com.prilatia.ut.tarbiyah.Services.MyFirebaseMessagingService;
import com.prilatia.ut.tarbiyah.adapter.CreateNotificationListAdapter;
import com.prilatia.ut.tarbiyah.ui.ViewNotificationBySupervisorTeacherActivity;
import com.prilatia.ut.tarbiyah.ui.holiday.CreateHolidayActivity;
import com.prilatia.ut.tarbiyah.ui.holiday.MarkHolidaysActivity;
import com.prilatia.ut.tarbiyah.ui.notification.SendNotificationActivity;
import com.prilatia.ut.tarbiyah.ui.notification.SendSmsActivity;
import com.prilatia.ut.tarbiyah.ui.requirement.RaiseRequirementActivity;
import com.prilatia.ut.tarbiyah.ui.supervisor.requirement.SPRaiseRequirementActivity;
import com.prilatia.ut.tarbiyah.utils.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.function.Supplier;

/** Notices, requirements, holidays, the week off and fees, received notifications and pushes. */
public class NoticesTest extends AppTestCase {

    // ---- SMS notice ----

    @Test
    public void teacherSendsAnSmsNoticeToTheTickedStudents() {
        GridMainActivity home = signInTeacher();
        // Tile position 3 is bound and tapped through the grid's own adapter, and next() then
        // asserts that the student picker was the screen it started.
        clickTile(home, 3);
        SendNotificationActivity pick = next(home, SendNotificationActivity.class);
        RecyclerView students = pick.findViewById(R.id.rvSelectStudent);
        // The adapter is set only once the student list for the chosen batch arrives. The seed
        // data gives that batch two students.
        waitFor(() -> students.getAdapter() != null);
        assertEquals(2, students.getAdapter().getItemCount());

        // The search view is the action view of the toolbar's search item. Passing false only
        // filters the list and does not submit it.
        SearchView search = (SearchView) menuItem(pick, R.id.action_search).getActionView();
        search.setQuery("fatima", false);
        // Filter results are published back on the main thread after filtering, so the count is
        // polled until the one match shows.
        waitFor(() -> students.getAdapter().getItemCount() == 1);
        // The tick is made while the list is filtered to one row. The ids checked below show it
        // stays with that student after the filter is cleared.
        row(students, 0).findViewById(R.id.cbSelect).performClick();
        search.setQuery("", false);
        waitFor(() -> students.getAdapter().getItemCount() == 2);
        pick.onOptionsItemSelected(menuItem(pick, R.id.action_done));
        SendSmsActivity sms = next(pick, SendSmsActivity.class);
        // Only student 2 was ticked, so the picker passes "2". Several ids are joined with commas,
        // as the select-all test shows with "1,2".
        assertEquals("2", sms.getIntent().getStringExtra("STUDENT_IDS"));

        RecyclerView templates = sms.findViewById(R.id.rvCreateMsg);
        waitFor(() -> templates.getAdapter() != null);
        assertEquals(2, templates.getAdapter().getItemCount());
        View template = row(templates, 0);
        // Ticking a template makes its text field editable, which the next assertion checks.
        template.findViewById(R.id.cbSelect).performClick();
        EditText text = template.findViewById(R.id.etMsg);
        assertTrue(text.isFocusable());
        text.setText("Classes are closed on Monday.");
        // The counter is the chars_left text followed by 99999999 minus the text length. "Classes
        // are closed on Monday." has 29 characters, so it reads 99999970.
        assertEquals(sms.getString(R.string.chars_left) + (99999999 - 29),
                ((TextView) template.findViewById(R.id.tvCount)).getText().toString());
        sms.findViewById(R.id.btnSend).performClick();
        // The screen finishes only after the send is answered, so finishing marks the request as
        // done.
        waitFor(sms::isFinishing);

        // find returns the row of the sms table whose ids field is "2". teacher_id is the
        // signed-in teacher's id, "1".
        JsonObject sent = backend.find("sms", "ids", "2");
        assertEquals("Classes are closed on Monday.", sent.get("message").getAsString());
        assertEquals("1", sent.get("teacher_id").getAsString());
        assertEquals("Message sent to 1 students", lastToast());
    }

    @Test
    public void selectAllTicksEveryStudentAndNoneTickedIsRefused() {
        GridMainActivity home = signInTeacher();
        clickTile(home, 3);
        SendNotificationActivity pick = next(home, SendNotificationActivity.class);
        RecyclerView students = pick.findViewById(R.id.rvSelectStudent);
        waitFor(() -> students.getAdapter() != null);

        // Done with nothing ticked must toast and start no screen.
        pick.onOptionsItemSelected(menuItem(pick, R.id.action_done));
        assertEquals(pick.getString(R.string.no_student_selected), lastToast());
        // getNextStartedActivity also removes the intent it returns, so the check after select-all
        // sees only the intent started after it.
        assertEquals(null, shadowOf(pick).getNextStartedActivity());

        MenuItem all = menuItem(pick, R.id.actionSelectAll);
        // Select-all ticks every row, and row 1 is checked to prove it reached beyond the first
        // row.
        pick.onOptionsItemSelected(all);
        assertTrue(((CheckBox) row(students, 1).findViewById(R.id.cbSelect)).isChecked());
        pick.onOptionsItemSelected(menuItem(pick, R.id.action_done));
        assertEquals("1,2", shadowOf(pick).getNextStartedActivity().getStringExtra("STUDENT_IDS"));

        // A second select-all clears every tick, so done is refused again.
        pick.onOptionsItemSelected(all);
        pick.onOptionsItemSelected(menuItem(pick, R.id.action_done));
        assertEquals(pick.getString(R.string.no_student_selected), lastToast());
    }

    @Test
    public void reboundOrFilteredTemplateRowsKeepTheirTextAndASingleSelection() {
        signInTeacher();
        // Starts the composer directly with the extra the picker would pass, skipping the picker
        // screen.
        SendSmsActivity sms = launch(new Intent(RuntimeEnvironment.getApplication(), SendSmsActivity.class)
                .putExtra("STUDENT_IDS", "2"), SendSmsActivity.class);
        RecyclerView templates = sms.findViewById(R.id.rvCreateMsg);
        waitFor(() -> templates.getAdapter() != null);
        CreateNotificationListAdapter adapter = (CreateNotificationListAdapter) templates.getAdapter();

        // a holder shows the greyed first row, then is recycled for the ticked second row
        CreateNotificationListAdapter.SingleItemRowHolder holder = adapter.createViewHolder(templates, 0);
        // Binding the holder to row 0 first and then rebinding it to the ticked row 1 checks that
        // the holder takes the new row's state rather than keeping the greyed state.
        adapter.bindViewHolder(holder, 0);
        row(templates, 1).findViewById(R.id.cbSelect).performClick();
        adapter.bindViewHolder(holder, 1);
        assertTrue(holder.itemView.findViewById(R.id.etMsg).isFocusable());
        // After the holder is reused for another row, row 0's message text is unchanged.
        assertEquals("Classes are closed tomorrow.", adapter.shownMessageList().get(0).getText());

        // with a filter only the first row shows; ticking it moves the selection there
        adapter.getFilter().filter("closed");
        waitFor(() -> adapter.getItemCount() == 1);
        // Only one row shows while filtered, so position 0 is the first template.
        row(templates, 0).findViewById(R.id.cbSelect).performClick();
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getItemCount() == 2);
        // Ticking the filtered row cleared the earlier tick on row 1: one template stays selected.
        assertFalse(adapter.shownMessageList().get(1).isSelected());
        sms.findViewById(R.id.btnSend).performClick();
        waitFor(sms::isFinishing);
        // The message sent is the text of the template ticked last.
        assertEquals("Classes are closed tomorrow.", backend.find("sms", "ids", "2").get("message").getAsString());
    }

    @Test
    public void sendingWithNoTemplatesShowsTheServerAnswer() {
        signInTeacher();
        // The template list is set to an empty array before the screen loads it, so the server
        // answers with its no-templates message.
        backend.data.add("sms_templates", new JsonArray());
        SendSmsActivity sms = launch(new Intent(RuntimeEnvironment.getApplication(), SendSmsActivity.class)
                .putExtra("STUDENT_IDS", "2"), SendSmsActivity.class);
        waitFor(() -> "No message templates".equals(lastToast()));
        sms.findViewById(R.id.btnSend).performClick();
        // Sending without a chosen template is refused with a toast. The screen stays open and the
        // sms table stays empty.
        waitFor(() -> "Please select a message".equals(lastToast()));
        assertFalse(sms.isFinishing());
        assertEquals(0, backend.table("sms").size());
    }

    // ---- requirements ----

    @Test
    public void teacherRaisesARequirement() {
        GridMainActivity home = signInTeacher();
        // Tile 5 on the teacher grid opens the requirement form.
        clickTile(home, 5);
        RaiseRequirementActivity raise = next(home, RaiseRequirementActivity.class);
        RecyclerView products = raise.findViewById(R.id.rvRequirement);
        waitFor(() -> products.getAdapter() != null);
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("Quran", ((TextView) row(products, 0).findViewById(R.id.tvProductName)).getText().toString());
        ((EditText) row(products, 0).findViewById(R.id.etQuantity)).setText("5");

        type(raise, R.id.etQimarQuantity, "2");
        type(raise, R.id.etQimarAge, "7");
        // Add-more on the qimar fields shows the second quantity view and clears the age field for
        // the next entry.
        raise.findViewById(R.id.imgQimarAddMore).performClick();
        assertEquals(View.VISIBLE, raise.findViewById(R.id.llQuantityView2).getVisibility());
        assertEquals("", ((EditText) raise.findViewById(R.id.etQimarAge)).getText().toString());

        type(raise, R.id.etThobQuantity, "1");
        type(raise, R.id.etThobHeight, "150");
        type(raise, R.id.etThobChest, "40");
        raise.findViewById(R.id.imgThobAddMore).performClick();
        // Without a shoulder size, add-more is refused with a toast and no thob row is added until
        // the size is typed.
        assertEquals(raise.getString(R.string.shoulder_size_required_qimar), lastToast());
        type(raise, R.id.etThobShoulder, "45");
        raise.findViewById(R.id.imgThobAddMore).performClick();
        // One thob row is now listed.
        assertEquals(1, ((RecyclerView) raise.findViewById(R.id.rvThobQuantity)).getAdapter().getItemCount());

        type(raise, R.id.etProductName, "Chalk");
        type(raise, R.id.etQuantity, "3");
        raise.onOptionsItemSelected(menuItem(raise, R.id.action_done));
        waitFor(raise::isFinishing);

        // The teacher's request is found by user_type in the requirements table.
        JsonObject sent = backend.find("requirements", "user_type", "teacher");
        assertEquals("1", sent.get("user_id").getAsString());
        // products is stored as a JSON array of "id:quantity" strings.
        assertEquals("[\"1:5\"]", sent.get("products").toString());
        assertEquals("2:7", sent.get("qimar_quantity").getAsString());
        // Each qimar entry is sent as quantity:age, here "2:7". Each thob entry is
        // quantity:height:chest:shoulder in the order typed, here "1:150:40:45".
        assertEquals("1:150:40:45", sent.get("thob_quantity").getAsString());
        assertEquals("Chalk", sent.get("other_name").getAsString());
        assertEquals("3", sent.get("other_value").getAsString());
        assertEquals("Requirement sent", lastToast());
    }

    @Test
    public void supervisorRaisesARequirementFoundBySearch() {
        GridSuperVisorActivity home = signInSupervisor();
        // Tile 2 on the supervisor grid opens the supervisor's requirement form.
        clickTile(home, 2);
        SPRaiseRequirementActivity raise = next(home, SPRaiseRequirementActivity.class);
        RecyclerView products = raise.findViewById(R.id.rvRequirement);
        waitFor(() -> products.getAdapter() != null);

        ((SearchView) menuItem(raise, R.id.action_search).getActionView()).setQuery("qai", false);
        waitFor(() -> products.getAdapter().getItemCount() == 1);
        assertEquals("Qaida", ((TextView) row(products, 0).findViewById(R.id.tvProductName)).getText().toString());
        ((EditText) row(products, 0).findViewById(R.id.etQuantity)).setText("4");
        raise.onOptionsItemSelected(menuItem(raise, R.id.action_done));
        waitFor(raise::isFinishing);

        JsonObject sent = backend.find("requirements", "user_type", "supervisor");
        assertEquals("1", sent.get("user_id").getAsString());
        // The filtered row at position 0 sends product id 2, so ids come from the product and not
        // from the shown position.
        assertEquals("[\"2:4\"]", sent.get("products").toString());
        // With no qimar row added, the field is sent as an empty string.
        assertEquals("", sent.get("qimar_quantity").getAsString());
    }

    @Test
    public void requirementRowsCheckTheirFieldsAndAnEmptyRequirementIsRefused() {
        GridMainActivity home = signInTeacher();
        clickTile(home, 5);
        RaiseRequirementActivity raise = next(home, RaiseRequirementActivity.class);
        waitFor(() -> ((RecyclerView) raise.findViewById(R.id.rvRequirement)).getAdapter() != null);

        // Validation runs in order: with no quantity the qimar add is refused first, and then,
        // once a quantity is typed, the missing age is reported.
        raise.findViewById(R.id.imgQimarAddMore).performClick();
        assertEquals(raise.getString(R.string.add_qimar_quantity), lastToast());
        type(raise, R.id.etQimarQuantity, "2");
        raise.findViewById(R.id.imgQimarAddMore).performClick();
        assertEquals(raise.getString(R.string.age_required_for_qimar), lastToast());
        // A thob quantity of "0" is refused like an empty one.
        type(raise, R.id.etThobQuantity, "0");
        raise.findViewById(R.id.imgThobAddMore).performClick();
        assertEquals(raise.getString(R.string.thob_required), lastToast());
        type(raise, R.id.etThobQuantity, "1");
        raise.findViewById(R.id.imgThobAddMore).performClick();
        assertEquals(raise.getString(R.string.height_required_for_qimar), lastToast());
        // No row was added, so the qimar quantity list view stays hidden.
        assertEquals(View.GONE, raise.findViewById(R.id.llQuantityView).getVisibility());

        // a free-text product without its quantity does not count
        type(raise, R.id.etProductName, "Chalk");
        raise.onOptionsItemSelected(menuItem(raise, R.id.action_done));
        // With no product quantity and no usable free-text pair, done is refused and nothing
        // reaches the requirements table.
        assertEquals(raise.getString(R.string.product_count_required), lastToast());
        assertFalse(raise.isFinishing());
        assertEquals(0, backend.table("requirements").size());
    }

    @Test
    public void aQuantityOnlyOnALaterProductIsSentWithoutALeadingComma() {
        GridMainActivity home = signInTeacher();
        clickTile(home, 5);
        RaiseRequirementActivity raise = next(home, RaiseRequirementActivity.class);
        RecyclerView products = raise.findViewById(R.id.rvRequirement);
        waitFor(() -> products.getAdapter() != null);
        ((EditText) row(products, 1).findViewById(R.id.etQuantity)).setText("4");
        raise.onOptionsItemSelected(menuItem(raise, R.id.action_done));
        waitFor(raise::isFinishing);
        // backend.calls logs every request by script name. The raw products parameter sent to
        // send_requirement.php is "2:4", with no separator left over from the empty row 0.
        assertEquals("2:4", backend.calls.stream().filter(call -> call.script.equals("send_requirement.php"))
                .findFirst().get().get("products"));
    }

    @Test
    public void withoutProductsTheTeacherStillSearchesAndSendsAThobRow() {
        // The product list is emptied before sign-in, so the form gets the server's "No products"
        // answer.
        backend.data.add("requirement_products", new JsonArray());
        GridMainActivity home = signInTeacher();
        clickTile(home, 5);
        RaiseRequirementActivity raise = next(home, RaiseRequirementActivity.class);
        waitFor(() -> "No products".equals(lastToast()));
        ((SearchView) menuItem(raise, R.id.action_search).getActionView()).setQuery("qu", false);
        type(raise, R.id.etThobQuantity, "1");
        type(raise, R.id.etThobHeight, "150");
        type(raise, R.id.etThobChest, "40");
        type(raise, R.id.etThobShoulder, "45");
        raise.findViewById(R.id.imgThobAddMore).performClick();
        raise.onOptionsItemSelected(menuItem(raise, R.id.action_done));
        waitFor(raise::isFinishing);
        assertEquals("1:150:40:45", backend.find("requirements", "user_type", "teacher").get("thob_quantity").getAsString());
    }

    @Test
    public void withoutProductsTheSupervisorStillSearchesAndSendsAQimarRow() {
        // The same empty-products case on the supervisor's form, this time sending a qimar row.
        backend.data.add("requirement_products", new JsonArray());
        GridSuperVisorActivity home = signInSupervisor();
        clickTile(home, 2);
        SPRaiseRequirementActivity raise = next(home, SPRaiseRequirementActivity.class);
        waitFor(() -> "No products".equals(lastToast()));
        ((SearchView) menuItem(raise, R.id.action_search).getActionView()).setQuery("qu", false);
        type(raise, R.id.etQimarQuantity, "2");
        type(raise, R.id.etQimarAge, "7");
        raise.findViewById(R.id.imgQimarAddMore).performClick();
        raise.onOptionsItemSelected(menuItem(raise, R.id.action_done));
        waitFor(raise::isFinishing);
        assertEquals("2:7", backend.find("requirements", "user_type", "supervisor").get("qimar_quantity").getAsString());
    }

    // ---- holidays ----

    @Test
    public void supervisorAddsAHolidayThatTheListShowsOnReturn() {
        GridSuperVisorActivity home = signInSupervisor();
        // Tile 4 on the supervisor grid opens the holiday list.
        clickTile(home, 4);
        MarkHolidaysActivity list = next(home, MarkHolidaysActivity.class);
        RecyclerView holidays = list.findViewById(R.id.rvHoliday);
        waitFor(() -> holidays.getAdapter() != null);
        assertEquals(1, holidays.getAdapter().getItemCount());
        // One holiday is seeded, and dates show as dd-MM-yyyy after the from_date_colon label.
        assertEquals(list.getString(R.string.from_date_colon) + "10-04-2026",
                ((TextView) row(holidays, 0).findViewById(R.id.tvDateFrom)).getText().toString());

        list.onOptionsItemSelected(menuItem(list, R.id.menu_add));
        CreateHolidayActivity create = next(list, CreateHolidayActivity.class);
        type(create, R.id.etHolidayTitle, "Founders day");
        // DatePicker months count from 0, so month 4 is May, and day 1 is shown as 01-05-2026.
        pickDate(create, R.id.etFromDate, 2026, 4, 1);
        pickDate(create, R.id.etToDate, 2026, 4, 2);
        assertEquals("01-05-2026", ((EditText) create.findViewById(R.id.etFromDate)).getText().toString());
        create.findViewById(R.id.btnSubmit).performClick();
        waitFor(create::isFinishing);
        assertEquals("Holiday added", lastToast());

        // Pausing and resuming the list reloads it from the backend, so the holiday added on the
        // other screen appears as a second row.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor(() -> holidays.getAdapter().getItemCount() == 2);
        View added = row(holidays, 1);
        assertEquals("Founders day", ((TextView) added.findViewById(R.id.tvDetails)).getText().toString());
        // The new holiday's end date, month 4 again, shows as 02-05-2026 after the to_date_colon
        // label.
        assertEquals(list.getString(R.string.to_date_colon) + "02-05-2026",
                ((TextView) added.findViewById(R.id.tvDateTo)).getText().toString());
    }

    @Test
    public void holidayFormNeedsTitleAndBothDates() {
        signInSupervisor();
        // The form is launched directly after sign-in, without going through the list.
        CreateHolidayActivity create = launch(CreateHolidayActivity.class);
        View submit = create.findViewById(R.id.btnSubmit);
        // Validation runs in order: the title first, then the start date, then the end date, one
        // toast per submit.
        submit.performClick();
        assertEquals(create.getString(R.string.enter_holiday_title), lastToast());
        type(create, R.id.etHolidayTitle, "Founders day");
        submit.performClick();
        assertEquals(create.getString(R.string.select_holiday_start_date), lastToast());
        pickDate(create, R.id.etFromDate, 2026, 4, 1);
        submit.performClick();
        assertEquals(create.getString(R.string.select_holiday_end_date), lastToast());
        // Only the seeded holiday remains, so no refused submit was stored.
        assertEquals(1, backend.table("holidays").size());
    }

    // ---- weekly day off and default fees ----

    @Test
    public void supervisorSetsTheWeeklyDayOffAndTheDefaultFees() {
        GridSuperVisorActivity home = signInSupervisor();
        clickTile(home, 5);
        // Tile 5 opens a day-picking dialog. It is found by its Friday button because a progress
        // dialog may have been shown after it.
        Dialog days = dialogWith(R.id.btnFriday);
        days.findViewById(R.id.btnSubmit).performClick();
        assertEquals(home.getString(R.string.pls_select_day), lastToast());
        days.findViewById(R.id.btnFriday).performClick();
        days.findViewById(R.id.btnSubmit).performClick();
        // The result comes as an alert after the answer arrives, and the supervisor row's wholiday
        // field is then "Friday".
        waitFor(() -> alertText() != null);
        assertEquals("Weekly holiday set to Friday", alertText());
        assertEquals("Friday", backend.find("supervisors", "id", "1").get("wholiday").getAsString());
        // The alert is dismissed before tile 6, so the next dialog lookup does not find it.
        clickOk();

        clickTile(home, 6);
        Dialog fees = dialogWith(R.id.editTextAdminFees);
        type(fees, R.id.editTextAdminFees, "500");
        fees.findViewById(R.id.buttonSubmit).performClick();
        // With only the admission fee typed, the monthly fee error is shown first.
        assertEquals(home.getString(R.string.monthlyFeeError), lastToast());
        type(fees, R.id.editTextMonthlyFees, "150");
        fees.findViewById(R.id.buttonSubmit).performClick();
        // Both fees are then saved on supervisor 1 as the typed strings.
        waitFor(() -> "Fees updated".equals(alertText()));
        JsonObject supervisor = backend.find("supervisors", "id", "1");
        assertEquals("500", supervisor.get("admission_fee").getAsString());
        assertEquals("150", supervisor.get("monthly_fee").getAsString());
    }

    @Test
    public void feesDialogNeedsBothFees() {
        GridSuperVisorActivity home = signInSupervisor();
        clickTile(home, 6);
        Dialog fees = dialogWith(R.id.editTextAdminFees);
        fees.findViewById(R.id.buttonSubmit).performClick();
        // With both fields empty, the all-fields error is shown. With only the monthly fee typed,
        // the admission error follows.
        assertEquals(home.getString(R.string.allFieldError), lastToast());
        type(fees, R.id.editTextMonthlyFees, "150");
        fees.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(home.getString(R.string.admitionError), lastToast());
        assertTrue(fees.isShowing());
        // The dialog stays open, and the supervisor row never gains a monthly_fee field.
        assertFalse(backend.find("supervisors", "id", "1").has("monthly_fee"));
    }

    // ---- received notifications ----

    @Test
    public void teacherReadsReceivedNotifications() {
        GridMainActivity home = signInTeacher();
        // The stored count is set to 2, and opening the list below resets it to 0.
        AppPreference.setIntegerPreference(home, "notificationCount", 2);
        clickTile(home, 9);
        ViewNotificationBySupervisorTeacherActivity list = next(home, ViewNotificationBySupervisorTeacherActivity.class);
        RecyclerView messages = list.findViewById(R.id.rvNotification);
        waitFor(() -> messages.getAdapter() != null);
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals(0, AppPreference.getIntegerPreference(list, "notificationCount"));
        // Read rows use the border drawable and unread rows use unread_notification_border. Row 1
        // is the unread one.
        assertEquals(R.drawable.border, background(row(messages, 0)));
        View unread = row(messages, 1);
        assertEquals(R.drawable.unread_notification_border, background(unread));
        // Dates show as dd-MM-yyyy followed by a 12-hour time with AM or PM.
        assertEquals("02-03-2026 09:00 AM",
                ((TextView) unread.findViewById(R.id.tvNotificationDateNTime)).getText().toString());

        // Tapping an unread row shows its full message in an alert. After OK the row is redrawn as
        // read.
        unread.findViewById(R.id.llInnerMain).performClick();
        assertEquals("Send the attendance reports", alertText());
        clickOk();
        assertEquals(R.drawable.border, background(row(messages, 1)));
    }

    @Test
    public void supervisorSeesOnlyOwnNotificationsAndAnEmptyListGoesBack() {
        GridSuperVisorActivity home = signInSupervisor();
        // Tile 7 on the supervisor grid opens the same list screen, showing only the supervisor's
        // own message.
        clickTile(home, 7);
        ViewNotificationBySupervisorTeacherActivity list = next(home, ViewNotificationBySupervisorTeacherActivity.class);
        RecyclerView messages = list.findViewById(R.id.rvNotification);
        waitFor(() -> messages.getAdapter() != null);
        assertEquals(1, messages.getAdapter().getItemCount());
        assertEquals("New books have arrived",
                ((TextView) row(messages, 0).findViewById(R.id.tvNotificationMsg)).getText().toString());

        // Removing the table entry at index 2 leaves the supervisor with no messages, so reopening
        // shows an alert instead of a list.
        backend.table("messages").remove(2);
        clickTile(home, 7);
        ViewNotificationBySupervisorTeacherActivity empty = next(home, ViewNotificationBySupervisorTeacherActivity.class);
        waitFor(() -> alertText() != null);
        assertEquals("No notifications yet", alertText());
        clickOk();
        // OK on the empty-list alert finishes the screen.
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aNotificationAtNoonShowsAnAfternoonTime() {
        GridMainActivity home = signInTeacher();
        // A message at 12:30 is added to check that noon shows as 12:30 PM on the 12-hour clock.
        JsonObject noon = new JsonObject();
        noon.addProperty("id", "4");
        noon.addProperty("user_id", "1");
        noon.addProperty("user_type", "teacher");
        noon.addProperty("message", "Lunch is served");
        noon.addProperty("date", "2026-03-04 12:30:00");
        noon.addProperty("read_status", "1");
        backend.table("messages").add(noon);
        clickTile(home, 9);
        ViewNotificationBySupervisorTeacherActivity list = next(home, ViewNotificationBySupervisorTeacherActivity.class);
        RecyclerView messages = list.findViewById(R.id.rvNotification);
        waitFor(() -> messages.getAdapter() != null);
        // The new message is appended after the teacher's two seeded messages, so it is row 2.
        assertEquals("04-03-2026 12:30 PM",
                ((TextView) row(messages, 2).findViewById(R.id.tvNotificationDateNTime)).getText().toString());
    }

    // ---- a push arrives; a token refresh ----

    @Test
    public void aPushRingsTheOpenHomeScreenAndPostsANotification() {
        GridMainActivity home = signInTeacher();
        Context app = RuntimeEnvironment.getApplication();
        // Registers the raw sound's URI with the shadow player so it can be prepared: 500 ms long,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.new_job)),
                new ShadowMediaPlayer.MediaInfo(500, 0));

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "school").putExtra("body", "Meeting at five");
        // The service is created and handed the push intent through startCommand, as the system
        // would deliver it.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        idle();

        // The push raises the stored count to 1 and starts the open home screen's player.
        assertEquals(1, AppPreference.getIntegerPreference(app, "notificationCount"));
        ShadowMediaPlayer player = Shadow.extract(home.getMMediaPlayer());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The push is posted as notification id 0 with the body as its text, and the home screen
        // shows the new_notification alert.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Meeting at five", shadowOf(posted).getContentText().toString());
        assertEquals(home.getString(R.string.new_notification), alertText());

        clickOk();
        ViewNotificationBySupervisorTeacherActivity list = next(home, ViewNotificationBySupervisorTeacherActivity.class);
        // OK on that alert opens the notification list with the signed-in teacher's type and id as
        // extras.
        assertEquals("teacher", list.getIntent().getStringExtra("userType"));
        assertEquals("1", list.getIntent().getStringExtra("id"));
    }

    @Test
    public void eachAlertOfTwoPushesReleasesItsOwnSound() {
        GridMainActivity teacher = signInTeacher();
        // Runs the two-push check first for the teacher's home and then for the supervisor's home.
        ringTwiceThenConfirmBoth(teacher::getMMediaPlayer);
        GridSuperVisorActivity supervisor = signInSupervisor();
        ringTwiceThenConfirmBoth(supervisor::getMMediaPlayer);
    }

    @Test
    public void aPushAfterTheHomeIsClosedRingsNoStaleScreen() {
        signInSupervisor();
        // A second supervisor home is built apart from the one sign-in started, so it can be
        // destroyed under control.
        ActivityController<GridSuperVisorActivity> home = Robolectric.buildActivity(GridSuperVisorActivity.class).setup();
        idle();
        clickTile(home.get(), 3);
        // After the home is destroyed, a push still counts, but it starts no player and shows no
        // alert on the closed screen.
        home.pause().stop().destroy();
        push();
        assertEquals(1, AppPreference.getIntegerPreference(home.get(), "notificationCount"));
        assertNull(home.get().getMMediaPlayer());
        assertNull(alertText());
    }

    @Test
    public void theFirstTokenReachesTheTokenService() {
        // Asking for the first token starts the token service, which is taken from the queue of
        // started services.
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(event);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), event.getComponent().getClassName());
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        // The service logs the refreshed token under the tag MainActivity, and the test checks
        // that the same token appears there.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: " + token)));
    }

    // ---- helpers ----

    /** A push from the school arrives, with the sound it rings known to the host's player. */
    private void push() {
        // Same media registration and push as in the single-push test, so each call rings anew.
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.new_job)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "school").putExtra("body", "Meeting at five");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        idle();
    }

    private void ringTwiceThenConfirmBoth(Supplier<MediaPlayer> player) {
        push();
        // The first player is captured before the second push, so the player of each alert can be
        // checked.
        MediaPlayer first = player.get();
        push();
        clickOk();
        clickOk();
        // Confirming both alerts must leave both players in the END state, that is, released.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(first)).getState());
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player.get())).getState());
    }

    private MenuItem menuItem(Activity activity, int id) {
        // Items are looked up in the toolbar's inflated menu, and the assertion gives a clear
        // failure when an id is absent.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertNotNull("menu item missing", item);
        return item;
    }

    /** The row view at that position, after laying the list out. */
    private View row(RecyclerView list, int position) {
        // The list holds no row views until it is measured and laid out. An exact 1080 by 1920
        // size creates holders for the positions that fit, and other positions give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void pickDate(Activity activity, int field, int year, int month, int day) {
        // Tapping the field opens a DatePickerDialog. updateDate takes a zero-based month, and the
        // positive button hands the date back, with idle running what the tap posted.
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) lastDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The latest shown dialog holding that view (progress dialogs may come after it). */
    private Dialog dialogWith(int id) {
        // Shown dialogs are kept in the order they appeared. The search runs from the end for the
        // latest one still showing that holds the view, and returns null if none does.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    /** The message of the alert on screen, or null while none is showing. */
    private String alertText() {
        Dialog alert = dialogWith(android.R.id.message);
        // Only an androidx AlertDialog counts here. Any other latest dialog with a message view,
        // or no such dialog, gives null.
        return alert instanceof AlertDialog ? ((TextView) alert.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private void clickOk() {
        ((AlertDialog) dialogWith(android.R.id.message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int background(View row) {
        // Gives the drawable resource id the row's background was created from, so tests compare
        // it with R.drawable ids.
        return shadowOf(row.findViewById(R.id.llInnerMain).getBackground()).getCreatedFromResId();
    }
}
