package com.pridevio.Scholars.FeeModuleNew;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridevio.Scholars.R;

import java.util.ArrayList;

import feelist.FeeItemAdapter;
import feemodel.FeeItem;

/**
 * The fee groups of the fee summary (the monthly schedules or the terms), each with its fees and
 * the balance left; PAY NOW hands the group's balance, the balances and the fee ids it pays.
 */
public class FeeListAdapter extends ArrayAdapter<FeeItem> {
    private FeeActionListener listener;

    public interface FeeActionListener {
        void onPaymentSelected(int position, String amount, String feeAmounts, String amountList, String cateId, String feeName, String feeDtsIds);
    }

    /** The gateway type is not needed by the rows: the screen picks the gateway when paying. */
    public FeeListAdapter(Context context, ArrayList<FeeItem> groups, String gatewayType) {
        super(context, R.layout.fee_row, groups);
    }

    public void setFeeActionListener(FeeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = FeeItemAdapter.inflateRow(convertView, parent);
        FeeItem group = getItem(position);
        StringBuilder fees = new StringBuilder();
        for (FeeItem fee : group.getItems()) {
            fees.append(fees.length() > 0 ? "\n" : "").append(fee.getFeeHead()).append(" (").append(fee.getTermDate())
                    .append("): \u20B9").append(fee.getBalance()).append(" / \u20B9").append(fee.getAmount());
        }
        ((TextView) row.findViewById(R.id.tvFeeName)).setText(group.getFeeHead());
        ((TextView) row.findViewById(R.id.tvFeeDate)).setText(fees);
        row.findViewById(R.id.tvFeeTotal).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.tvFeeBalance)).setText("Balance: \u20B9" + group.getTotalBalance());
        FeeItemAdapter.bindPayButton(row, "0".equals(group.getTotalBalance()), "Yes".equals(group.getGatewayEnabled()) && !"0".equals(group.getPayButtonStatus()),
                v -> listener.onPaymentSelected(position, group.getAmount(), group.getAmounts(), group.getAmounts(), group.getFeeHead(), group.getFeeHead(), group.getFeeDtsIds()));
        return row;
    }
}
