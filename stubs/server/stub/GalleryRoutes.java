package stub;

import static stub.SchoolServer.find;
import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stands in for the school server's showcase, holiday/event details and progress requests: the
 * school's posts and each post's images (served from stubs/files), a holiday's or an event's
 * details, and the student's marks per exam and subject with the class average and the topper,
 * as data (get-progress-report.php) or as a graph page for the student's class type.
 */
final class GalleryRoutes {
    static void register(SchoolServer server) {
        server.route("get-posts.php", (request, data) -> {
            JSONArray posts = new JSONArray();
            for (int i = 0; i < data.getJSONArray("posts").length(); i++) {
                JSONObject p = data.getJSONArray("posts").getJSONObject(i);
                if (p.getString("school_id").equals(request.optString("school_id"))) posts.put(new JSONObject().put("post_id", p.getString("post_id")).put("title", p.getString("title")));
            }
            return status("success").put("posts", posts);
        });
        server.route("get-post-images.php", (request, data) -> {
            JSONObject post = find(data.getJSONArray("posts"), "post_id", request.optString("post_id"));
            if (post == null || !post.getString("school_id").equals(request.optString("school_id"))) return status("failed").put("message", "Post not found");
            return status("success").put("images_path", server.url() + "files").put("images", post.getJSONArray("images"));
        });
        details(server, api.ApiEndpoints.HOLIDAY_DETAILS, "holidays", "holiday_id", "holiday");
        details(server, api.ApiEndpoints.EVENT_DETAILS, "events", "event_id", "event");
        server.route(api.ApiEndpoints.PROGRESS_REPORT, (request, data) -> {
            JSONObject student = student(data, request);
            return student == null ? status("failed").put("message", "Student not found") : status("success").put("exam_marks", examMarks(data, student));
        });
        graphPage(server, "get-state-graph.php", "3", "State");
        graphPage(server, "get-cbse-graph.php", "1", "CBSE");
        graphPage(server, "get-others-graph.php", "2", "Others");
    }

    /** The school's record of the list whose id the request names, under the key the app reads. */
    private static void details(SchoolServer server, String path, String list, String idKey, String key) {
        server.route(path, (request, data) -> {
            JSONObject item = find(data.getJSONArray(list), idKey, request.optString(idKey));
            if (item == null || !item.getString("school_id").equals(request.optString("school_id"))) return status("failed").put("message", "Not found");
            return status("success").put(key, item);
        });
    }

    /** An HTML page of the student's bars per exam, for the login (reg_id, password) of a student of that class type. */
    private static void graphPage(SchoolServer server, String path, String classType, String board) {
        server.route(path, (request, data) -> {
            JSONObject student = find(data.getJSONArray("students"), "student_reg_id", request.optString("reg_id"));
            if (student == null || !student.getString("school_id").equals(request.optString("school_id")) || !student.getString("dob").equals(request.optString("password"))) {
                return "<html><body><p>Invalid login</p></body></html>";
            }
            if (!student.getString("class_type").equals(classType)) return "<html><body><p>No " + board + " graph for this class</p></body></html>";
            StringBuilder page = new StringBuilder("<html><body><h3>" + board + " progress of " + student.getString("first_name") + "</h3>");
            JSONObject exams = examMarks(data, student);
            for (Iterator<String> e = exams.keys(); e.hasNext(); ) {
                String exam = e.next();
                page.append("<h4>").append(exam).append("</h4>");
                JSONArray subjects = exams.getJSONArray(exam);
                for (int i = 0; i < subjects.length(); i++) {
                    JSONObject s = subjects.getJSONObject(i);
                    page.append("<p>").append(s.getString("subject_name")).append(" ").append(s.get("percentage")).append("% (class avg ")
                            .append(s.get("avgScore")).append("%, topper ").append(s.get("topScore")).append("%)</p><div style=\"background:#3f51b5;height:12px;width:")
                            .append(s.get("percentage")).append("%\"></div>");
                }
            }
            return page.append("</body></html>").toString();
        });
    }

    /** Per exam of the student's class: each subject's percentage of the student, the class average and the topper's. */
    private static JSONObject examMarks(JSONObject data, JSONObject student) throws Exception {
        JSONObject exams = new JSONObject();
        JSONArray marks = data.getJSONArray("exam_marks");
        for (int i = 0; i < marks.length(); i++) {
            JSONObject mine = marks.getJSONObject(i);
            if (!mine.getString("student_id").equals(student.getString("student_id")) || !mine.getString("school_id").equals(student.getString("school_id"))) continue;
            JSONArray subjects = new JSONArray();
            for (Iterator<String> s = mine.getJSONObject("marks").keys(); s.hasNext(); ) {
                String subject = s.next();
                double sum = 0, top = 0;
                int count = 0;
                for (int j = 0; j < marks.length(); j++) {
                    JSONObject other = marks.getJSONObject(j);
                    if (!other.getString("school_id").equals(mine.getString("school_id")) || !other.getString("class_id").equals(mine.getString("class_id"))
                            || !other.getString("exam").equals(mine.getString("exam")) || !other.getJSONObject("marks").has(subject)) continue;
                    double percentage = percentage(other, subject);
                    sum += percentage;
                    top = Math.max(top, percentage);
                    count++;
                }
                subjects.put(new JSONObject().put("subject_name", subject).put("percentage", percentage(mine, subject))
                        .put("avgScore", Math.round(sum / count * 100) / 100.0).put("topScore", top));
            }
            exams.put(mine.getString("exam"), subjects);
        }
        return exams;
    }

    private static double percentage(JSONObject record, String subject) throws Exception {
        return Math.round(record.getJSONObject("marks").getDouble(subject) * 10000 / record.getDouble("max_marks")) / 100.0;
    }
}
