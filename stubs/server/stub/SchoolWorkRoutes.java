package stub;

import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import api.ApiEndpoints;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the school server's school work requests: the homework or assignments of the
 * student's class by subject (the homework tabs), the class's week timetable day by day
 * (TimetableUpdatedActivity), the class's online exam groups, upcoming or finished, with each
 * subject's status for the student (the online exam pages), and the school's admission enquiries
 * (for StudentsActivity's caller).
 * Data: data["homework"] {school_id, class_id, date, type (homework/assignment), subject_name,
 * description}; data["timetable"] {school_id, class_id, day, period, subject_name, teacher_name,
 * start_time, end_time}; data["online_exams"]: result_flag {school_id: flag}, groups {school_id,
 * class_id, exam_name, qr_status, subjects [the fields OnlineExamAdapter reads but the student's]},
 * attempts {online_exam_id, student_id, student_exam_status, ole_student_id}: a subject without an
 * attempt is "start" and has no ole_student_id; a group is finished when none of its subjects is
 * "start" or "started". data["enquiries"] {id, school_id, ward_name, admission_opted_for, mobile}.
 */
final class SchoolWorkRoutes {
    private static final List<String> DAYS = Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday");

    private SchoolWorkRoutes() {
    }

    static void register(SchoolServer server) {
        server.route(ApiEndpoints.HOMEWORK, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            Map<String, JSONArray> subjects = new TreeMap<>();
            List<JSONObject> work = FeeRoutes.list(data, "homework");
            work.sort(Comparator.comparing((JSONObject item) -> item.optString("date")).reversed());
            for (JSONObject item : work) {
                if (ofClass(item, student) && item.getString("type").equals(request.optString("type"))) {
                    subjects.computeIfAbsent(item.getString("subject_name"), name -> new JSONArray())
                            .put(new JSONObject().put("date", item.getString("date")).put("description", item.getString("description")));
                }
            }
            JSONArray homework = new JSONArray();
            for (Map.Entry<String, JSONArray> subject : subjects.entrySet()) {
                homework.put(new JSONObject().put("subject_name", subject.getKey()).put("items", subject.getValue()));
            }
            return status("success").put("homework", homework);
        });
        server.route(ApiEndpoints.TIMETABLE, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            Map<Integer, JSONArray> days = new TreeMap<>();
            List<JSONObject> periods = FeeRoutes.list(data, "timetable");
            periods.sort(Comparator.comparingInt((JSONObject period) -> period.optInt("period")));
            for (JSONObject period : periods) {
                if (ofClass(period, student)) days.computeIfAbsent(DAYS.indexOf(period.getString("day")), day -> new JSONArray()).put(period);
            }
            JSONArray week = new JSONArray();
            for (Map.Entry<Integer, JSONArray> day : days.entrySet()) {
                week.put(new JSONObject().put("day_name", DAYS.get(day.getKey())).put("periods", day.getValue()));
            }
            return status("success").put("timetable", week);
        });
        server.route(ApiEndpoints.ONLINE_EXAMS, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            JSONObject exams = data.getJSONObject("online_exams");
            JSONArray groups = new JSONArray();
            for (JSONObject group : FeeRoutes.list(exams, "groups")) {
                if (!ofClass(group, student)) continue;
                JSONArray subjects = new JSONArray();
                boolean open = false;
                for (JSONObject subject : FeeRoutes.list(group, "subjects")) {
                    JSONObject shown = new JSONObject(subject.toString()).put("student_exam_status", "start");
                    for (JSONObject attempt : FeeRoutes.list(exams, "attempts")) {
                        if (attempt.getString("online_exam_id").equals(subject.getString("online_exam_id")) && attempt.getString("student_id").equals(student.getString("student_id"))) {
                            shown.put("student_exam_status", attempt.getString("student_exam_status")).put("ole_student_id", attempt.getString("ole_student_id"));
                        }
                    }
                    open |= shown.getString("student_exam_status").startsWith("start");
                    subjects.put(shown);
                }
                if (open == request.optString("view").equals("upcoming")) {
                    groups.put(new JSONObject().put("exam_name", group.getString("exam_name")).put("qr_status", group.getString("qr_status")).put("subjects", subjects));
                }
            }
            return status("success").put("result_flag", exams.getJSONObject("result_flag").optString(student.getString("school_id"), "0")).put("exams", groups);
        });
        server.route(ApiEndpoints.ENQUIRIES, (request, data) -> {
            JSONArray enquiries = new JSONArray();
            for (JSONObject enquiry : FeeRoutes.list(data, "enquiries")) {
                if (enquiry.getString("school_id").equals(request.optString("school_id"))) enquiries.put(enquiry);
            }
            return status("success").put("enquiries", enquiries);
        });
    }

    /** Whether the record is for the student's class in the student's school. */
    private static boolean ofClass(JSONObject record, JSONObject student) {
        return record.optString("school_id").equals(student.optString("school_id")) && record.optString("class_id").equals(student.optString("class_id"));
    }
}
