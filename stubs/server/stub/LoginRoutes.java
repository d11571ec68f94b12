package stub;

import static stub.SchoolServer.find;
import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import api.ApiEndpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school server's login requests (MobileLoginActivity, MobileLogin_SingleSchool,
 * ChooseStudentActivity): the school list, the OTP it makes and keeps for a school and mobile
 * (data["login"]: otp_seed, so that runs repeat, and otps {"SCHOOL/MOBILE": otp}) and never
 * answers, the check of the OTP the parent typed against it, its resend, and the device token
 * that logs a student in and answers the parent's students.
 * A mobile is linked to the students of the school whose father_mobile or mother_mobile it is;
 * student status "0" is active, "1"/"3"/"4" an inactive account, "2" left the school.
 */
final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(SchoolServer server) throws JSONException {
        Random random = new Random(server.data.getJSONObject("login").getLong("otp_seed"));
        server.route(ApiEndpoints.SCHOOLS, (request, data) -> {
            JSONArray schools = new JSONArray();
            for (JSONObject school : FeeRoutes.list(data, "schools")) {
                schools.put(new JSONObject().put("school_id", school.getString("school_id")).put("school_name", school.getString("school_name")));
            }
            return status("success").put("count", String.valueOf(schools.length())).put("schools", schools);
        });
        server.route(ApiEndpoints.SEND_OTP, (request, data) -> {
            String schoolId = request.optString("school_id").trim(), mobile = request.optString("mobile").trim();
            if (schoolId.isEmpty() || mobile.isEmpty()) return status("failed").put("message", "Mandatory fields are required");
            List<JSONObject> linked = linked(data, schoolId, mobile, false);
            if (linked.isEmpty()) return status("failed").put("message", "There is no students are linked with this mobile");
            linked = linked(data, schoolId, mobile, true);
            if (linked.isEmpty()) return status("failed").put("message", "No active Students");
            String otp = String.format("%04d", random.nextInt(10000));
            data.getJSONObject("login").getJSONObject("otps").put(schoolId + "/" + mobile, otp);
            String tel = find(data.getJSONArray("schools"), "school_id", schoolId).getString("school_tel");
            JSONArray details = new JSONArray();
            for (JSONObject s : linked) {
                details.put(new JSONObject().put("student_id", s.getString("student_id")).put("first_name", s.getString("first_name"))
                        .put("class_name", s.getString("class_name")).put("image", s.optString("image")).put("parent_email", s.getString("parent_email"))
                        .put("status", s.getString("status")).put("school_tel", tel));
            }
            return status("success").put("count", linked.size()).put("image_url", uploads(server, schoolId) + "/").put("student_details", details);
        });
        server.route(ApiEndpoints.CHECK_OTP, (request, data) -> {
            String schoolId = request.optString("school_id"), mobile = request.optString("mobile");
            boolean sent = request.optString("otp").equals(data.getJSONObject("login").getJSONObject("otps").optString(schoolId + "/" + mobile, null));
            return status(sent ? "success" : "failed");
        });
        server.route(ApiEndpoints.VERIFY_OTP, (request, data) -> {
            String schoolId = request.optString("school_id"), mobile = request.optString("mobile");
            boolean issued = data.getJSONObject("login").getJSONObject("otps").has(schoolId + "/" + mobile);
            return status(issued && !linked(data, schoolId, mobile, true).isEmpty() ? "success" : "failed");
        });
        server.route("parentLoginUpdateToken.php", (request, data) -> {
            JSONObject chosen = student(data, request);
            if (chosen == null) return status("failed").put("message", "Student not found");
            if (!chosen.getString("status").equals("0")) return status("failed").put("message", "Your Account is Inactive");
            // the parent's students: the chosen one first, then those sharing a parent's mobile with it
            List<JSONObject> family = new ArrayList<>(List.of(chosen));
            for (String mobile : new String[]{chosen.optString("father_mobile"), chosen.optString("mother_mobile")}) {
                for (JSONObject s : linked(data, chosen.getString("school_id"), mobile, true)) {
                    if (!family.contains(s) && s.getString("status").equals("0")) family.add(s);
                }
            }
            String schoolName = find(data.getJSONArray("schools"), "school_id", chosen.getString("school_id")).getString("school_name");
            JSONArray details = new JSONArray();
            for (JSONObject s : family) {
                s.put("gcm_id", request.optString("gcm_id"));
                details.put(new JSONObject().put("first_name", s.getString("first_name")).put("school_id", s.getString("school_id"))
                        .put("class_id", s.getString("class_id")).put("user_type", "parent").put("class_type", s.getString("class_type"))
                        .put("student_id", s.getString("student_id")).put("student_reg_id", s.getString("student_reg_id"))
                        .put("school_name", schoolName).put("dob", s.getString("dob")).put("image", s.optString("image")));
            }
            return status("success").put("images_path", uploads(server, chosen.getString("school_id"))).put("student_details", details);
        });
    }

    /** The school's students linked to the mobile ("" links none); listed only: those that have not left. */
    private static List<JSONObject> linked(JSONObject data, String schoolId, String mobile, boolean listed) throws JSONException {
        List<JSONObject> students = new ArrayList<>();
        for (JSONObject s : FeeRoutes.list(data, "students")) {
            if (s.getString("school_id").equals(schoolId) && !mobile.isEmpty() && (mobile.equals(s.optString("father_mobile")) || mobile.equals(s.optString("mother_mobile")))
                    && !(listed && s.getString("status").equals("2"))) students.add(s);
        }
        return students;
    }

    /** Where the server serves the school's uploaded photos. */
    private static String uploads(SchoolServer server, String schoolId) {
        return server.url() + "uploads/schools/" + schoolId;
    }
}
