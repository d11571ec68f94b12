package stub;

import static stub.SchoolServer.find;
import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import org.json.JSONObject;

/**
 * Stands in for the school server's launch requests (SplashActivity): the school's status, the
 * student's details (which store the device id the app sends, refuse an inactive student and a
 * student logged in on another device, and answer every caller's keys, see DashboardRoutes) and
 * the logout (which forgets the stored device id, whichever device asks, so that another device
 * can log in).
 */
final class LaunchRoutes {
    static void register(SchoolServer server) {
        server.route("school-status.php", (request, data) -> {
            JSONObject school = find(data.getJSONArray("schools"), "school_id", request.optString("school_id"));
            return school == null ? status("failed").put("message", "Unknown school") : status(school.getString("status"));
        });
        server.route(api.ApiEndpoints.Student.studentDetailsUrl, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null || !student.getString("status").equals("0")) return status("9").put("message", "You are not Authorised to Use the App");
            if (request.has("gcm_id") && !student.getString("gcm_id").isEmpty() && !student.getString("gcm_id").equals(request.optString("gcm_id"))) return status("10").put("message", "Already Loggedin");
            if (request.has("gcm_id")) student.put("gcm_id", request.getString("gcm_id"));
            JSONObject answer = ProfileRoutes.record(server, student, DashboardRoutes.studentDetails(server, data, student));
            // the gate pass request reads the parents' names and numbers there ("" where none is on record)
            for (String key : new String[]{"father_name", "mother_name", "mother_mobile", "residence_phone"}) answer.getJSONObject("student_details").put(key, student.optString(key));
            return answer;
        });
        server.route(api.ApiEndpoints.logoutUrl, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            student.put("gcm_id", "");
            return status("success");
        });
    }
}
