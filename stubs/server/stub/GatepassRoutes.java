package stub;

import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the school server's gate pass requests (SecurityGatepassActivity,
 * SecurityGatepassesActivity): the OTP it issues for the collecting person's mobile where the
 * school asks for one (kept, never answered), the check of the OTP the parent typed, the pass a
 * parent requests (stored pending, with its photo; where the school asks for an OTP, only for a
 * mobile checked since its last pass) and the student's passes of a date. Attachments are files
 * under stubs/files/ (the uploads address).
 * Data: data["gatepasses"]: otp_seed (so that runs repeat), otp_required {SCHOOL: "yes"/"no"},
 * otps {"SCHOOL/MOBILE": otp}, verified {"SCHOOL/MOBILE": true} (checked, no pass yet), passes
 * {id, school_id, student_id, gatepass_type, comments, person_name, mobile, relationship,
 * in_time, permission_granted, createduser, status ("1" pending, "2" approved, "3" rejected,
 * "4" cancelled), image (attachment file or ""), photo (the Base64 JPEG the parent sent)}.
 */
final class GatepassRoutes {
    private static final String[] LISTED = {"id", "gatepass_type", "comments", "person_name", "mobile", "in_time", "permission_granted", "createduser", "status", "image"};

    private GatepassRoutes() {
    }

    static void register(SchoolServer server) throws org.json.JSONException {
        Random random = new Random(gatepasses(server.data).getLong("otp_seed"));
        server.route("send_otp_msd.php", (request, data) -> {
            String schoolId = request.optString("school_id"), mobile = request.optString("mobile");
            if (!gatepasses(data).getJSONObject("otp_required").optString(schoolId).equals("yes")) return status("failed").put("message", "OTP validation not require");
            if (!mobile.matches("\\d{10}")) return status("failed").put("message", "Invalid mobile number");
            String otp = String.format("%04d", random.nextInt(10000));
            gatepasses(data).getJSONObject("otps").put(schoolId + "/" + mobile, otp);
            return status("success");
        });
        server.route("verify_otp_msd.php", (request, data) -> {
            String key = request.optString("school_id") + "/" + request.optString("mobile");
            if (!request.optString("otp").equals(gatepasses(data).getJSONObject("otps").optString(key, null))) return status("failed").put("message", "Invalid OTP");
            gatepasses(data).getJSONObject("verified").put(key, true);
            return status("success");
        });
        server.route("addGatepass.php", (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            for (String key : new String[]{"comments", "person_name", "mobile", "relationship"}) {
                if (request.optString(key).trim().isEmpty()) return status("failed").put("message", "All fields are required");
            }
            String schoolId = student.getString("school_id");
            if (gatepasses(data).getJSONObject("otp_required").optString(schoolId).equals("yes")
                    && gatepasses(data).getJSONObject("verified").remove(schoolId + "/" + request.getString("mobile")) == null) return status("failed").put("message", "Mobile number not verified");
            JSONArray passes = gatepasses(data).getJSONArray("passes");
            JSONObject pass = new JSONObject().put("id", String.valueOf(500 + passes.length() + 1)).put("school_id", student.getString("school_id"))
                    .put("student_id", student.getString("student_id")).put("gatepass_type", request.optString("gatepass_type"))
                    .put("in_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                    .put("permission_granted", "").put("createduser", "Parent").put("status", "1").put("image", "").put("photo", request.optString("image"));
            for (String key : new String[]{"comments", "person_name", "mobile", "relationship"}) pass.put(key, request.getString(key));
            passes.put(pass);
            return status("success");
        });
        server.route("getGatePass.php", (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            JSONArray list = new JSONArray();
            for (JSONObject pass : FeeRoutes.list(gatepasses(data), "passes")) {
                if (!pass.getString("student_id").equals(student.getString("student_id")) || !pass.getString("gatepass_type").equals(request.optString("gatepass_type"))
                        || !pass.getString("in_time").startsWith(request.optString("date") + " ")) continue;
                JSONObject item = new JSONObject().put("student_reg_id", student.getString("student_reg_id"))
                        .put("student_name", student.getString("first_name") + " " + student.getString("last_name")).put("class_name", student.getString("class_name"));
                for (String key : LISTED) item.put(key, pass.getString(key));
                list.put(item);
            }
            return status("success").put("count", list.length()).put("product_list", list);
        });
    }

    private static JSONObject gatepasses(JSONObject data) throws org.json.JSONException {
        return data.getJSONObject("gatepasses");
    }
}
