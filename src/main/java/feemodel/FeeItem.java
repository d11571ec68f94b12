/*
 * A fee summary entry with two roles: a group (a schedule or a term) whose items list holds
 * further FeeItem entries, or one of those items. Every value except items is kept as text. A
 * group can also carry feeDtsIds, amounts and totalBalance for paying its items together.
 * Instances are filled through setters.
 */
package feemodel;

import java.util.ArrayList;

/** A group of fees of the fee summary (a schedule or a term) with its items, or one of those items: head, due date, amount and balance; a group also holds the ids and balances it pays at once. */
public class FeeItem {
    private String gatewayEnabled;
    private String feeHead;
    private String feeDtsId;
    private String termDate;
    private String amount;
    private String payButtonStatus;
    private String balance;
    /**
     * The group's fee ids kept as a single string, alongside amounts for their balances.
     */
    private String feeDtsIds;
    private String amounts;
    private String totalBalance;
    /**
     * The group's items, which are FeeItem instances themselves; setItems stores the caller's list
     * without copying it, so later changes to that list show here.
     */
    private ArrayList<FeeItem> items;

    public String getGatewayEnabled() {
        return gatewayEnabled;
    }

    public void setGatewayEnabled(String gatewayEnabled) {
        this.gatewayEnabled = gatewayEnabled;
    }

    public String getFeeHead() {
        return feeHead;
    }

    public void setFeeHead(String feeHead) {
        this.feeHead = feeHead;
    }

    /**
     * feeDtsId has a setter but no getter, so it is written but cannot be read back through this
     * class.
     */
    public void setFeeDtsId(String feeDtsId) {
        this.feeDtsId = feeDtsId;
    }

    public String getTermDate() {
        return termDate;
    }

    public void setTermDate(String termDate) {
        this.termDate = termDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayButtonStatus() {
        return payButtonStatus;
    }

    public void setPayButtonStatus(String payButtonStatus) {
        this.payButtonStatus = payButtonStatus;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getFeeDtsIds() {
        return feeDtsIds;
    }

    public void setFeeDtsIds(String feeDtsIds) {
        this.feeDtsIds = feeDtsIds;
    }

    public String getAmounts() {
        return amounts;
    }

    public void setAmounts(String amounts) {
        this.amounts = amounts;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public ArrayList<FeeItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<FeeItem> items) {
        this.items = items;
    }
}
