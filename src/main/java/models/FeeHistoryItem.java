/*
 * A plain holder for one paid receipt of the payment history, each value stored as text through
 * its setter and read back by its getter.
 */
package models;

/** One paid receipt of the payment history: who paid, the invoice number, date and amount, and where its PDF is. */
public class FeeHistoryItem {
    private String firstName;
    private String invoiceNumber;
    private String paymentDate;
    /**
     * amount is text, so any sum or format is left to the code that reads it.
     */
    private String amount;
    /**
     * downloadUrl says where the receipt's PDF is and fileName what it is called; they are stored
     * separately, and nothing here joins them.
     */
    private String downloadUrl;
    private String fileName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
