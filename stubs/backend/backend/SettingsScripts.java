/*
 * Part of the backend stand-in: password changes, fingerprint sign-in by device, book languages,
 * the book lists and the books' PDF.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;

class SettingsScripts {

    static void register(Backend b) {
        b.script("change_password.php", r -> changePassword(b, "teachers", r.get("teacher_id"), r));
        b.script("change_password_supervisor.php", r -> changePassword(b, "supervisors", r.get("supervisor_id"), r));
        b.script("fprint_login.php", r -> {
            // The super admin's sign-in sends type=superAdmin; the others look among teachers and
            // supervisors. A user is linked to the devices it signed in from.
            String[] tables = r.get("type").equalsIgnoreCase("superAdmin")
                    ? new String[]{"superadmins"} : new String[]{"teachers", "supervisors"};
            JsonArray users = new JsonArray();
            for (String table : tables) {
                for (JsonElement row : b.table(table)) {
                    JsonObject user = row.getAsJsonObject();
                    if (!user.has("devices") || !user.getAsJsonArray("devices").contains(new JsonPrimitive(r.get("device_id")))) continue;
                    JsonObject datum = new JsonObject();
                    datum.addProperty("id", user.get("id").getAsString());
                    datum.addProperty("name", user.get("name").getAsString());
                    datum.addProperty("user_type", table.substring(0, table.length() - 1));
                    if (table.equals("teachers")) {
                        StringBuilder batches = new StringBuilder();
                        for (JsonObject batch : b.rows("batches", "teacher_id", user.get("id").getAsString())) {
                            batches.append(batches.length() == 0 ? "" : ", ").append(batch.get("batch").getAsString());
                        }
                        datum.addProperty("batch", batches.toString());
                    }
                    users.add(datum);
                }
            }
            if (users.size() == 0) return Backend.reply("0", "No user is linked to this device");
            return Backend.reply("1", "Users of this device", users);
        });
        b.script("languages.php", r -> {
            return Backend.reply("1", "Languages", b.table("languages"));
        });
        b.script("all_books.php", r -> books(b, "syllabus", r.get("language")));
        b.script("direct_book.php", r -> books(b, "handbook", r.get("language")));
        b.script("portfolio.php", r -> books(b, "portfolio", r.get("language")));
        // Every book's pdf_link is this relative name, so it resolves against the scripts' URL.
        b.script("book.pdf", r -> Files.readAllBytes(new File("stubs/backend/book.pdf").toPath()));
    }

    private static JsonObject changePassword(Backend b, String table, String id, Request r) {
        JsonObject user = b.find(table, "id", id);
        if (user == null) return Backend.reply("0", "User not found");
        if (!user.get("password").getAsString().equals(r.get("old_password"))) {
            return Backend.reply("0", "Old password is wrong");
        }
        user.addProperty("password", r.get("new_password"));
        return Backend.reply("1", "Password changed");
    }

    /** The books of one kind, in the language asked for (all languages when none is given). */
    private static JsonObject books(Backend b, String kind, String language) {
        JsonArray books = new JsonArray();
        for (JsonObject book : b.rows("books", "kind", kind)) {
            if (language.isEmpty() || book.get("language").getAsString().equals(language)) books.add(book);
        }
        return Backend.reply("1", books.size() == 0 ? "No books found" : "Books", books);
    }
}
