/*
 * Part of the backend stand-in: sign-in, device check, profile and batch scripts.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class StartScripts {

    private static final String[] USER_TABLES = {"teachers", "students", "supervisors"};

    static void register(Backend b) {
        b.script("check_login.php", r -> {
            for (String table : USER_TABLES) {
                JsonObject user = b.find(table, "username", r.get("username"));
                if (user == null || !user.get("password").getAsString().equals(r.get("password"))) continue;
                if (!r.get("device_id").isEmpty()) linkDevice(user, r.get("device_id"));
                JsonObject reply = Backend.reply("1", "Welcome " + user.get("name").getAsString());
                reply.addProperty("id", user.get("id").getAsString());
                String type = table.substring(0, table.length() - 1);
                reply.addProperty("user_type", type);
                if (type.equals("teacher")) reply.add("batches", batches(b, user.get("id").getAsString()));
                if (type.equals("student")) reply.add("books", subscribedBooks(b, user));
                return reply;
            }
            return Backend.reply("0", "Invalid user name or password");
        });
        b.script("check_device_code.php", r -> {
            String code = r.get("device_code");
            for (String table : new String[]{"teachers", "students", "supervisors", "superadmins"}) {
                for (JsonElement row : b.table(table)) {
                    JsonObject user = row.getAsJsonObject();
                    if (user.has("devices") && user.getAsJsonArray("devices").contains(new JsonPrimitive(code))
                            || user.has("imei") && ("," + user.get("imei").getAsString() + ",").contains("," + code + ",")) {
                        return Backend.reply("1", "Device registered");
                    }
                }
            }
            return Backend.reply("0", "Device not registered");
        });
        b.script("user_info.php", r -> {
            // a super admin signed in as a supervisor or teacher (admin_login.php) sees that user's profile
            JsonObject user = r.get("type").equals("superAdmin") ? (JsonObject) b.data.get("superAdminAs")
                    : b.find(r.get("type") + "s", "id", r.get("id"));
            if (user == null) return Backend.reply("0", "User not found");
            JsonObject profile = new JsonObject();
            profile.addProperty("name", user.get("name").getAsString());
            profile.addProperty("image_url", user.has("image_url") ? user.get("image_url").getAsString() : "");
            return Backend.reply("1", "User info", profile);
        });
        b.script("students_count.php", r -> {
            if (b.find("teachers", "id", r.get("teacher_id")) == null) return Backend.reply("0", "Teacher not found");
            return Backend.reply("1", "Batches", batches(b, r.get("teacher_id")));
        });
        b.script("add_device_token.php", r -> {
            JsonObject user = b.find(r.get("user_type") + "s", "id", r.get("user_id"));
            if (user == null) return Backend.reply("0", "User not found");
            user.addProperty("device_token", r.get("device_token"));
            return Backend.reply("1", "Token saved");
        });
    }

    /** A teacher's batches with their number of students. */
    static JsonArray batches(Backend b, String teacherId) {
        JsonArray batches = new JsonArray();
        for (JsonObject batch : b.rows("batches", "teacher_id", teacherId)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", batch.get("id").getAsString());
            row.addProperty("batch", batch.get("batch").getAsString());
            row.addProperty("total_students", b.rows("students", "batch_id", batch.get("id").getAsString()).size());
            batches.add(row);
        }
        return batches;
    }

    private static JsonArray subscribedBooks(Backend b, JsonObject student) {
        JsonArray books = new JsonArray();
        if (student.has("books")) {
            for (JsonElement id : student.getAsJsonArray("books")) {
                JsonObject book = b.find("books", "id", id.getAsString());
                if (book != null) books.add(book);
            }
        }
        return books;
    }

    private static void linkDevice(JsonObject user, String device) {
        if (!user.has("devices")) user.add("devices", new JsonArray());
        if (!user.getAsJsonArray("devices").contains(new JsonPrimitive(device))) user.getAsJsonArray("devices").add(device);
    }
}
