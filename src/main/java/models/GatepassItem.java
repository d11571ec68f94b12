package models;

/**
 * A gate pass as getGatePass.php lists it: SecurityGatepassesActivity fills it from the reply's
 * keys and GatePassAdapter shows it; each getter reads the value its setter stored.
 */
public class GatepassItem {
    private String id, gatepassType, studentRegId, studentName, className, image, comments;
    private String personName, mobile, inTime, permissionGranted, createdUser, status;

    public void setId(String id) {
        this.id = id;
    }

    /** The pass's id is what its QR code carries. */
    public String getQrCode() {
        return id;
    }

    public void setGatepassType(String gatepassType) {
        this.gatepassType = gatepassType;
    }

    public void setStudentRegId(String studentRegId) {
        this.studentRegId = studentRegId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassSection() {
        return className;
    }

    /** The photo taken for the pass: a file name under the school's uploads folder. */
    public void setImage(String image) {
        this.image = image;
    }

    public String getAttachment() {
        return image;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    /** The person who collects the student. */
    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getParentName() {
        return personName;
    }

    /** The collecting person's mobile number, the row's detail line. */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDescription() {
        return mobile;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getDateTime() {
        return inTime;
    }

    /** Who approved the pass. */
    public void setPermissionGranted(String permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    public String getApprovedBy() {
        return permissionGranted;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getCreatedBy() {
        return createdUser;
    }

    /** "1" pending, "2" approved, "3" rejected, "4" cancelled. */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusId() {
        return status;
    }
}
