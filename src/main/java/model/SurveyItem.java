/*
 * A plain holder for one survey in the student's list, its values stored as text through setters.
 */
package model;

/** A survey in the student's survey list: its id, title, dates and status. */
public class SurveyItem {
    private String id;
    /**
     * schoolId can be set but has no getter, so it cannot be read back through this class.
     */
    private String schoolId;
    private String title;
    /**
     * The dates are kept as the strings given; nothing here parses or checks them.
     */
    private String startDate;
    private String endDate;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
