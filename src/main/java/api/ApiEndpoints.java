/*
 * Holds the request paths as string constants and has no behaviour. Many names are aliases
 * assigned from another constant, so they always resolve to the same path as the name they copy.
 * These are compile-time constants, which Java inlines into the classes that use them, so a
 * changed value reaches a caller only when that caller is recompiled. The nested classes group
 * further paths, and some top-level names point into them.
 */
package api;

/**
 * Request paths of the school server, relative to the base URL (LocationPrefs.getBaseUrl()).
 * Names for the same request share one path.
 */
public class ApiEndpoints {
    public static final String SCHOOLS = "schools.php";
    public static final String SEND_OTP = "sendOtp.php";
    public static final String CHECK_OTP = "checkOtp.php";
    public static final String VERIFY_OTP = "verifyOtp.php";
    public static final String SCHOOL_DETAILS = "schoolDetails.php";
    public static final String APP_DETAILS = "appDetails.php";
    public static final String CHAT_SUPPORT = "chatSupport.php";
    public static final String MENU_POSTS = "menuPosts.php";
    public static final String TRANSPORT_STATUS = "transportStatus.php";
    public static final String LOGOUT = "logout.php";
    /**
     * LOGOUT_PATH and logoutUrl are both "logout.php" because they are assigned from LOGOUT.
     */
    public static final String LOGOUT_PATH = LOGOUT;
    public static final String logoutUrl = LOGOUT;

    /**
     * Refers into the nested Student class, so ApiEndpoints.STUDENT_DETAILS and
     * Student.studentDetailsUrl both give "getStudentDetails.php".
     */
    public static final String STUDENT_DETAILS = Student.STUDENT_DETAILS;
    public static final String UPDATE_STUDENT = "updateStudent.php";
    /**
     * Aliases follow the constant they copy: STUDENT_UPDATE is UPDATE_STUDENT, GET_PROFILE is
     * STUDENT_PROFILE and UPDATE_PROFILE is UPDATE_STUDENT_PROFILE.
     */
    public static final String STUDENT_UPDATE = UPDATE_STUDENT;
    public static final String STUDENT_PROFILE = "studentProfile.php";
    public static final String GET_PROFILE = STUDENT_PROFILE;
    public static final String UPDATE_STUDENT_PROFILE = "updateStudentProfile.php";
    public static final String UPDATE_PROFILE = UPDATE_STUDENT_PROFILE;
    public static final String STUDENT_COLUMNS = "studentColumns.php";

    public static final String FEE_HISTORY = "feeHistory.php";
    public static final String INVOICE_DETAILS = "invoiceDetails.php";
    public static final String FEE_INVOICE = INVOICE_DETAILS;
    public static final String RAZORPAY_PAYMENT_REQUEST = "razorpayPaymentRequest.php";
    /**
     * RAZORPAY_TRANSACTION and RAZORPAY_PAYMENT_REQUEST are one path, while the Razorpay response
     * below has its own separate file name.
     */
    public static final String RAZORPAY_TRANSACTION = RAZORPAY_PAYMENT_REQUEST;
    public static final String RAZORPAY_RESPONSE = "updated-razor-payment-response-service.php";
    public static final String ATOM_PAYMENT_REQUEST = "atomPaymentRequest.php";
    public static final String ATOM_TRANSACTION = ATOM_PAYMENT_REQUEST;
    public static final String ATOM_PAYMENT_RESPONSE = "atomPaymentResponse.php";
    public static final String ATOM_RESPONSE = ATOM_PAYMENT_RESPONSE;
    /**
     * ATOM_PAYMENT_RESPONSE, ATOM_RESPONSE and PAYMENT_UPDATE all give "atomPaymentResponse.php";
     * changing the first changes all three.
     */
    public static final String PAYMENT_UPDATE = ATOM_PAYMENT_RESPONSE;

    public static final String ticketDetails = "ticketDetails.php";
    public static final String sendComment = "sendComment.php";

    public static final String HOLIDAY_DETAILS = "get-holiday-details.php";
    public static final String EVENT_DETAILS = "get-event-details.php";
    public static final String PROGRESS_REPORT = "get-progress-report.php";
    public static final String SUPPORT_TICKETS = "supportTickets.php";
    public static final String PRODUCTS = "getProducts.php";
    public static final String HOMEWORK = "getHomework.php";
    public static final String TIMETABLE = "getTimetable.php";
    public static final String ONLINE_EXAMS = "getOnlineExams.php";
    public static final String ENQUIRIES = "getEnquiries.php";
    public static final String SURVEY_QUESTIONS = "getSurveyQuestions.php";
    public static final String SUBMIT_SURVEY = "submitSurvey.php";

    /**
     * Student-related paths; FEE_DUES is reachable only through this nested class.
     */
    public static class Student {
        public static final String STUDENT_DETAILS = "getStudentDetails.php";
        public static final String studentDetailsUrl = STUDENT_DETAILS;
        public static final String FEE_DUES = "feeDues.php";
    }

    /**
     * Fee paths used by qualified names such as Fee.DETAILS; they have no top-level aliases.
     */
    public static class Fee {
        public static final String DETAILS = "get-fee-details.php";
        public static final String SUMMARY = "feeSummary.php";
    }

    public static class Pin {
        public static final String CONFIRM_LOCATION = "confirmLocation.php";
    }

    /**
     * confirmLocation is the same string as Pin.CONFIRM_LOCATION; saveLocation exists only here.
     */
    public static class Paths {
        public static final String confirmLocation = Pin.CONFIRM_LOCATION;
        public static final String saveLocation = "saveLocation.php";
    }

    /**
     * Paths for the route-point lookup and for saving the chosen route point.
     */
    public static class Urls {
        public static final String nearRoutePoints = "nearRoutePoints.php";
        public static final String saveSelectedRoutePoint = "saveSelectedRoutePoint.php";
    }
}
