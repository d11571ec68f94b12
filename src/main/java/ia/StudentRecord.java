/*
 * A plain holder for one admission enquiry, filled through setters.
 */
package ia;

/** An admission enquiry: the ward's name, the class opted for, the mobile number, and its ids. */
public class StudentRecord {
    /**
     * id and schoolId have setters but no getters, so they can be stored but not read back through
     * this class.
     */
    private String id;
    private String schoolId;
    private String wardName;
    private String admissionOptedFor;
    /**
     * The mobile number is kept as text.
     */
    private String mobile;

    public void setId(String id) {
        this.id = id;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getWardName() {
        return wardName;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public String getAdmissionOptedFor() {
        return admissionOptedFor;
    }

    public void setAdmissionOptedFor(String admissionOptedFor) {
        this.admissionOptedFor = admissionOptedFor;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
