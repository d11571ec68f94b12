package stub;

import static stub.SchoolServer.find;
import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import api.ApiEndpoints;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school server's dashboard requests (GridActivity, StudentDetailsCallback, Menu):
 * the module grid, the student's details with their prompts (LaunchRoutes answers
 * getStudentDetails.php with them for every caller), the profile-update columns, fee dues,
 * pending online payments, school details with banners, transport, chat support and menu posts.
 * Data: data["dashboard"]: modules {school_id, module_ids, restricted}; updates {school_id,
 * class_id ("" all classes), module_id, posted} counted since the app's last launch; schools
 * {school_id, app_update_status, app_force_update_status, banner_images (names under /files/, or
 * null), chat_agents, weekly_test}; menu_posts {school_id, class_id, title, uploads, posted};
 * transport {school_id, student_id, vehicle_type, vehicleNumber, transport_account_id, trip_status}.
 * data["surveys"] {survey_id, school_id, class_id, title, answered_by}. Students may hold image,
 * latitude/longitude, idCard_status, aadhar_number, hostel ("1") and profile_update_columns.
 * Fees, invoices and transactions are the fee data (FeeRoutes); a fee is due when it has a
 * balance, overdue when its term date has passed.
 */
final class DashboardRoutes {
    private DashboardRoutes() {
    }

