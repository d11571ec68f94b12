/*
 * Mutable holder for one student row. Profile URL and name have a getter and a setter; the school
 * name, school id and student id have setters only.
 */
package models;

/** A student of the signed-in parent, as the dashboard's switcher and the local table list them. */
public class StudentRecord {
    /**
     * All five fields start null and change only through their setters.
     */
    private String profileUrl;
    private String studentName;
    private String schoolName;
    private String schoolId;
    private String studentId;

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
