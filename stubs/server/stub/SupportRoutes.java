package stub;

import static stub.SchoolServer.find;
import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import api.ApiEndpoints;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school server's support ticket requests (PSupport_ViewOpenTickets,
 * PSupport_ViewClosedTickets, ViewPSupport_Ticket): the student's open or closed tickets, one
 * ticket's details, and a parent's comment (status "2") or closing comment (status "3").
 * Data: data["tickets"] {id, school_id, student_id, category_name, description, custom_date,
 * status ("3" closed), upload_file (comma list of files under stubs/files/), assigned_employees
 * [{first_name, role_name}], comments [{first_name, comments, custom_date}]}.
 */
final class SupportRoutes {
    private SupportRoutes() {
    }

    static void register(SchoolServer server) {
        server.route(ApiEndpoints.SUPPORT_TICKETS, (request, data) -> {
            if (student(data, request) == null) return status("failed").put("message", "Student not found");
            boolean closed = !"OPENED".equals(request.optString("view"));
            JSONArray tickets = new JSONArray();
            for (JSONObject ticket : FeeRoutes.list(data, "tickets")) {
                if (ticket.getString("student_id").equals(request.getString("student_id")) && ticket.getString("status").equals("3") == closed) tickets.put(ticket);
            }
            return status("success").put("tickets", tickets);
        });
        server.route(ApiEndpoints.ticketDetails, (request, data) -> {
            JSONObject ticket = ticket(data, request);
            if (ticket == null) return status("failed").put("message", "Ticket not found");
            JSONObject student = find(data.getJSONArray("students"), "student_id", ticket.getString("student_id"));
            JSONObject details = new JSONObject().put("student_name", student.getString("first_name") + " " + student.getString("last_name"))
                    .put("class_name", student.getString("class_name")).put("student_pic", student.optString("image"));
            for (String key : new String[]{"description", "custom_date", "category_name", "status", "upload_file"}) details.put(key, ticket.getString(key));
            return status("success").put("ticket_details", details).put("images_path", server.url() + "uploads/schools/" + ticket.getString("school_id") + "/")
                    .put("assigned_employees", ticket.getJSONArray("assigned_employees")).put("comments", ticket.getJSONArray("comments"));
        });
        server.route(ApiEndpoints.sendComment, (request, data) -> {
            JSONObject ticket = ticket(data, request);
            String status = request.optString("status");
            if (ticket == null || ticket.getString("status").equals("3") || request.optString("comments").isEmpty() || !status.matches("[23]")) {
                return status("failed").put("message", "Ticket not open or comment empty");
            }
            JSONObject student = find(data.getJSONArray("students"), "student_id", ticket.getString("student_id"));
            ticket.getJSONArray("comments").put(new JSONObject().put("first_name", student.getString("first_name")).put("comments", request.getString("comments"))
                    .put("custom_date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
            ticket.put("status", status);
            return status("success");
        });
    }

    /** The ticket the request names (parent_support_query_id) if it is its student's (user_id) in its school, or null. */
    private static JSONObject ticket(JSONObject data, JSONObject request) throws JSONException {
        JSONObject ticket = find(data.getJSONArray("tickets"), "id", request.optString("parent_support_query_id"));
        return ticket != null && ticket.getString("student_id").equals(request.optString("user_id"))
                && ticket.getString("school_id").equals(request.optString("school_id")) ? ticket : null;
    }
}
