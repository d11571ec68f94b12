/*
 * Holds one exam group for the online exam list: its name, a JSONArray of subject objects, a QR
 * status string, and whether ExamNameAdapter currently shows the group's subjects.
 */
package onlineexam;

import java.io.Serializable;

import org.json.JSONArray;

public class ExamGroup implements Serializable {

    String examName;

    /**
     * Each element is one subject object that OnlineExamAdapter reads by key, such as
     * subject_name, examsystem_type and student_exam_status.
     */
    JSONArray subjects;

    String qrStatus;
    /**
     * Flipped by taps in ExamNameAdapter and read back on every bind, so a group stays open while
     * its row is recycled.
     */
    boolean expanded;

    public JSONArray getSubjects() {
        return subjects;
    }

    public String getExamName() {
        return examName;
    }

    public String getQrStatus() {
        return qrStatus;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSubjects(JSONArray subjects) {
        this.subjects = subjects;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setQrStatus(String qrStatus) {
        this.qrStatus = qrStatus;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
