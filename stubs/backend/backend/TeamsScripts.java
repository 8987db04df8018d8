/*
 * Part of the backend stand-in: teams (list, add, edit, delete, grade) and student points.
 * A teacher sends the chosen batch id as TeacherId, so a team belongs to a batch ("tid").
 * Grades are kept on the team (grade_point, month) and student (current_grading) rows, and
 * each one given is logged in team_grades / student_grades for the reports.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class TeamsScripts {

    private static final List<String> BATCHES = Arrays.asList("FAJR", "ASR", "MAGHRIB", "ISHA");

    static void register(Backend b) {
        b.script("team_list.php", r -> {
            if (b.find("batches", "id", r.get("TeacherId")) == null) return Backend.reply("0", "Batch not found");
            JsonArray teams = new JsonArray();
            for (JsonObject team : b.rows("teams", "tid", r.get("TeacherId"))) {
                JsonObject row = team.deepCopy();
                row.remove("student_ids");
                JsonArray students = new JsonArray();
                for (JsonElement id : team.getAsJsonArray("student_ids")) {
                    JsonObject student = b.find("students", "id", id.getAsString());
                    if (student == null) continue;
                    JsonObject member = new JsonObject();
                    member.addProperty("id", student.get("id").getAsString());
                    member.addProperty("name", student.get("name").getAsString());
                    students.add(member);
                }
                row.add("students", students);
                teams.add(row);
            }
            if (teams.size() == 0) return Backend.reply("0", "No team found");
            return Backend.reply("1", "Teams", teams);
        });
        b.script("add_team.php", r -> {
            String refused = check(b, r);
            if (refused != null) return Backend.reply("0", refused);
            JsonObject team = new JsonObject();
            team.addProperty("id", b.nextId("teams"));
            team.addProperty("tid", r.get("TeacherId"));
            team.addProperty("grade_point", "0");
            team.addProperty("month", month());
            fill(team, r);
            b.table("teams").add(team);
            return Backend.reply("1", "Team added");
        });
        b.script("edit_team.php", r -> {
            JsonObject team = team(b, r);
            if (team == null) return Backend.reply("0", "Team not found");
            String refused = check(b, r);
            if (refused != null) return Backend.reply("0", refused);
            fill(team, r);
            return Backend.reply("1", "Team updated");
        });
        b.script("delete_team.php", r -> {
            JsonObject team = team(b, r);
            if (team == null) return Backend.reply("0", "Team not found");
            b.table("teams").remove(team);
            return Backend.reply("1", "Team deleted");
        });
        b.script("submit_grade.php", r -> {
            JsonObject team = team(b, r);
            if (team == null) return Backend.reply("0", "Team not found");
            Integer points = number(r.get("grade_point"));
            if (points == null || points < 0 || points > 10) return Backend.reply("0", "Grade must be 0 to 10 stars");
            team.addProperty("grade_point", String.valueOf(points));
            team.addProperty("month", month());
            log(b, "team_grades", "team_id", team.get("id").getAsString(), r);
            return Backend.reply("1", "Team graded");
        });
        b.script("add_rating.php", r -> {
            JsonObject student = b.find("students", "id", r.get("id"));
            if (student == null || !student.get("batch_id").getAsString().equals(r.get("TeacherId"))) {
                return Backend.reply("0", "Student not found");
            }
            Integer points = number(r.get("grade_point"));
            if (points == null) return Backend.reply("0", "Points must be a number");
            Integer current = student.has("current_grading") ? number(student.get("current_grading").getAsString()) : null;
            student.addProperty("current_grading", String.valueOf((current == null ? 0 : current) + points));
            log(b, "student_grades", "student_id", r.get("id"), r);
            return Backend.reply("1", "Points saved");
        });
    }

    /** The team named by id, if it belongs to the batch sent as TeacherId. */
    private static JsonObject team(Backend b, Request r) {
        JsonObject team = b.find("teams", "id", r.get("id"));
        return team != null && team.get("tid").getAsString().equals(r.get("TeacherId")) ? team : null;
    }

    /** Why an add or edit is refused, or null. */
    private static String check(Backend b, Request r) {
        if (b.find("batches", "id", r.get("TeacherId")) == null) return "Batch not found";
        if (r.get("team_name").trim().isEmpty()) return "Team name is required";
        if (!BATCHES.contains(r.get("batch"))) return "Select a batch";
        if (r.get("student_ids").isEmpty()) return "Select students";
        for (String id : r.get("student_ids").split(",")) {
            JsonObject student = b.find("students", "id", id);
            if (student == null || !student.get("batch_id").getAsString().equals(r.get("TeacherId"))) {
                return "Student " + id + " is not in this batch";
            }
        }
        return null;
    }

    private static void fill(JsonObject team, Request r) {
        team.addProperty("name", r.get("team_name").trim());
        team.addProperty("batch", r.get("batch"));
        JsonArray ids = new JsonArray();
        for (String id : r.get("student_ids").split(",")) ids.add(id);
        team.add("student_ids", ids);
    }

    private static void log(Backend b, String table, String key, String id, Request r) {
        JsonObject grade = new JsonObject();
        grade.addProperty("id", b.nextId(table));
        grade.addProperty(key, id);
        grade.addProperty("teacher_id", r.get("TeacherId"));
        grade.addProperty("grade_point", r.get("grade_point"));
        grade.addProperty("date", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
        b.table(table).add(grade);
    }

    private static Integer number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String month() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }
}