    static void register(SchoolServer server) {
        server.route("get-school-menu.php", (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("Student not found").put("payment_status", "").put("hostel", 2).put("survey_status", 0);
            JSONObject config = find(dashboard(data).getJSONArray("modules"), "school_id", student.getString("school_id"));
            JSONArray modules = new JSONArray();
            if (config != null) {
                JSONArray ids = config.getJSONArray("module_ids");
                for (int i = 0; i < ids.length(); i++) {
                    int count = 0;
                    for (JSONObject update : FeeRoutes.list(dashboard(data), "updates")) {
                        if (forClass(update, student) && update.getInt("module_id") == ids.getInt(i)
                                && update.getString("posted").compareTo(request.optString("last_launch_time")) > 0) count++;
                    }
                    modules.put(new JSONObject().put("module_id", ids.getInt(i)).put("restriction", contains(config.getJSONArray("restricted"), ids.getString(i)) ? "yes" : "no")
                            .put("count", count));
                }
            }
            int survey = 0;
            for (JSONObject each : FeeRoutes.list(data, "surveys")) {
                if (forClass(each, student) && !contains(each.getJSONArray("answered_by"), student.getString("student_id"))) survey = 1;
            }
            return status("success").put("payment_status", overdue(data, student) ? "due" : "paid")
                    .put("hostel", "1".equals(student.optString("hostel")) ? 1 : 2).put("survey_status", survey).put("modules", modules);
        });
        server.route(ApiEndpoints.STUDENT_COLUMNS, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            JSONArray columns = new JSONArray();
            JSONArray titles = student.has("profile_update_columns") ? student.getJSONArray("profile_update_columns") : new JSONArray();
            for (int i = 0; i < titles.length(); i++) columns.put(new JSONObject().put("title", titles.getString(i)));
            return status("success").put("student_address_status", columns.length() > 0 ? "pending" : "updated").put("checked_column", columns);
        });
        server.route(ApiEndpoints.Student.FEE_DUES, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            JSONArray dues = new JSONArray();
            for (JSONObject head : FeeRoutes.heads(data, student, "")) {
                int balance = FeeRoutes.balance(data, head);
                if (balance > 0) dues.put(new JSONObject().put("fee_head", head.getString("fee_head")).put("term_name", head.getString("term_name"))
                        .put("term_date", head.getString("term_date")).put("balance", balance).put("last_date", daysTo(head)));
            }
            return status("success").put("feeDetails", dues);
        });
        // the app's pending payments by mer_txn: a failed one is reported removed, a pending one stays pending
        server.route("getTransactions.php", (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("0").put("message", "Student not found");
            List<String> ids = Arrays.asList(request.optString("transaction_ids").trim().split("\\s*,\\s*"));
            JSONArray found = new JSONArray();
            for (JSONObject transaction : FeeRoutes.list(FeeRoutes.fees(data), "transactions")) {
                if (!ids.contains(transaction.getString("mer_txn")) || !transaction.getString("student_id").equals(student.getString("student_id"))) continue;
                String state = transaction.getString("payment_status");
                found.put(new JSONObject().put("mer_txn", transaction.getString("mer_txn")).put("invoice_id", transaction.getString("invoice_id"))
                        .put("payment_status", state.equals("failed") ? "removed" : state));
            }
            return status("1").put("transactions", found);
        });
        server.route(ApiEndpoints.SCHOOL_DETAILS, (request, data) -> {
            JSONObject details = find(dashboard(data).getJSONArray("schools"), "school_id", request.optString("school_id"));
            if (details == null) return new JSONObject().put("status", 0).put("message", "Unknown school");
            return new JSONObject().put("status", 1).put("image_url", server.url() + "files/").put("images", new JSONArray())
                    .put("schoolDetails", new JSONObject(details.toString()));
        });
        server.route(ApiEndpoints.CHAT_SUPPORT, (request, data) -> {
            JSONObject details = find(dashboard(data).getJSONArray("schools"), "school_id", request.optString("school_id"));
            if (details == null) return status("failed").put("message", "Unknown school");
            return status("success").put("chat_url", details.getInt("chat_agents") > 0 ? server.url() + "chat/" + details.getString("school_id") : "");
        });
        server.route(ApiEndpoints.MENU_POSTS, (request, data) -> {
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject post : FeeRoutes.list(dashboard(data), "menu_posts")) {
                if (post.getString("school_id").equals(request.optString("school_id")) && post.getString("class_id").equals(request.optString("class_id"))) posts.add(post);
            }
            posts.sort(Comparator.comparing(post -> post.optString("posted")));
            Collections.reverse(posts);
            return status("success").put("images_path", server.url() + "files").put("posts", new JSONArray(posts));
        });
        // the dashboard asks (schoolId, studentId) whether the bus started; the home-location screen stores (school_id, student_id) whether transport is wanted
        server.route(ApiEndpoints.TRANSPORT_STATUS, (request, data) -> {
            if (request.has("transport_status")) {
                JSONObject student = student(data, request);
                if (student == null) return status("failed").put("message", "Student not found");
                student.put("transport_status", request.getString("transport_status"));
                return status("success");
            }
            for (JSONObject transport : FeeRoutes.list(dashboard(data), "transport")) {
                if (transport.getString("school_id").equals(request.optString("schoolId")) && transport.getString("student_id").equals(request.optString("studentId"))) {
                    return new JSONObject(transport.toString()).put("status", transport.getString("trip_status").equals("started") ? "1" : "2");
                }
            }
            return status("0").put("message", "No transport");
        });
    }

    /** The student's details with the prompts their data asks for; LaunchRoutes answers getStudentDetails.php with it. */
    static JSONObject studentDetails(SchoolServer server, JSONObject data, JSONObject student) throws JSONException {
        JSONObject school = find(data.getJSONArray("schools"), "school_id", student.getString("school_id"));
        JSONObject details = find(dashboard(data).getJSONArray("schools"), "school_id", student.getString("school_id"));
        String year = FeeRoutes.currentYear(data, student.getString("school_id"));
        JSONObject academic = find(FeeRoutes.fees(data).getJSONArray("academic_years"), "id", year);
        return status("success").put("student_leave_status", student.optString("leave_status", "0"))
                .put("student_aadhar_status", student.optString("aadhar_number").isEmpty() ? "0" : "1")
                .put("payment_status", overdue(data, student) ? "due" : "paid")
                .put("student_details", new JSONObject(student.toString()).put("school_name", school.getString("school_name"))
                        .put("user_type", "parent").put("image_url", server.url() + "files/").put("image", student.optString("image"))
                        .put("academic_year", year).put("academic_value", academic == null ? "" : academic.getString("academic_year"))
                        .put("weekly_test", details == null ? "No" : details.getString("weekly_test"))
                        .put("idCard_status", student.optString("idCard_status"))
                        .put("student_profile_update", student.has("profile_update_columns") ? "Yes" : "No")
                        .put("latitude", student.optString("latitude")).put("longitude", student.optString("longitude"))
                        .put("student_loc_update_status", student.optString("latitude").isEmpty() ? "1" : "0")
                        .put("fee_reminder_status", overdue(data, student) ? "Yes" : "No"));
    }

    private static JSONObject dashboard(JSONObject data) throws JSONException {
        return data.getJSONObject("dashboard");
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) return true;
        }
        return false;
    }

    /** Whether a record of a school and class ("" for all classes) is for the student. */
    private static boolean forClass(JSONObject record, JSONObject student) throws JSONException {
        return record.getString("school_id").equals(student.getString("school_id"))
                && (record.getString("class_id").isEmpty() || record.getString("class_id").equals(student.getString("class_id")));
    }

    /** Days from today to the fee's term date: negative once it has passed. */
    private static long daysTo(JSONObject head) throws JSONException {
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(head.getString("term_date")));
    }

    /** Whether the student has a fee with a balance whose term date has passed. */
    private static boolean overdue(JSONObject data, JSONObject student) throws JSONException {
        for (JSONObject head : FeeRoutes.heads(data, student, "")) {
            if (FeeRoutes.balance(data, head) > 0 && daysTo(head) < 0) return true;
        }
        return false;
    }
}
