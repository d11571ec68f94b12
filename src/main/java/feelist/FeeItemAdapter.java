package feelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pridevio.Scholars.R;

import java.util.ArrayList;

/**
 * The fees of one year's fee details (tuition or transport), each with its due date, total and
 * balance; PAY NOW hands the fee's balance and id to the listener.
 */
public class FeeItemAdapter extends ArrayAdapter<FeeDetailItem> {
    private FeeItemAdapterListener listener;

    public interface FeeItemAdapterListener {
        void onFeeItemPaymentSelected(int position, String amount, String feeName, String amountList, String feeId, String feeDtsId);
    }

    /** The gateway type is not needed by the rows: the screen picks the gateway when paying. */
    public FeeItemAdapter(Context context, ArrayList<FeeDetailItem> fees, String gatewayType) {
        super(context, R.layout.fee_row, fees);
    }

    public void setFeeItemAdapterListener(FeeItemAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflateRow(convertView, parent);
        FeeDetailItem fee = getItem(position);
        ((TextView) row.findViewById(R.id.tvFeeName)).setText(fee.getFeeName());
        ((TextView) row.findViewById(R.id.tvFeeDate)).setText("Due: " + fee.getTermDate());
        ((TextView) row.findViewById(R.id.tvFeeTotal)).setText("Total: \u20B9" + fee.getTotalFee());
        ((TextView) row.findViewById(R.id.tvFeeBalance)).setText("Balance: \u20B9" + fee.getBalance());
        bindPayButton(row, "1".equals(fee.getPaidStatus()), "Yes".equals(fee.getGatewayEnabled()) && !"0".equals(fee.getPayButtonStatus()),
                v -> listener.onFeeItemPaymentSelected(position, fee.getBalance(), fee.getFeeName(), fee.getBalance(), fee.getFeeDtsId(), fee.getFeeDtsId()));
        return row;
    }

    /** The row layout fee_row, recycled where the list offers one. */
    public static View inflateRow(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_row, parent, false);
    }

    /** A paid fee shows PAID; an unpaid one PAY NOW, which runs pay; none shows where paying is off. */
    public static void bindPayButton(View row, boolean paid, boolean payable, View.OnClickListener pay) {
        Button button = row.findViewById(R.id.btnFeePay);
        button.setVisibility(paid || payable ? View.VISIBLE : View.GONE);
        button.setText(paid ? "PAID" : "PAY NOW");
        button.setEnabled(!paid);
        button.setOnClickListener(pay);
    }
}
