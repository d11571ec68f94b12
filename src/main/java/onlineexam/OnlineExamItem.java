/*
 * Carries one subject row's values, copied from a subject JSON object by OnlineExamAdapter on each
 * bind and then read back to fill that row and build its intents. When filled there, a missing key
 * becomes an empty string rather than null, so equals checks on these values do not meet null.
 * Objects hold plain strings with no checks or conversion.
 */
package onlineexam;

import java.io.Serializable;

public class OnlineExamItem implements Serializable{

    private String date;
    private String examDate;
    private String notes;
    private String startTime;
    private String endTime;
    private String questionPaper;
    private String subjectName;
    private String examId;
    /**
     * Identifies the student's attempt; OnlineExamAdapter writes it to the "ol_exam" preferences
     * before opening the result summary.
     */
    private String oleStudentId;
    /**
     * OnlineExamAdapter acts on completed, absent, started, start, "-" and incomplete; any other
     * value leaves the row's exam button untouched.
     */
    private String studentExamStatus;
    private String subjectId;
    /**
     * "show" or "hide" sets the objective exam button's visibility; subjectiveAvailability does
     * the same for the subjective answer sheet row.
     */
    private String availability;
    /**
     * "1" selects the subjective row layout and "2" the objective one.
     */
    private String examSystemType;
    private String subjectiveAvailability;

    public String getAvailability() {
        return availability;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExamSystemType() {
        return examSystemType;
    }

    public String getExamId() {
        return examId;
    }

    public String getStudentExamStatus() {
        return studentExamStatus;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getNotes() {
        return notes;
    }

    public String getOleStudentId() {
        return oleStudentId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubjectId() {
        return subjectId;
    }


    public String getSubjectiveAvailability() {
        return subjectiveAvailability;
    }


    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExamSystemType(String examSystemType) {
        this.examSystemType = examSystemType;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }


    public void setStudentExamStatus(String studentExamStatus) {
        this.studentExamStatus = studentExamStatus;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOleStudentId(String oleStudentId) {
        this.oleStudentId = oleStudentId;
    }

    public void setQuestionPaper(String questionPaper) {
        this.questionPaper = questionPaper;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectiveAvailability(String subjectiveAvailability) {
        this.subjectiveAvailability = subjectiveAvailability;
    }
}
