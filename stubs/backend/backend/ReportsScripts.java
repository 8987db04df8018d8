/*
 * Part of the backend stand-in: the reports (report_data.php, supervisor_report_data.php) and their
 * PDF (pdf_reports.php, made with PDFBox). Every report is computed from the stored data of one
 * batch: the app sends the batch id as teacher_id. Rows read (as the students and teams scripts
 * keep them):
 *   students {id, name, batch_id, student_id, contact, admission_date}
 *   attendance {batch_id, student_id, date dd-MM-yyyy, status on_time|late|absent}
 *   fees {batch_id, student_id, fee_type Admission|Tuition, months "1,3", year, amount, date}
 *   sales {batch_id, student_id, product_name, quantity, amount, date}, one row per product
 *   teams {id, name, tid (batch)}, team_grades {team_id, grade_point, date},
 *   student_grades {student_id, grade_point, date}
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ReportsScripts {

    private static final String[] TITLES = {"", "Students", "Sale", "Fee Credit", "Fee Defaulter", "Attendance",
            "Single Student Attendance", "Team Grade", "Student Grade"};

    static void register(Backend b) {
        b.script("report_data.php", r -> report(b, r));
        b.script("supervisor_report_data.php", r -> report(b, r));
        b.script("pdf_reports.php", r -> {
            JsonObject reply = report(b, r);
            if (!reply.get("status").getAsString().equals("1")) return reply;
            return pdf(r, reply.getAsJsonArray("data"));
        });
    }

    /** {status, message, type, data} for the five fields the app sends, or a refusal. */
    private static JsonObject report(Backend b, Request r) {
        String type = r.get("type");
        if (!Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8").contains(type)) {
            return Backend.reply("0", "Unknown report type");
        }
        String batch = r.get("teacher_id");
        if (b.find("batches", "id", batch) == null) return Backend.reply("0", "Batch not found");
        boolean dated = !type.equals("1") && !type.equals("4");
        Date from = null, to = null;
        if (dated) {
            from = date(r.get("from_date"));
            to = date(r.get("to_date"));
            if (from == null || to == null) return Backend.reply("0", "Select the from and to dates");
            if (from.after(to)) return Backend.reply("0", "The from date is after the to date");
        }
        List<JsonObject> students = b.rows("students", "batch_id", batch);
        JsonArray data = new JsonArray();
        switch (type) {
            case "1":
                for (JsonObject student : students) {
                    JsonObject row = person(student);
                    row.addProperty("contact", text(student, "contact"));
                    row.addProperty("admission_date", text(student, "admission_date"));
                    data.add(row);
                }
                break;
            case "2":
                for (JsonObject sale : dated(b, "sales", batch, from, to)) {
                    JsonObject student = b.find("students", "id", text(sale, "student_id"));
                    if (student == null) continue;
                    JsonObject row = person(student);
                    row.addProperty("product", text(sale, "product_name"));
                    row.addProperty("quantity", text(sale, "quantity"));
                    row.addProperty("amount", text(sale, "amount"));
                    row.addProperty("date", text(sale, "date"));
                    data.add(row);
                }
                break;
            case "3":
                for (JsonObject fee : dated(b, "fees", batch, from, to)) {
                    JsonObject student = b.find("students", "id", text(fee, "student_id"));
                    if (student == null) continue;
                    JsonObject row = person(student);
                    row.addProperty("fee_type", text(fee, "fee_type"));
                    row.addProperty("months", monthNames(text(fee, "months")));
                    row.addProperty("amount", text(fee, "amount"));
                    row.addProperty("date", text(fee, "date"));
                    data.add(row);
                }
                break;
            case "4":
                for (JsonObject student : students) {
                    String pending = pendingMonths(b, student);
                    if (pending.isEmpty()) continue;
                    JsonObject row = person(student);
                    row.addProperty("months", pending);
                    data.add(row);
                }
                break;
            case "5":
            case "6":
                List<JsonObject> days = dated(b, "attendance", batch, from, to);
                for (JsonObject student : students) {
                    String id = text(student, "id");
                    if (type.equals("6") && !id.equals(r.get("student_id"))) continue;
                    JsonObject row = person(student);
                    JsonArray attendance = new JsonArray();
                    int onTime = 0, late = 0, absent = 0;
                    for (JsonObject day : days) {
                        if (!text(day, "student_id").equals(id)) continue;
                        String status = text(day, "status");
                        if (status.equals("on_time")) onTime++;
                        else if (status.equals("late")) late++;
                        else absent++;
                        JsonObject entry = new JsonObject();
                        entry.addProperty("date", text(day, "date"));
                        entry.addProperty("status", status);
                        attendance.add(entry);
                    }
                    if (type.equals("5")) {
                        row.addProperty("ontime", String.valueOf(onTime));
                        row.addProperty("late", String.valueOf(late));
                        row.addProperty("absent", String.valueOf(absent));
                    }
                    row.add("attendance", attendance);
                    data.add(row);
                }
                if (type.equals("6") && data.size() == 0) return Backend.reply("0", "Student not found in this batch");
                break;
            case "7":
                for (JsonObject team : b.rows("teams", "tid", batch)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", text(team, "name"));
                    row.addProperty("grade_point", String.valueOf(points(b, "team_grades", "team_id", text(team, "id"), from, to)));
                    data.add(row);
                }
                break;
            default:
                for (JsonObject student : students) {
                    JsonObject row = person(student);
                    row.addProperty("grade_point", String.valueOf(points(b, "student_grades", "student_id", text(student, "id"), from, to)));
                    data.add(row);
                }
        }
        JsonObject reply = Backend.reply("1", data.size() == 0 ? "No records found" : "Report");
        reply.addProperty("type", type);
        reply.add("data", data);
        return reply;
    }

    /** A PDF with the report's title, the fields sent and one line per row (and per day). */
    private static byte[] pdf(Request r, JsonArray data) throws Exception {
        List<String> lines = new ArrayList<>();
        lines.add("Report: " + TITLES[Integer.parseInt(r.get("type"))]);
        if (!r.get("from_date").isEmpty()) lines.add("From " + r.get("from_date") + " to " + r.get("to_date"));
        lines.add("");
        for (JsonElement element : data) {
            JsonObject row = element.getAsJsonObject();
            StringBuilder line = new StringBuilder();
            for (String key : row.keySet()) {
                if (row.get(key).isJsonArray()) continue;
                if (line.length() > 0) line.append("  |  ");
                line.append(key).append(": ").append(row.get(key).getAsString());
            }
            lines.add(line.toString());
            if (row.has("attendance")) {
                for (JsonElement day : row.getAsJsonArray("attendance")) {
                    JsonObject entry = day.getAsJsonObject();
                    lines.add("    " + entry.get("date").getAsString() + "  " + entry.get("status").getAsString());
                }
            }
        }
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            int perPage = 48;
            for (int start = 0; start < lines.size(); start += perPage) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(font, 10);
                    content.setLeading(14);
                    content.newLineAtOffset(40, 750);
                    for (String line : lines.subList(start, Math.min(lines.size(), start + perPage))) {
                        content.showText(line);
                        content.newLine();
                    }
                    content.endText();
                }
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    private static JsonObject person(JsonObject student) {
        JsonObject row = new JsonObject();
        row.addProperty("name", text(student, "name"));
        row.addProperty("student_id", student.has("student_id") ? text(student, "student_id") : text(student, "id"));
        return row;
    }

    /** Rows of a table kept for the batch, dated within from..to, oldest first. */
    private static List<JsonObject> dated(Backend b, String table, String batch, Date from, Date to) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : b.rows(table, "batch_id", batch)) {
            Date date = date(text(row, "date"));
            if (date != null && !date.before(from) && !date.after(to)) found.add(row);
        }
        found.sort(Comparator.comparing(row -> date(text(row, "date"))));
        return found;
    }

    private static int points(Backend b, String table, String key, String id, Date from, Date to) {
        int sum = 0;
        for (JsonObject grade : b.rows(table, key, id)) {
            Date date = date(text(grade, "date"));
            if (date != null && !date.before(from) && !date.after(to)) sum += Integer.parseInt(text(grade, "grade_point"));
        }
        return sum;
    }

    /**
     * The months of this year, up to this month and from the admission month when admitted this
     * year, with no tuition fee paid for them; "" when all are paid.
     */
    private static String pendingMonths(Backend b, JsonObject student) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int first = 1;
        Date admitted = date(text(student, "admission_date"));
        if (admitted != null) {
            Calendar admission = Calendar.getInstance();
            admission.setTime(admitted);
            if (admission.get(Calendar.YEAR) > year) return "";
            if (admission.get(Calendar.YEAR) == year) first = admission.get(Calendar.MONTH) + 1;
        }
        List<String> paid = new ArrayList<>();
        for (JsonObject fee : b.rows("fees", "student_id", text(student, "id"))) {
            if (text(fee, "fee_type").equals("Tuition") && text(fee, "year").equals(String.valueOf(year))) {
                paid.addAll(Arrays.asList(text(fee, "months").split(",")));
            }
        }
        List<String> pending = new ArrayList<>();
        for (int month = first; month <= now.get(Calendar.MONTH) + 1; month++) {
            if (!paid.contains(String.valueOf(month))) pending.add(String.valueOf(month));
        }
        return monthNames(String.join(",", pending));
    }

    /** "1,3" becomes "Jan, Mar". */
    private static String monthNames(String months) {
        String[] names = new DateFormatSymbols(Locale.ENGLISH).getShortMonths();
        List<String> named = new ArrayList<>();
        for (String month : months.split(",")) {
            if (!month.trim().isEmpty()) named.add(names[Integer.parseInt(month.trim()) - 1]);
        }
        return String.join(", ", named);
    }

    /** A dd-MM-yyyy date, or null for "" or any other text. */
    private static Date date(String text) {
        if (text == null || text.isEmpty()) return null;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }
}
