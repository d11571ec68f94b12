/*
 * A plain holder for one fee of the older fee screen, with every value stored as text through
 * setters and read back through the matching getters. It carries the fee's id, name and term date,
 * the gateway status, and the total, discount and payable amounts alongside the balance.
 */
package model;

/** One fee of the older fee screen: its total, the discount on its balance and what is left to pay; paymentStatus "1" when paid, "2" when a balance remains. */
public class FeeDetail {
    private String feeDetailId;
    private String feeName;
    private String termDate;
    private String gatewayStatus;
    private String totalFee;
    /**
     * Per the class note, "1" marks a paid fee and "2" one with a balance left; the class itself
     * does not check the value.
     */
    private String paymentStatus;
    /**
     * discountAmount and discount are separate fields with their own accessors; nothing here
     * derives one from the other or computes payableAmount.
     */
    private String discountAmount;
    private String payableAmount;
    private String discount;
    private String balance;

    public String getFeeDetailId() {
        return feeDetailId;
    }

    public void setFeeDetailId(String feeDetailId) {
        this.feeDetailId = feeDetailId;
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

    public String getGatewayStatus() {
        return gatewayStatus;
    }

    public void setGatewayStatus(String gatewayStatus) {
        this.gatewayStatus = gatewayStatus;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(String payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
