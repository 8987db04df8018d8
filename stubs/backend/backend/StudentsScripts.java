/*
 * Part of the backend stand-in: the students of a batch (list, add, edit with photo, delete),
 * attendance, fees, the sale catalogue and sales. For a teacher the app sends the chosen batch id
 * as TeacherId / teacher_id. Kept for the reports:
 *   attendance {id, batch_id, student_id, date dd-MM-yyyy, status on_time|late|absent}, one row per
 *     student of the batch per submission (students in neither list are absent);
 *   fees {id, batch_id, student_id, fee_type Admission|Tuition, months "1,3", year, amount, receipt, date};
 *   sales {id, batch_id, student_id, product_code, product_name, quantity, price, amount, receipt, date},
 *     one row per product of a sale.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class StudentsScripts {

    /** The keys of a student row that students.php hands out (the app's student Datum). */
    private static final String[] STUDENT_KEYS = {"id", "name", "student_id", "contact", "student_photo",
            "blood_group", "admission_fee_type", "admission_fee_amount", "monthly_fee_type",
            "monthly_fee_amount", "admission_date", "current_grading"};
    private static final List<String> FEE_TYPES = Arrays.asList("Default", "Sponsored", "Custom");

    static void register(Backend b) {
        b.script("students.php", r -> {
            if (b.find("batches", "id", r.get("TeacherId")) == null) return Backend.reply("0", "Batch not found");
            JsonArray students = new JsonArray();
            for (JsonObject row : b.rows("students", "batch_id", r.get("TeacherId"))) {
                JsonObject student = new JsonObject();
                for (String key : STUDENT_KEYS) {
                    student.addProperty(key, row.has(key) ? row.get(key).getAsString() : key.equals("current_grading") ? "0" : "");
                }
                students.add(student);
            }
            return Backend.reply("1", students.size() + " students", students);
        });
        b.script("add_student.php", r -> {
            JsonObject batch = b.find("batches", "id", r.get("TeacherId"));
            if (batch == null) return Backend.reply("0", "Batch not found");
            JsonObject student = new JsonObject();
            String id = b.nextId("students");
            student.addProperty("id", id);
            student.addProperty("student_id", "ST" + String.format(Locale.ENGLISH, "%03d", Integer.parseInt(id)));
            student.addProperty("student_photo", "");
            student.addProperty("current_grading", "0");
            String error = fill(b, batch, student, r);
            if (error != null) return Backend.reply("0", error);
            b.table("students").add(student);
            return Backend.reply("1", "Student added");
        });
        b.script("edit_student.php", r -> {
            JsonObject student = b.find("students", "id", r.get("id"));
            if (student == null || !student.get("batch_id").getAsString().equals(r.get("TeacherId"))) {
                return Backend.reply("0", "Student not found");
            }
            JsonObject changed = student.deepCopy();
            String error = fill(b, b.find("batches", "id", r.get("TeacherId")), changed, r);
            if (error != null) return Backend.reply("0", error);
            for (String key : changed.keySet()) student.add(key, changed.get(key));
            return Backend.reply("1", "Student updated");
        });
        b.script("delete_student.php", r -> {
            JsonObject student = b.find("students", "id", r.get("id"));
            if (student == null || !student.get("batch_id").getAsString().equals(r.get("TeacherId"))) {
                return Backend.reply("0", "Student not found");
            }
            b.table("students").remove(student);
            return Backend.reply("1", "Student deleted");
        });
        b.script("add_attendance.php", r -> {
            String batchId = r.get("teacher_id");
            if (b.find("batches", "id", batchId) == null) return Backend.reply("0", "Batch not found");
            List<String> onTime = ids(r.get("ontime"));
            List<String> lates = ids(r.get("lates"));
            if (onTime.isEmpty() && lates.isEmpty()) return Backend.reply("0", "No attendance given");
            List<JsonObject> students = b.rows("students", "batch_id", batchId);
            List<String> known = new ArrayList<>();
            for (JsonObject student : students) known.add(student.get("id").getAsString());
            List<String> given = new ArrayList<>(onTime);
            given.addAll(lates);
            if (!known.containsAll(given)) return Backend.reply("0", "Unknown student");
            for (String studentId : known) {
                JsonObject row = new JsonObject();
                row.addProperty("id", b.nextId("attendance"));
                row.addProperty("batch_id", batchId);
                row.addProperty("student_id", studentId);
                row.addProperty("date", today());
                row.addProperty("status", onTime.contains(studentId) ? "on_time" : lates.contains(studentId) ? "late" : "absent");
                b.table("attendance").add(row);
            }
            return Backend.reply("1", "Attendance saved");
        });
        b.script("add_fee.php", r -> {
            JsonObject student = b.find("students", "id", r.get("student_id"));
            if (student == null || !student.get("batch_id").getAsString().equals(r.get("teacher_id"))) {
                return Backend.reply("0", "Student not found");
            }
            String type = r.get("fee_type");
            if (!type.equals("Admission") && !type.equals("Tuition")) return Backend.reply("0", "Unknown fee type");
            if (r.get("receipt").isEmpty()) return Backend.reply("0", "Receipt number required");
            if (!r.get("amount").matches("\\d+")) return Backend.reply("0", "Invalid amount");
            if (type.equals("Tuition")) {
                if (!r.get("year").matches("\\d{4}")) return Backend.reply("0", "Year required");
                List<String> months = ids(r.get("months"));
                if (months.isEmpty()) return Backend.reply("0", "Months required");
                for (String month : months) {
                    if (!month.matches("\\d+") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
                        return Backend.reply("0", "Invalid month");
                    }
                }
            }
            JsonObject fee = new JsonObject();
            fee.addProperty("id", b.nextId("fees"));
            fee.addProperty("batch_id", r.get("teacher_id"));
            fee.addProperty("student_id", r.get("student_id"));
            fee.addProperty("fee_type", type);
            fee.addProperty("months", type.equals("Tuition") ? r.get("months") : "");
            fee.addProperty("year", type.equals("Tuition") ? r.get("year") : "");
            fee.addProperty("amount", r.get("amount"));
            fee.addProperty("receipt", r.get("receipt"));
            fee.addProperty("date", today());
            b.table("fees").add(fee);
            return Backend.reply("1", type + " fee of " + r.get("amount") + " saved");
        });
        b.script("plist.php", r -> {
            JsonArray products = new JsonArray();
            for (JsonElement row : b.table("products")) {
                JsonObject product = row.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("name", product.get("name").getAsString());
                item.addProperty("product_code", product.get("product_code").getAsString());
                item.addProperty("sell_price", product.get("sell_price").getAsString());
                products.add(item);
            }
            return Backend.reply("1", products.size() + " products", products);
        });
        b.script("add_sale.php", r -> {
            JsonObject student = b.find("students", "id", r.get("id"));
            if (student == null || !student.get("batch_id").getAsString().equals(r.get("teacher_id"))) {
                return Backend.reply("0", "Student not found");
            }
            if (r.get("receipt").isEmpty()) return Backend.reply("0", "Receipt number required");
            List<JsonObject> rows = new ArrayList<>();
            int total = 0;
            for (String entry : ids(r.get("products"))) {
                String[] parts = entry.split(":");
                JsonObject product = parts.length == 3 ? b.find("products", "product_code", parts[0]) : null;
                if (product == null) return Backend.reply("0", "Unknown product " + entry);
                if (!parts[1].matches("[1-9]\\d*") || !parts[2].equals(product.get("sell_price").getAsString())) {
                    return Backend.reply("0", "Invalid quantity or price for " + parts[0]);
                }
                int amount = Integer.parseInt(parts[1]) * Integer.parseInt(parts[2]);
                JsonObject sale = new JsonObject();
                sale.addProperty("batch_id", r.get("teacher_id"));
                sale.addProperty("student_id", r.get("id"));
                sale.addProperty("product_code", parts[0]);
                sale.addProperty("product_name", product.get("name").getAsString());
                sale.addProperty("quantity", parts[1]);
                sale.addProperty("price", parts[2]);
                sale.addProperty("amount", String.valueOf(amount));
                sale.addProperty("receipt", r.get("receipt"));
                sale.addProperty("date", today());
                rows.add(sale);
                total += amount;
            }
            if (rows.isEmpty()) return Backend.reply("0", "No products given");
            for (JsonObject sale : rows) {
                sale.addProperty("id", b.nextId("sales"));
                b.table("sales").add(sale);
            }
            return Backend.reply("1", "Sale of " + total + " saved");
        });
    }

    /** Checks the form of add/edit student and writes it into the row; gives the error or null. */
    private static String fill(Backend b, JsonObject batch, JsonObject student, Request r) {
        if (r.get("student_name").trim().isEmpty()) return "Name required";
        if (r.get("contact").trim().length() < 10) return "Invalid contact";
        if (!r.get("admission_date").matches("\\d{2}-\\d{2}-\\d{4}")) return "Invalid admission date";
        String admissionAmount = amount(b, batch, r.get("admission_fee_type"), r.get("admission_fee_amount"), "admission_fee");
        String monthlyAmount = amount(b, batch, r.get("monthly_fee_type"), r.get("monthly_fee_amount"), "monthly_fee");
        if (admissionAmount == null || monthlyAmount == null) return "Invalid fee";
        student.addProperty("name", r.get("student_name").trim());
        student.addProperty("contact", r.get("contact").trim());
        student.addProperty("blood_group", r.get("blood_group"));
        student.addProperty("batch_id", batch.get("id").getAsString());
        student.addProperty("admission_fee_type", r.get("admission_fee_type"));
        student.addProperty("admission_fee_amount", admissionAmount);
        student.addProperty("monthly_fee_type", r.get("monthly_fee_type"));
        student.addProperty("monthly_fee_amount", monthlyAmount);
        student.addProperty("admission_date", r.get("admission_date"));
        byte[] photo = r.file("student_photo");
        if (photo != null && photo.length > 0) student.addProperty("student_photo", b.saveFile(photo, "jpg"));
        return null;
    }

    /**
     * A fee type's amount: the given whole number for Custom, 0 for Sponsored, and for Default the
     * supervisor's default fee (set through updates_fees.php; 0 until set). Null when invalid.
     */
    private static String amount(Backend b, JsonObject batch, String type, String given, String defaultKey) {
        if (!FEE_TYPES.contains(type)) return null;
        if (type.equals("Custom")) return given.trim().matches("\\d+") ? given.trim() : null;
        if (type.equals("Sponsored")) return "0";
        JsonObject teacher = b.find("teachers", "id", batch.get("teacher_id").getAsString());
        JsonObject supervisor = teacher == null ? null : b.find("supervisors", "id", teacher.get("supervisor_id").getAsString());
        return supervisor != null && supervisor.has(defaultKey) ? supervisor.get(defaultKey).getAsString() : "0";
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
    }
}
