package stub;

import static stub.SchoolServer.find;
import static stub.SchoolServer.status;
import static stub.SchoolServer.student;

import api.ApiEndpoints;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school server's fee requests: academic years, the fee summary and details
 * (get-fee-details.php serves both fee screens), Razorpay orders, payment requests and results of
 * both gateways (the paths Fees_Act and FeeActivity_new share), payment history, invoices and their PDFs.
 * Fee data, data["fees"]: academic_years {school_id, id, academic_year}; gateways (one per school
 * that takes payments; a Razorpay key_secret stays on the server); heads (one fee of a student and year: fee_dts_id, fee_type "1" tuition /
 * "2" transport, schedule one_time / monthly / term, fee_head, term_name, term_date, total_fee,
 * discount in percent of the balance, which Fees_Act takes off and pays the rest, pay_button_status);
 * invoices (payments, items {fee_dts_id, amount, discount granted}); transactions (payment requests:
 * pending, failed or success with its invoice_id).
 * A fee's balance is its total less what its invoices paid and granted.
 */
public final class FeeRoutes {
    private FeeRoutes() {
    }

    static void register(SchoolServer server) {
        server.route("get-academic-years.php", (request, data) -> {
            JSONArray years = new JSONArray();
            for (JSONObject year : list(fees(data), "academic_years")) {
                if (year.getString("school_id").equals(request.optString("school_id"))) {
                    years.put(new JSONObject().put("id", year.getString("id")).put("academic_year", year.getString("academic_year")));
                }
            }
            return years.length() == 0 ? status("No academic years") : status("success").put("academicYears", years);
        });
        server.route(ApiEndpoints.Fee.SUMMARY, FeeRoutes::summary);
        server.route(ApiEndpoints.Fee.DETAILS, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("failed").put("message", "Student not found");
            JSONArray details = new JSONArray();
            for (JSONObject head : heads(data, student, request.optString("academic_year"))) {
                if (request.has("fee_type") && !head.getString("fee_type").equals(request.getString("fee_type"))) continue;
                details.put(new JSONObject().put("fee_dts_id", head.getString("fee_dts_id")).put("fee_head", head.getString("fee_head"))
                        .put("term_name", head.getString("term_name")).put("term_date", head.getString("term_date"))
                        .put("total_fee", head.getInt("total_fee")).put("discount", head.getInt("discount"))
                        .put("pay_button_status", head.getString("pay_button_status")).put("balance", balance(data, head)));
            }
            return status("success").put("feeDetails", details).put("gateway_details", gatewayDetails(data, student.getString("school_id")));
        });
        // A Razorpay order for the student's school, made at the gateway with the school's key secret
        server.route("razorpay-order.php", (request, data) -> {
            JSONObject student = student(data, request);
            JSONObject gateway = student == null ? null : find(fees(data).getJSONArray("gateways"), "school_id", student.getString("school_id"));
            if (gateway == null || !gateway.has("key_secret")) {
                return new JSONObject().put("error", new JSONObject().put("code", "BAD_REQUEST_ERROR").put("description", "The school takes no Razorpay payments"));
            }
            return GatewayRoutes.order(request, data);
        });
        server.route(ApiEndpoints.RAZORPAY_PAYMENT_REQUEST, (request, data) -> requestPayment(data, request, "3"));
        server.route(ApiEndpoints.ATOM_PAYMENT_REQUEST, (request, data) -> requestPayment(data, request, "1"));
        // Razorpay: paid when the checkout gave a payment id and no error comments
        server.route(ApiEndpoints.RAZORPAY_RESPONSE, (request, data) -> completePayment(data, request,
                !request.optString("razor_payment_id").isEmpty() && !request.has("comments"), request.optString("razor_payment_id")));
        // Atom (both SDKs, the verify path and SubPayActivity): paid when its f_code says so
        server.route(ApiEndpoints.ATOM_PAYMENT_RESPONSE, (request, data) -> completePayment(data, request,
                request.optString("f_code").equalsIgnoreCase("Ok") || request.optString("f_code").equalsIgnoreCase("SUCCESS"), request.optString("mmp_txn")));
        server.route(ApiEndpoints.FEE_HISTORY, (request, data) -> {
            JSONObject student = student(data, request);
            if (student == null) return status("0").put("message", "Student not found");
            JSONArray receipts = new JSONArray();
            for (JSONObject invoice : list(fees(data), "invoices")) {
                if (!owns(student, invoice)) continue;
                receipts.put(new JSONObject().put("first_name", student.getString("first_name")).put("school_invoice_id", invoice.getString("school_invoice_id"))
                        .put("payment_date", invoice.getString("payment_date")).put("total_amount", total(invoice)).put("invoice_id", invoice.getString("invoice_id")));
            }
            return status("1").put("collection_details", receipts).put("download_pdf_url", pdfUrl(server, student.getString("school_id")));
        });
        // FEE_INVOICE (the receipt) and INVOICE_DETAILS (the dashboard) are one request
        server.route(ApiEndpoints.FEE_INVOICE, (request, data) -> {
            JSONObject invoice = invoice(data, request);
            if (invoice == null) return status("0").put("message", "Invoice not found");
            return status("1").put("invoice", new JSONObject().put("payment_date", invoice.getString("payment_date")).put("created_time", invoice.getString("created_time"))
                            .put("total_amount", total(invoice)).put("payment_mode", invoice.getString("payment_mode")).put("transaction_id", invoice.getString("transaction_id")))
                    .put("download_pdf_url", pdfUrl(server, invoice.getString("school_id")) + invoice.getString("invoice_id"));
        });
        server.route(INVOICE_PDF, (request, data) -> {
            JSONObject invoice = invoice(data, request);
            return invoice == null ? "" : pdf(data, invoice);
        });
    }

    private static final String INVOICE_PDF = "invoice-pdf.php";

    /** The fee data. */
    public static JSONObject fees(JSONObject data) throws JSONException {
        return data.getJSONObject("fees");
    }

    /** The records of a list under the key, as JSONObjects. */
    public static List<JSONObject> list(JSONObject parent, String key) throws JSONException {
        JSONArray array = parent.getJSONArray(key);
        List<JSONObject> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) records.add(array.getJSONObject(i));
        return records;
    }

    /** The id of the school's latest academic year (the student's current one), or "". */
    public static String currentYear(JSONObject data, String schoolId) throws JSONException {
        String current = "";
        for (JSONObject year : list(fees(data), "academic_years")) {
            if (year.getString("school_id").equals(schoolId)) current = year.getString("id");
        }
        return current;
    }

    /** The student's fee heads of the academic year (all years when it is ""), in data order. */
    public static List<JSONObject> heads(JSONObject data, JSONObject student, String year) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject head : list(fees(data), "heads")) {
            if (owns(student, head) && (year.isEmpty() || head.getString("academic_year").equals(year))) found.add(head);
        }
        return found;
    }

    /** What the invoices paid towards a fee head, with the discounts they granted on it. */
    public static int paid(JSONObject data, String feeDtsId) throws JSONException {
        int paid = 0;
        for (JSONObject invoice : list(fees(data), "invoices")) {
            for (JSONObject item : list(invoice, "items")) {
                if (item.getString("fee_dts_id").equals(feeDtsId)) paid += item.getInt("amount") + item.optInt("discount");
            }
        }
        return paid;
    }

    /** The balance left of a fee head: its total less what was paid and granted. */
    public static int balance(JSONObject data, JSONObject head) throws JSONException {
        return head.getInt("total_fee") - paid(data, head.getString("fee_dts_id"));
    }

    /** The school's gateway details as the app reads them, or false when it takes no payments. */
    public static Object gatewayDetails(JSONObject data, String schoolId) throws JSONException {
        JSONObject gateway = find(fees(data).getJSONArray("gateways"), "school_id", schoolId);
        if (gateway == null) return false;
        JSONObject details = new JSONObject(gateway.toString());
        details.remove("school_id");
        details.remove("key_secret");
        return details;
    }

    /** The current year's summary: the one-time fee, the monthly fees (and their full payment) and the term-wise fees. */
    private static Object summary(JSONObject request, JSONObject data) throws JSONException {
        JSONObject student = student(data, request);
        if (student == null) return status("failed").put("message", "Student not found");
        JSONObject oneTime = new JSONObject();
        JSONObject monthlyFull = new JSONObject();
        JSONObject monthly = new JSONObject();
        JSONObject termwise = new JSONObject();
        JSONObject payButtons = new JSONObject();
        StringBuilder ids = new StringBuilder();
        StringBuilder balances = new StringBuilder();
        int monthlyTotal = 0;
        int monthlyBalance = 0;
        for (JSONObject head : heads(data, student, request.optString("academic_year"))) {
            int balance = balance(data, head);
            JSONObject fee = new JSONObject().put("fee_dts_id", head.getString("fee_dts_id")).put("term_date", head.getString("term_date"))
                    .put("total_fee", head.getInt("total_fee")).put("balance", balance);
            switch (head.getString("schedule")) {
                case "one_time":
                    oneTime = fee.put("fee_head", head.getString("fee_head"));
                    break;
                case "monthly":
                    if (!monthly.has(head.getString("fee_head"))) monthly.put(head.getString("fee_head"), new JSONArray());
                    monthly.getJSONArray(head.getString("fee_head")).put(fee.put("fee_head", head.getString("term_name")).put("pay_button_status", head.getString("pay_button_status")));
                    monthlyFull.put("fee_head", head.getString("fee_head"));
                    monthlyTotal += head.getInt("total_fee");
                    monthlyBalance += balance;
                    if (balance > 0) {
                        ids.append(ids.length() > 0 ? "," : "").append(head.getString("fee_dts_id"));
                        balances.append(balances.length() > 0 ? "," : "").append(balance);
                    }
                    break;
                default:
                    if (!termwise.has(head.getString("fee_head"))) termwise.put(head.getString("fee_head"), new JSONArray());
                    termwise.getJSONArray(head.getString("fee_head")).put(fee.put("term_name", head.getString("term_name")));
                    // a group can be paid when any fee of it with a balance can
                    if (!"1".equals(payButtons.optString(head.getString("fee_head"))))
                        payButtons.put(head.getString("fee_head"), balance > 0 ? head.getString("pay_button_status") : "0");
            }
        }
        if (monthlyFull.length() > 0) {
            monthlyFull.put("fee_dts_id", ids.toString()).put("balance", balances.toString()).put("total_fee", monthlyTotal).put("total_balance", monthlyBalance);
        }
        return status("success").put("gateway_details", gatewayDetails(data, student.getString("school_id")))
                .put("MobileAppUsage", oneTime).put("MonthlyFeeFullPayment", monthlyFull)
                .put("feeDetails", monthly).put("termwiseFeeDetails", termwise).put("pay_button_status", payButtons);
    }

    /**
     * Records a payment request of the gateway ("3" Razorpay, "1" Atom) as a pending transaction,
     * when each fee it names is the student's and each amount is within that fee's balance.
     */
    public static JSONObject requestPayment(JSONObject data, JSONObject request, String gateway) throws JSONException {
        JSONObject student = student(data, request);
        if (student == null) return new JSONObject().put("status", 0).put("message", "Student not found");
        String[] ids = request.optString("fee_dts_id").split(",");
        String[] amounts = request.optString("amounts").split(",");
        if (ids.length != amounts.length) return new JSONObject().put("status", 0).put("message", "Fees and amounts do not match");
        int total = 0;
        for (int i = 0; i < ids.length; i++) {
            JSONObject head = find(fees(data).getJSONArray("heads"), "fee_dts_id", ids[i]);
            int amount = amounts[i].matches("\\d+(\\.0+)?") ? (int) Double.parseDouble(amounts[i]) : 0;
            int discount = discount(request.optString("discount_amounts"), i);
            if (head == null || !owns(student, head) || amount <= 0 || amount + discount > balance(data, head)
                    || discount > balance(data, head) * head.getInt("discount") / 100) {
                return new JSONObject().put("status", 0).put("message", "Fee " + ids[i] + " cannot take " + amounts[i]);
            }
            total += amount;
        }
        JSONArray transactions = fees(data).getJSONArray("transactions");
        String id = String.valueOf(5001 + transactions.length());
        transactions.put(new JSONObject().put("transaction_id", id).put("mer_txn", request.optString("mer_txn")).put("school_id", student.getString("school_id"))
                .put("student_id", student.getString("student_id")).put("gateway", gateway).put("fee_dts_id", request.getString("fee_dts_id"))
                .put("amounts", request.getString("amounts")).put("discount_amounts", request.optString("discount_amounts")).put("amt", total).put("date", today("yyyy-MM-dd")).put("payment_status", "pending").put("invoice_id", ""));
        return new JSONObject().put("status", 1).put("transaction_id", id).put("mer_txn", request.optString("mer_txn"))
                .put("residence_phone", student.optString("father_mobile")).put("parent_email", student.optString("parent_email"));
    }

    /**
     * Closes the student's pending transaction that the result names: paid, it records an invoice
     * for the transaction's fees and answers its id; otherwise it marks the transaction failed.
     */
    public static JSONObject completePayment(JSONObject data, JSONObject request, boolean paid, String reference) throws JSONException {
        JSONObject student = student(data, request);
        JSONObject transaction = find(fees(data).getJSONArray("transactions"), "transaction_id", request.optString("transaction_id"));
        if (student == null || transaction == null || !owns(student, transaction) || !transaction.getString("payment_status").equals("pending")) {
            return new JSONObject().put("status", 0).put("message", "No pending transaction " + request.optString("transaction_id"));
        }
        if (!transaction.getString("fee_dts_id").equals(request.optString("fee_dts_id"))
                || request.has("amt") && request.optDouble("amt") != transaction.getInt("amt")) {
            return new JSONObject().put("status", 0).put("message", "The result does not match the transaction's fees and amount");
        }
        if (!paid) {
            transaction.put("payment_status", "failed");
            return new JSONObject().put("status", 0).put("message", "Payment failed");
        }
        JSONArray invoices = fees(data).getJSONArray("invoices");
        String invoiceId = String.valueOf(9001 + invoices.length());
        JSONArray items = new JSONArray();
        String[] ids = transaction.getString("fee_dts_id").split(",");
        String[] amounts = transaction.getString("amounts").split(",");
        for (int i = 0; i < ids.length; i++) items.put(new JSONObject().put("fee_dts_id", ids[i]).put("amount", (int) Double.parseDouble(amounts[i]))
                .put("discount", discount(transaction.optString("discount_amounts"), i)));
        invoices.put(new JSONObject().put("invoice_id", invoiceId).put("school_invoice_id", student.getString("school_id") + "/" + invoiceId)
                .put("school_id", student.getString("school_id")).put("student_id", student.getString("student_id"))
                .put("payment_date", today("yyyy-MM-dd")).put("created_time", today("HH:mm:ss")).put("payment_mode", "Online")
                .put("transaction_id", reference.isEmpty() ? transaction.getString("transaction_id") : reference).put("items", items));
        transaction.put("payment_status", "success").put("invoice_id", invoiceId);
        return new JSONObject().put("status", 1).put("invoice_id", invoiceId);
    }

    /** The school's invoice that the request names by school_id and invoice_id, or null. */
    public static JSONObject invoice(JSONObject data, JSONObject request) throws JSONException {
        JSONObject invoice = find(fees(data).getJSONArray("invoices"), "invoice_id", request.optString("invoice_id"));
        return invoice != null && invoice.getString("school_id").equals(request.optString("school_id")) ? invoice : null;
    }

    /** The amount an invoice paid. */
    public static int total(JSONObject invoice) throws JSONException {
        int total = 0;
        for (JSONObject item : list(invoice, "items")) total += item.getInt("amount");
        return total;
    }

    /** The i-th of the discounts in rupees (comma-separated) that a payment takes off; 0 where it names none. */
    private static int discount(String discounts, int i) {
        String[] each = discounts.split(",");
        return i < each.length && each[i].matches("\\d+") ? Integer.parseInt(each[i]) : 0;
    }

    private static boolean owns(JSONObject student, JSONObject record) throws JSONException {
        return record.getString("school_id").equals(student.getString("school_id")) && record.getString("student_id").equals(student.getString("student_id"));
    }

    /** The address of a school's invoice PDFs, to which an invoice id is appended. */
    private static String pdfUrl(SchoolServer server, String schoolId) {
        return server.url() + INVOICE_PDF + "?school_id=" + schoolId + "&invoice_id=";
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** A one-page PDF of the receipt: its number, date, amount and what it paid. */
    private static String pdf(JSONObject data, JSONObject invoice) throws JSONException {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL (Fee receipt " + invoice.getString("school_invoice_id") + ") Tj T* ("
                + invoice.getString("payment_date") + " " + invoice.getString("payment_mode") + " " + invoice.getString("transaction_id") + ") Tj T* ");
        for (JSONObject item : list(invoice, "items")) {
            JSONObject head = find(fees(data).getJSONArray("heads"), "fee_dts_id", item.getString("fee_dts_id"));
            text.append("(").append(head == null ? item.getString("fee_dts_id") : head.getString("fee_head") + " " + head.getString("term_name"))
                    .append(": Rs ").append(item.getInt("amount")).append(") Tj T* ");
        }
        text.append("(Total: Rs ").append(total(invoice)).append(") Tj ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        return pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
    }
}
