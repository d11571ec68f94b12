/*
 * Binds each FeeDetail into a fee_row view and sends a PAY NOW tap to the PaymentCallback set by
 * the hosting screen. The row comes from FeeItemAdapter.inflateRow, which is given convertView,
 * and the pay button is wired through FeeItemAdapter.bindPayButton. The callback receives the
 * payable amount as totalAmount, an empty month selection, the balance as amount and the discount
 * amount as discount.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.pridevio.Scholars.R;

import feelist.FeeItemAdapter;
import model.FeeDetail;

/**
 * The fees of the older fee screen, each with its total, the discount on its balance and the
 * amount left to pay; PAY NOW hands that amount, the discount and the fee's id to the callback.
 */
public class FeeAdapter extends ArrayAdapter<FeeDetail> {
    private PaymentCallback callback;

    /**
     * Arguments arrive in this order: position, payable amount, "", balance, fee name, fee detail
     * id, discount amount.
     */
    public interface PaymentCallback {
        void onPayClicked(int position, String totalAmount, String selectedmonths, String amount, String feeTitle, String feeDtsId, String discount);
    }

    public FeeAdapter(Context context, ArrayList<FeeDetail> fees) {
        super(context, R.layout.fee_row, fees);
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed on, so the row may be a reused one still showing another fee's
        // values until every field below is set again.
        View row = FeeItemAdapter.inflateRow(convertView, parent);
        FeeDetail fee = getItem(position);
        ((TextView) row.findViewById(R.id.tvFeeName)).setText(fee.getFeeName());
        ((TextView) row.findViewById(R.id.tvFeeDate)).setText("Due: " + fee.getTermDate());
        ((TextView) row.findViewById(R.id.tvFeeTotal)).setText("Total: \u20B9" + fee.getTotalFee() + ", Balance: \u20B9" + fee.getBalance());
        TextView discount = row.findViewById(R.id.tvFeeDiscount);
        discount.setText("Discount (" + fee.getDiscount() + "%): \u20B9" + fee.getDiscountAmount());
        // Visibility is set on every bind, so a reused row shows the discount line whatever state
        // it was left in.
        discount.setVisibility(View.VISIBLE);
        ((TextView) row.findViewById(R.id.tvFeeBalance)).setText("Payable: \u20B9" + fee.getPayableAmount());
        // The first flag is true only when the payment status is exactly "1", the second only when
        // the gateway status is exactly "Yes". The callback field is read when the button is
        // tapped, not when the row is bound, so setCallback only has to run before the first tap.
        FeeItemAdapter.bindPayButton(row, "1".equals(fee.getPaymentStatus()), "Yes".equals(fee.getGatewayStatus()),
                v -> callback.onPayClicked(position, fee.getPayableAmount(), "", fee.getBalance(), fee.getFeeName(), fee.getFeeDetailId(), fee.getDiscountAmount()));
        return row;
    }
}
