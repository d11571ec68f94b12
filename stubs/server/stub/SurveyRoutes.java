package stub;

import static stub.SchoolServer.find;
import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import api.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school server's survey requests (SurveyActivity, SurveyViewActivity): the
 * surveys of the student's school and class, one survey's questions, and a student's answers.
 * Data: data["surveys"] {survey_id, school_id, class_id ("" all classes), title, answered_by
 * [student ids]}; data["survey_forms"] {survey_id, start_date, end_date, questions [{question_id,
 * question_name, answer_type ("1" single choice .. "6" file upload), options}]};
 * data["survey_answers"] {survey_id, student_id, answers [{question_id, answer}]}.
 */
final class SurveyRoutes {
    private SurveyRoutes() {
    }

    static void register(SchoolServer server) {
        server.route("getSurveyList.php", (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            JSONArray surveys = new JSONArray();
            for (JSONObject survey : FeeRoutes.list(data, "surveys")) {
                if (!forStudent(survey, student)) continue;
                JSONObject form = find(data.getJSONArray("survey_forms"), "survey_id", survey.getString("survey_id"));
                JSONArray answeredBy = survey.getJSONArray("answered_by");
                boolean answered = false;
                for (int i = 0; i < answeredBy.length(); i++) answered |= answeredBy.getString(i).equals(student.getString("student_id"));
                surveys.put(new JSONObject().put("id", survey.getInt("survey_id")).put("school_id", survey.getString("school_id"))
                        .put("survey_title", survey.getString("title")).put("start_date", form.getString("start_date"))
                        .put("end_date", form.getString("end_date")).put("status", answered ? "Completed" : "Pending"));
            }
            return status("success").put("survey_list", surveys);
        });
        server.route(ApiEndpoints.SURVEY_QUESTIONS, (request, data) -> {
            JSONObject survey = survey(data, request);
            if (survey == null) return status("failed").put("message", "Survey not found");
            return status("success").put("questions", find(data.getJSONArray("survey_forms"), "survey_id", survey.getString("survey_id")).getJSONArray("questions"));
        });
        server.route(ApiEndpoints.SUBMIT_SURVEY, (request, data) -> {
            JSONObject survey = survey(data, request);
            if (survey == null) return status("failed").put("message", "Survey not found");
            data.getJSONArray("survey_answers").put(new JSONObject().put("survey_id", survey.getString("survey_id"))
                    .put("student_id", request.getString("student_id")).put("answers", request.getJSONArray("answers")));
            survey.getJSONArray("answered_by").put(request.getString("student_id"));
            return status("success");
        });
    }

    /** The survey the request names, if it is for the request's student; else null. */
    private static JSONObject survey(JSONObject data, JSONObject request) throws JSONException {
        JSONObject student = student(data, request);
        JSONObject survey = find(data.getJSONArray("surveys"), "survey_id", request.optString("survey_id"));
        return student != null && survey != null && forStudent(survey, student) ? survey : null;
    }

    private static boolean forStudent(JSONObject survey, JSONObject student) throws JSONException {
        return survey.getString("school_id").equals(student.getString("school_id"))
                && (survey.getString("class_id").isEmpty() || survey.getString("class_id").equals(student.getString("class_id")));
    }
}
