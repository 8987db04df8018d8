/*
 * Part of the backend stand-in: the super admin's scripts (sign-in, organisations, signing in as a
 * supervisor or teacher, push messages and device IMEIs).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AdminScripts {

    static void register(Backend b) {
        b.script("check_admin_login.php", r -> {
            JsonObject admin = b.find("superadmins", "username", r.get("username"));
            if (admin == null || !admin.get("password").getAsString().equals(r.get("password"))) {
                return Backend.reply("0", "Invalid user name or password");
            }
            // the device becomes the super admin's for the fingerprint sign-in (fprint_login.php)
            if (!r.get("device_id").isEmpty()) {
                if (!admin.has("devices")) admin.add("devices", new JsonArray());
                JsonPrimitive device = new JsonPrimitive(r.get("device_id"));
                if (!admin.getAsJsonArray("devices").contains(device)) admin.getAsJsonArray("devices").add(device);
            }
            return Backend.reply("1", "Welcome " + admin.get("name").getAsString());
        });

        b.script("locations_list.php", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement row : b.table("locations")) {
                JsonObject location = row.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("id", str(location, "id"));
                item.addProperty("location", str(location, "name"));
                item.addProperty("name", str(location, "name"));
                list.add(item);
            }
            return Backend.reply("1", "Locations", list);
        });
        b.script("location_teachers.php", r -> {
            if (b.find("locations", "id", r.get("location_id")) == null) return Backend.reply("0", "Location not found");
            JsonArray list = new JsonArray();
            for (JsonObject teacher : b.rows("teachers", "location_id", r.get("location_id"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(teacher, "id"));
                item.addProperty("name", str(teacher, "name"));
                list.add(item);
            }
            return Backend.reply("1", "Teachers", list);
        });
        b.script("admin_login.php", r -> {
            if (r.get("type").equals("supervisor")) {
                // the id is the location's: its supervisor is signed in
                JsonObject supervisor = b.find("supervisors", "location_id", r.get("id"));
                if (supervisor == null) return Backend.reply("0", "No supervisor at this location");
                b.data.add("superAdminAs", supervisor);
                JsonObject reply = Backend.reply("1", "Signed in as " + str(supervisor, "name"));
                reply.addProperty("user_type", "supervisor");
                reply.addProperty("id", str(supervisor, "id"));
                return reply;
            }
            if (r.get("type").equals("teacher")) {
                JsonObject teacher = b.find("teachers", "id", r.get("id"));
                if (teacher == null) return Backend.reply("0", "Teacher not found");
                b.data.add("superAdminAs", teacher);
                JsonObject reply = Backend.reply("1", "Signed in as " + str(teacher, "name"));
                reply.addProperty("user_type", "teacher");
                reply.addProperty("id", str(teacher, "id"));
                reply.add("batch", StartScripts.batches(b, str(teacher, "id")));
                return reply;
            }
            return Backend.reply("0", "Unknown user type");
        });

        // An organisation is a location (name, code) with its supervisor, whose user name is the
        // location code followed by SP.
        b.script("supervisor_list.php", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement row : b.table("supervisors")) {
                JsonObject supervisor = row.getAsJsonObject();
                JsonObject location = b.find("locations", "id", str(supervisor, "location_id"));
                JsonObject item = new JsonObject();
                item.addProperty("id", str(supervisor, "id"));
                item.addProperty("org_name", location == null ? str(supervisor, "name") : str(location, "name"));
                item.addProperty("org_address", str(supervisor, "org_address"));
                item.addProperty("username", str(supervisor, "username"));
                item.addProperty("location", location == null ? "" : str(location, "code"));
                item.addProperty("email", str(supervisor, "email"));
                item.addProperty("contact", str(supervisor, "contact"));
                item.addProperty("password", str(supervisor, "password"));
                list.add(item);
            }
            return Backend.reply("1", "Organisations", list);
        });
        b.script("add_supervisor.php", r -> {
            String error = checkOrganisation(b, r, null);
            if (error != null) return Backend.reply("0", error);
            JsonObject location = new JsonObject();
            location.addProperty("id", b.nextId("locations"));
            b.table("locations").add(location);
            JsonObject supervisor = new JsonObject();
            supervisor.addProperty("id", b.nextId("supervisors"));
            supervisor.addProperty("location_id", str(location, "id"));
            supervisor.addProperty("imei", "");
            b.table("supervisors").add(supervisor);
            saveOrganisation(r, location, supervisor);
            return Backend.reply("1", "Organisation added; its user name is " + str(supervisor, "username"));
        });
        b.script("edit_supervisor.php", r -> {
            JsonObject supervisor = b.find("supervisors", "id", r.get("id"));
            if (supervisor == null) return Backend.reply("0", "Organisation not found");
            String error = checkOrganisation(b, r, str(supervisor, "location_id"));
            if (error != null) return Backend.reply("0", error);
            JsonObject location = b.find("locations", "id", str(supervisor, "location_id"));
            if (location == null) {
                location = new JsonObject();
                location.addProperty("id", b.nextId("locations"));
                b.table("locations").add(location);
                supervisor.addProperty("location_id", str(location, "id"));
            }
            saveOrganisation(r, location, supervisor);
            return Backend.reply("1", "Organisation updated");
        });
        b.script("delete_supervisor.php", r -> {
            JsonObject supervisor = b.find("supervisors", "id", r.get("id"));
            if (supervisor == null) return Backend.reply("0", "Organisation not found");
            b.table("supervisors").remove(supervisor);
            JsonObject location = b.find("locations", "id", str(supervisor, "location_id"));
            if (location != null) b.table("locations").remove(location);
            return Backend.reply("1", "Organisation deleted");
        });

        // Messages: one row per recipient in "messages"; rows of one sending share "send_id".
        b.script("all_messages.php", r -> {
            Map<String, List<JsonObject>> sent = new LinkedHashMap<>();
            for (JsonElement row : b.table("messages")) {
                sent.computeIfAbsent(sendKey(row.getAsJsonObject()), k -> new ArrayList<>()).add(row.getAsJsonObject());
            }
            List<JsonObject> items = new ArrayList<>();
            for (List<JsonObject> rows : sent.values()) {
                JsonObject first = rows.get(0);
                JsonArray supervisors = new JsonArray();
                JsonArray teachers = new JsonArray();
                String read = "1";
                for (JsonObject row : rows) {
                    JsonObject user = b.find(str(row, "user_type") + "s", "id", str(row, "user_id"));
                    String name = user == null ? str(row, "user_id") : str(user, "name");
                    if (str(row, "user_type").equals("supervisor")) supervisors.add(name);
                    if (str(row, "user_type").equals("teacher")) teachers.add(name);
                    if (!str(row, "read_status").equals("1")) read = "0";
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", str(first, "id"));
                item.addProperty("message", str(first, "message"));
                item.addProperty("added_date", str(first, "date"));
                item.addProperty("read_status", read);
                item.add("supervisors", supervisors);
                item.add("teachers", teachers);
                items.add(item);
            }
            // newest first
            JsonArray list = new JsonArray();
            for (int i = items.size() - 1; i >= 0; i--) list.add(items.get(i));
            return Backend.reply("1", "Messages", list);
        });
        b.script("delete_message.php", r -> {
            JsonObject message = b.find("messages", "id", r.get("id"));
            if (message == null) return Backend.reply("0", "Message not found");
            String key = sendKey(message);
            for (Iterator<JsonElement> it = b.table("messages").iterator(); it.hasNext(); ) {
                if (sendKey(it.next().getAsJsonObject()).equals(key)) it.remove();
            }
            return Backend.reply("1", "Message deleted");
        });
        b.script("send_firebase_notification.php", r -> {
            String text = r.get("messag").trim();
            if (text.isEmpty()) return Backend.reply("0", "The message is empty");
            List<JsonObject> users = new ArrayList<>();
            for (String locationId : r.get("ids").split(",")) {
                if (r.get("isSupervisor").equals("true")) users.addAll(b.rows("supervisors", "location_id", locationId.trim()));
                if (r.get("isTeacher").equals("true")) users.addAll(b.rows("teachers", "location_id", locationId.trim()));
            }
            if (users.isEmpty()) return Backend.reply("0", "Nobody to send to at these locations");
            String sendId = String.valueOf(System.nanoTime());
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            for (JsonObject user : users) {
                JsonObject row = new JsonObject();
                row.addProperty("id", b.nextId("messages"));
                row.addProperty("user_id", str(user, "id"));
                row.addProperty("user_type", b.table("supervisors").contains(user) ? "supervisor" : "teacher");
                row.addProperty("message", text);
                row.addProperty("date", date);
                row.addProperty("read_status", "0");
                row.addProperty("send_id", sendId);
                b.table("messages").add(row);
            }
            // No push is sent here: rows are only stored, success is the recipient count and
            // failure, canonical_ids and results are fixed, whereas Firebase Cloud Messaging fills
            // these from its own delivery to each device.
            JsonObject reply = Backend.reply("1", "Message sent");
            reply.addProperty("multicast_id", System.currentTimeMillis());
            reply.addProperty("success", users.size());
            reply.addProperty("failure", 0);
            reply.addProperty("canonical_ids", 0);
            reply.add("results", new JsonArray());
            return reply;
        });

        // IMEIs: a location's supervisor keeps them in its "imei" field, a teacher in its own, as
        // a comma-joined list (check_device_code.php accepts any of them).
        b.script("get_imeis.php", r -> {
            JsonObject supervisor = b.find("supervisors", "location_id", r.get("id"));
            JsonArray teachers = new JsonArray();
            for (JsonObject teacher : b.rows("teachers", "location_id", r.get("id"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(teacher, "id"));
                item.addProperty("imei", str(teacher, "imei"));
                item.addProperty("name", str(teacher, "name"));
                teachers.add(item);
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("id", r.get("id"));
            detail.addProperty("imei", supervisor == null ? "" : str(supervisor, "imei"));
            detail.add("teachers", teachers);
            return b.find("locations", "id", r.get("id")) == null
                    ? Backend.reply("0", "Location not found", detail) : Backend.reply("1", "IMEIs", detail);
        });
        b.script("add_imei.php", r -> {
            // for a supervisor the user_id is its location's id
            JsonObject user = r.get("user_type").equals("supervisor")
                    ? b.find("supervisors", "location_id", r.get("user_id"))
                    : b.find("teachers", "id", r.get("user_id"));
            if (user == null) return Backend.reply("0", "User not found");
            user.addProperty("imei", r.get("imei"));
            return Backend.reply("1", "IMEI list saved");
        });
    }

    /** The fields' faults as the first message, or null; the location code must be unused. */
    private static String checkOrganisation(Backend b, Request r, String ownLocationId) {
        for (String field : new String[]{"org_name", "org_address", "location", "contact", "password"}) {
            if (r.get(field).trim().isEmpty()) return "Missing " + field;
        }
        JsonObject other = b.find("locations", "code", r.get("location").trim().toUpperCase());
        if (other != null && !str(other, "id").equals(ownLocationId)) return "The location code is already in use";
        return null;
    }

    private static void saveOrganisation(Request r, JsonObject location, JsonObject supervisor) {
        String code = r.get("location").trim().toUpperCase();
        location.addProperty("name", r.get("org_name"));
        location.addProperty("code", code);
        supervisor.addProperty("username", code + "SP");
        supervisor.addProperty("password", r.get("password"));
        supervisor.addProperty("name", r.get("org_name"));
        supervisor.addProperty("org_address", r.get("org_address"));
        supervisor.addProperty("email", r.get("email"));
        supervisor.addProperty("contact", r.get("contact"));
    }

    private static String sendKey(JsonObject row) {
        return row.has("send_id") ? str(row, "send_id") : str(row, "message") + "|" + str(row, "date");
    }

    private static String str(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
