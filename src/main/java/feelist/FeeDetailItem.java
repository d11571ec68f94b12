/*
 * A plain holder for one fee row of the year's fee details, filled field by field and read by
 * FeeItemAdapter. The adapter shows the name, due date, total and balance, and sets up the pay
 * button from the paid status, the gateway flag and the pay button status.
 */
package feelist;

/** One fee of a year's fee details: its head and term, due date, total and balance; paidStatus "1" when paid, "2" when a balance remains. */
public class FeeDetailItem {
    private String feeDtsId;
    private String feeName;
    private String termDate;
    /**
     * FeeItemAdapter allows paying only when this is exactly "Yes" and payButtonStatus is not "0".
     */
    private String gatewayEnabled;
    private String totalFee;
    private String payButtonStatus;
    /**
     * Compared with "1" by FeeItemAdapter: only "1" shows the disabled PAID button.
     */
    private String paidStatus;
    /**
     * Handed to the listener as the amount to pay, still as text.
     */
    private String balance;

    public String getFeeDtsId() {
        return feeDtsId;
    }

    public void setFeeDtsId(String feeDtsId) {
        this.feeDtsId = feeDtsId;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getTermDate() {
        return termDate;
    }

    public void setTermDate(String termDate) {
        this.termDate = termDate;
    }

    public String getGatewayEnabled() {
        return gatewayEnabled;
    }

    public void setGatewayEnabled(String gatewayEnabled) {
        this.gatewayEnabled = gatewayEnabled;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPayButtonStatus() {
        return payButtonStatus;
    }

    public void setPayButtonStatus(String payButtonStatus) {
        this.payButtonStatus = payButtonStatus;
    }

    public String getPaidStatus() {
        return paidStatus;
    }

    public void setPaidStatus(String paidStatus) {
        this.paidStatus = paidStatus;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
