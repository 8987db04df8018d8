/*
 * Part of the backend stand-in: SMS notices, requirements, holidays, the supervisor's weekly day
 * off and default fees, and the messages a teacher or supervisor received.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class NoticesScripts {

    static void register(Backend b) {
        b.script("text_list.php", r -> {
            JsonArray templates = new JsonArray();
            for (JsonElement row : b.table("sms_templates")) {
                JsonObject template = new JsonObject();
                template.addProperty("text", row.getAsJsonObject().get("text").getAsString());
                templates.add(template);
            }
            return list(templates, "No message templates");
        });
        b.script("send_sms.php", r -> {
            if (b.find("batches", "id", r.get("teacher_id")) == null) return Backend.reply("0", "Batch not found");
            if (r.get("message").trim().isEmpty()) return Backend.reply("0", "Please select a message");
            if (r.get("ids").isEmpty()) return Backend.reply("0", "Please select students");
            for (String id : r.get("ids").split(",")) {
                JsonObject student = b.find("students", "id", id);
                if (student == null || !student.get("batch_id").getAsString().equals(r.get("teacher_id"))) {
                    return Backend.reply("0", "Student " + id + " is not in this batch");
                }
            }
            JsonObject sms = new JsonObject();
            sms.addProperty("id", b.nextId("sms"));
            sms.addProperty("teacher_id", r.get("teacher_id"));
            sms.addProperty("ids", r.get("ids"));
            sms.addProperty("message", r.get("message"));
            sms.addProperty("date", now());
            b.table("sms").add(sms);
            return Backend.reply("1", "Message sent to " + r.get("ids").split(",").length + " students");
        });
        b.script("raise_rproducts.php", r -> list(b.table("requirement_products").deepCopy(), "No products"));
        b.script("send_requirement.php", r -> {
            if (b.find("batches", "id", r.get("teacher_id")) == null) return Backend.reply("0", "Batch not found");
            return requirement(b, r, "teacher", r.get("teacher_id"));
        });
        b.script("send_sp_requirement.php", r -> {
            if (b.find("supervisors", "id", r.get("supervisor_id")) == null) return Backend.reply("0", "Supervisor not found");
            return requirement(b, r, "supervisor", r.get("supervisor_id"));
        });
        b.script("holidays_list.php", r -> {
            if (b.find("supervisors", "id", r.get("teacher_id")) == null) return Backend.reply("0", "Supervisor not found");
            JsonArray holidays = new JsonArray();
            for (JsonObject row : b.rows("holidays", "supervisor_id", r.get("teacher_id"))) {
                JsonObject holiday = new JsonObject();
                holiday.addProperty("detail", row.get("detail").getAsString());
                holiday.addProperty("date_from", row.get("date_from").getAsString());
                holiday.addProperty("date_to", row.get("date_to").getAsString());
                holidays.add(holiday);
            }
            return list(holidays, "No holidays");
        });
        b.script("add_holiday.php", r -> {
            if (b.find("supervisors", "id", r.get("teacher_id")) == null) return Backend.reply("0", "Supervisor not found");
            if (r.get("holiday_title").trim().isEmpty()) return Backend.reply("0", "Holiday title is required");
            Date from = date(r.get("date_from"));
            Date to = date(r.get("date_to"));
            if (from == null || to == null) return Backend.reply("0", "Dates must be dd-MM-yyyy");
            JsonObject holiday = new JsonObject();
            holiday.addProperty("id", b.nextId("holidays"));
            holiday.addProperty("supervisor_id", r.get("teacher_id"));
            holiday.addProperty("detail", r.get("holiday_title").trim());
            holiday.addProperty("date_from", r.get("date_from"));
            holiday.addProperty("date_to", r.get("date_to"));
            b.table("holidays").add(holiday);
            return Backend.reply("1", "Holiday added");
        });
        b.script("set_weekly_holiday.php", r -> {
            JsonObject supervisor = b.find("supervisors", "id", r.get("supervisor_id"));
            if (supervisor == null) return Backend.reply("0", "Supervisor not found");
            if (r.get("holiday").isEmpty()) return Backend.reply("0", "Please select a day");
            supervisor.addProperty("wholiday", r.get("holiday"));
            return Backend.reply("1", "Weekly holiday set to " + r.get("holiday"), new JsonArray());
        });
        b.script("updates_fees.php", r -> {
            JsonObject supervisor = b.find("supervisors", "id", r.get("supervisor_id"));
            if (supervisor == null) return Backend.reply("0", "Supervisor not found");
            if (!r.get("admission_fee").matches("\\d+") || !r.get("monthly_fee").matches("\\d+")) {
                return Backend.reply("0", "Fees must be whole numbers");
            }
            supervisor.addProperty("admission_fee", r.get("admission_fee"));
            supervisor.addProperty("monthly_fee", r.get("monthly_fee"));
            return Backend.reply("1", "Fees updated");
        });
        b.script("get_messages.php", r -> {
            if (b.find(r.get("type") + "s", "id", r.get("id")) == null) return Backend.reply("0", "User not found");
            JsonArray messages = new JsonArray();
            for (JsonObject row : b.rows("messages", "user_id", r.get("id"))) {
                if (!row.get("user_type").getAsString().equals(r.get("type"))) continue;
                JsonObject message = new JsonObject();
                message.addProperty("id", row.get("id").getAsString());
                message.addProperty("message", row.get("message").getAsString());
                message.addProperty("added_date", row.get("date").getAsString());
                message.addProperty("read_status", row.get("read_status").getAsString());
                messages.add(message);
            }
            return list(messages, "No notifications yet");
        });
    }

    /** {status:"1", data:[...]} or, for an empty list, status "0" with the given message. */
    private static JsonObject list(JsonArray data, String emptyMessage) {
        return data.size() > 0 ? Backend.reply("1", "Success", data) : Backend.reply("0", emptyMessage, data);
    }

    private static JsonObject requirement(Backend b, Request r, String userType, String userId) {
        JsonArray products = new JsonArray();
        for (String entry : r.get("products").split(",")) {
            if (entry.isEmpty()) continue;
            String[] pair = entry.split(":");
            if (pair.length != 2 || b.find("requirement_products", "id", pair[0]) == null || !pair[1].matches("\\d+")) {
                return Backend.reply("0", "Invalid product quantity " + entry);
            }
            products.add(entry);
        }
        if (!parts(r.get("qimar_quantity"), 2) || !parts(r.get("thob_quantity"), 4)) {
            return Backend.reply("0", "Invalid QIMAR or THOB entry");
        }
        boolean other = !r.get("other_name").isEmpty() && !r.get("other_value").isEmpty();
        if (products.size() == 0 && !other && r.get("qimar_quantity").isEmpty() && r.get("thob_quantity").isEmpty()) {
            return Backend.reply("0", "Please enter a product quantity");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", b.nextId("requirements"));
        row.addProperty("user_type", userType);
        row.addProperty("user_id", userId);
        row.addProperty("other_name", r.get("other_name"));
        row.addProperty("other_value", r.get("other_value"));
        row.addProperty("qimar_quantity", r.get("qimar_quantity"));
        row.addProperty("thob_quantity", r.get("thob_quantity"));
        row.add("products", products);
        row.addProperty("date", now());
        b.table("requirements").add(row);
        return Backend.reply("1", "Requirement sent");
    }

    /** Each comma-separated entry of a QIMAR/THOB list has exactly `count` non-empty parts. */
    private static boolean parts(String list, int count) {
        if (list.isEmpty()) return true;
        for (String entry : list.split(",")) {
            String[] fields = entry.split(":", -1);
            if (fields.length != count) return false;
            for (String field : fields) if (field.isEmpty()) return false;
        }
        return true;
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
