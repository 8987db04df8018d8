/*
 * Part of the backend stand-in: a supervisor's teachers (list, add, edit, delete) and the batch
 * names the teacher form offers. A teacher's batches are rows of "batches" {id, batch, teacher_id}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class TeachersScripts {

    static void register(Backend b) {
        b.script("teachers_list.php", r -> {
            if (b.find("supervisors", "id", r.get("supervisor_id")) == null) return Backend.reply("0", "Supervisor not found");
            JsonArray list = new JsonArray();
            for (JsonObject teacher : b.rows("teachers", "supervisor_id", r.get("supervisor_id"))) {
                JsonObject row = new JsonObject();
                String id = teacher.get("id").getAsString();
                row.addProperty("id", id);
                row.addProperty("sup_id", teacher.get("supervisor_id").getAsString());
                for (String field : new String[]{"name", "username", "password", "teacher_photo", "blood_group"}) {
                    row.addProperty(field, text(teacher, field));
                }
                row.addProperty("location", location(b, teacher));
                JsonArray batches = new JsonArray();
                for (JsonObject batch : b.rows("batches", "teacher_id", id)) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("id", batch.get("id").getAsString());
                    detail.addProperty("batch", batch.get("batch").getAsString());
                    batches.add(detail);
                }
                row.add("batch", batches);
                list.add(row);
            }
            if (list.size() == 0) return Backend.reply("0", "No teachers found");
            return Backend.reply("1", "Teachers", list);
        });
        b.script("batches_list.php", r -> {
            Set<String> names = new LinkedHashSet<>();
            for (JsonElement row : b.table("batches")) names.add(row.getAsJsonObject().get("batch").getAsString());
            JsonArray data = new JsonArray();
            for (String name : names) data.add(name);
            return Backend.reply("1", "Batches", data);
        });
        b.script("add_teacher.php", r -> {
            JsonObject supervisor = b.find("supervisors", "id", r.get("supervisor_id"));
            if (supervisor == null) return Backend.reply("0", "Supervisor not found");
            if (r.get("teacher_name").isEmpty() || r.get("password").isEmpty() || names(r.get("batches")).isEmpty()) {
                return Backend.reply("0", "Name, password and batches are required");
            }
            String id = b.nextId("teachers");
            JsonObject location = b.find("locations", "id", supervisor.get("location_id").getAsString());
            String code = location == null ? "T" : location.get("code").getAsString();
            String username = code + "TC" + id;
            for (int n = 1; b.find("teachers", "username", username) != null; n++) username = code + "TC" + id + "_" + n;
            JsonObject teacher = new JsonObject();
            teacher.addProperty("id", id);
            teacher.addProperty("username", username);
            teacher.addProperty("supervisor_id", supervisor.get("id").getAsString());
            teacher.addProperty("location_id", supervisor.get("location_id").getAsString());
            teacher.addProperty("imei", "");
            teacher.addProperty("teacher_photo", "");
            save(b, teacher, r);
            b.table("teachers").add(teacher);
            return Backend.reply("1", "Teacher added. User name: " + username);
        });
        b.script("edit_teacher.php", r -> {
            JsonObject teacher = b.find("teachers", "id", r.get("id"));
            if (teacher == null || !teacher.get("supervisor_id").getAsString().equals(r.get("supervisor_id"))) {
                return Backend.reply("0", "Teacher not found");
            }
            if (r.get("teacher_name").isEmpty() || r.get("username").isEmpty() || r.get("password").isEmpty()
                    || names(r.get("batches")).isEmpty()) {
                return Backend.reply("0", "Name, user name, password and batches are required");
            }
            JsonObject other = b.find("teachers", "username", r.get("username"));
            if (other != null && other != teacher) return Backend.reply("0", "User name already taken");
            teacher.addProperty("username", r.get("username"));
            save(b, teacher, r);
            return Backend.reply("1", "Teacher updated");
        });
        b.script("delete_teacher.php", r -> {
            JsonObject teacher = b.find("teachers", "id", r.get("id"));
            if (teacher == null || !teacher.get("supervisor_id").getAsString().equals(r.get("supervisor_id"))) {
                return Backend.reply("0", "Teacher not found");
            }
            b.table("teachers").remove(teacher);
            for (JsonObject batch : b.rows("batches", "teacher_id", r.get("id"))) b.table("batches").remove(batch);
            return Backend.reply("1", "Teacher deleted");
        });
    }

    /** Writes the form's fields, photo and batches (kept rows stay, unlisted ones go) into the teacher. */
    private static void save(Backend b, JsonObject teacher, Request r) {
        teacher.addProperty("name", r.get("teacher_name"));
        teacher.addProperty("password", r.get("password"));
        teacher.addProperty("location", r.get("location"));
        teacher.addProperty("blood_group", r.get("blood_group"));
        if (r.file("teacher_photo") != null) teacher.addProperty("teacher_photo", b.saveFile(r.file("teacher_photo"), "jpg"));
        String id = teacher.get("id").getAsString();
        List<String> wanted = names(r.get("batches"));
        for (JsonObject batch : b.rows("batches", "teacher_id", id)) {
            if (!wanted.remove(batch.get("batch").getAsString())) b.table("batches").remove(batch);
        }
        for (String name : wanted) {
            JsonObject batch = new JsonObject();
            batch.addProperty("id", b.nextId("batches"));
            batch.addProperty("batch", name);
            batch.addProperty("teacher_id", id);
            b.table("batches").add(batch);
        }
    }

    private static List<String> names(String joined) {
        List<String> names = new ArrayList<>();
        for (String name : joined.split(",")) if (!name.trim().isEmpty() && !names.contains(name.trim())) names.add(name.trim());
        return names;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static String location(Backend b, JsonObject teacher) {
        if (teacher.has("location")) return teacher.get("location").getAsString();
        JsonObject location = teacher.has("location_id") ? b.find("locations", "id", teacher.get("location_id").getAsString()) : null;
        return location == null ? "" : location.get("name").getAsString();
    }
}
