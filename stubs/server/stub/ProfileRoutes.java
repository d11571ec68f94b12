package stub;

import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import api.ApiEndpoints;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school server's profile requests (Myprofile, Student_Profile_Update(_new),
 * the ID-card and Aadhar editors, Parent_Settings): the student's profile record, the stored
 * updates of it, and the debug password check.
 * Data: the students' records (residence_address, residence_phone, mother_email, ... where known);
 * data["debug"] {password}. LaunchRoutes adds the record to getStudentDetails.php's answer.
 */
final class ProfileRoutes {
    /** The record keys the profile screens and editors read; missing ones answer "". */
    private static final String[] RECORD = {"school_id", "student_id", "student_reg_id", "first_name", "last_name", "class_name",
            "father_name", "mother_name", "residence_phone", "mother_mobile", "parent_email", "mother_email", "residence_address",
            "aadhar_number", "blood_group", "father_occupation", "mother_occupation", "father_image", "mother_image"};

    private ProfileRoutes() {
    }

    static void register(SchoolServer server) {
        server.route(ApiEndpoints.STUDENT_PROFILE, (request, data) -> {
            JSONObject student = student(data, request);
            return student == null ? status("failed").put("message", "Student not found") : record(server, student, status("success"));
        });
        // the profile editors: a new address is required; the school's request for an update is then met
        server.route(ApiEndpoints.UPDATE_STUDENT_PROFILE, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            if (request.optString("residence_address").trim().isEmpty()) return status("failed").put("message", "Address is required");
            store(student, request);
            student.remove("profile_update_columns");
            return status("success");
        });
        // the ID-card and Aadhar editors: address, photo, Aadhar number and image, ID-card status
        server.route(ApiEndpoints.UPDATE_STUDENT, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            if (request.has("aadhar_number") && !request.getString("aadhar_number").matches("\\d{12}")) return status("failed").put("message", "Invalid Aadhar number");
            store(student, request);
            return status("success");
        });
        server.route("validateDebugPassword.php", (request, data) ->
                status(request.optString("password").equals(data.getJSONObject("debug").getString("password")) ? "success" : "failed"));
    }

    /** Puts the student's record on the answer: dob as dd/MM/yyyy, the photo as its full URL under uploads/schools/. */
    static JSONObject record(SchoolServer server, JSONObject student, JSONObject answer) throws JSONException {
        for (String key : RECORD) answer.put(key, student.optString(key));
        return answer.put("dob", LocalDate.parse(student.getString("dob")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                .put("image", server.url() + "uploads/schools/" + student.getString("school_id") + "/" + student.optString("image"));
    }

    /** Stores the fields the app sent; a sent photo is kept apart from the photo file the school has on record. */
    private static void store(JSONObject student, JSONObject request) throws JSONException {
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("school_id") && !key.equals("student_id")) student.put(key.equals("image") ? "uploaded_image" : key, request.get(key));
        }
    }
}
