/*
 * Builds the cost breakdown view from amounts set beforehand through the setters; createView reads
 * the fields at call time, so the setters must run first. Parking and total fees are always
 * written. Each other row is made visible only when its amount is present and, for transaction and
 * SMS fees, above zero or, for fuel surcharge and discount, non-zero. Every amount shown is
 * formatted by MoneyFormatter.
 */
package co.uk.zaltevel.android.booking;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.MoneyFormatter;

import androidx.core.content.ContextCompat;

public class CostBreakdownViewBuilder {
    /**
     * A null amount leaves its row not made visible, except for parking and total fees, which are
     * always passed to the formatter.
     */
    protected Integer smsStopFee;
    protected Integer smsReminderFee;
    protected Integer smsConfirmFee;
    protected Integer discountAmount;
    protected Integer transactionFee;
    protected Integer totalFee;
    protected Integer parkingFee;
    protected Integer fuelSurcharge;
    private MoneyFormatter costFormatter;

    /**
     * Inflates and returns a view with the correct amount cost breakdown attached.
     */
    public View createView(Context context) {
        costFormatter = new MoneyFormatter();
        View costBreakdownView = LayoutInflater.from(context).inflate(R.layout.dialog_cost_breakdown, null, false);

        ((TextView) costBreakdownView.findViewById(R.id.parkingFee)).setText(costFormatter.format(parkingFee));
        ((TextView) costBreakdownView.findViewById(R.id.totalFee)).setText(costFormatter.format(totalFee));

        // A zero or negative transaction fee is treated like null, and its row is not shown.
        if (transactionFee != null && transactionFee > 0) {
            TextView convenienceFeeTitle = (TextView) costBreakdownView.findViewById(R.id.convenience_fee_title);

            String feeTxt = context.getResources().getString(R.string.confirm_booking_cost_transaction_fee);
            SpannableStringBuilder ssb = new SpannableStringBuilder(feeTxt);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_info);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable);

            // Two spaces are appended and the image span covers only the last, leaving one space
            // between text and icon; e.g. a 3-character title grows to 5 and the span covers index
            // 4 to 5.
            ssb.append("  ");
            ssb.setSpan(imageSpan, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            convenienceFeeTitle.setText(ssb);

            ((TextView) costBreakdownView.findViewById(R.id.transactionFee)).setText(costFormatter.format(transactionFee));
            costBreakdownView.findViewById(R.id.transactionFeeRow).setVisibility(View.VISIBLE);

            // Tapping the fee title hands the whole breakdown view and the context to
            // ConvenienceFeeToggleListener.
            convenienceFeeTitle.setOnClickListener(new ConvenienceFeeToggleListener(costBreakdownView, context));
        }
        // The shared SMS heading row is shown if any one of the three SMS fees is above zero.
        View smsFeesRow = costBreakdownView.findViewById(R.id.smsFeesRow);

        if (smsConfirmFee != null && smsConfirmFee > 0) {
            ((TextView) costBreakdownView.findViewById(R.id.smsConfirmFee)).setText(costFormatter.format(smsConfirmFee));
            costBreakdownView.findViewById(R.id.smsConfirmFeeRow).setVisibility(View.VISIBLE);
            smsFeesRow.setVisibility(View.VISIBLE);
        }

        if (smsReminderFee != null && smsReminderFee > 0) {
            ((TextView) costBreakdownView.findViewById(R.id.smsReminderFee)).setText(costFormatter.format(smsReminderFee));
            costBreakdownView.findViewById(R.id.smsReminderFeeRow).setVisibility(View.VISIBLE);
            smsFeesRow.setVisibility(View.VISIBLE);
        }

        if (smsStopFee != null && smsStopFee > 0) {
            ((TextView) costBreakdownView.findViewById(R.id.smsStopFee)).setText(costFormatter.format(smsStopFee));
            costBreakdownView.findViewById(R.id.smsStopFeeRow).setVisibility(View.VISIBLE);
            smsFeesRow.setVisibility(View.VISIBLE);
        }

        // A positive amount is labelled as a surcharge and a negative one as a discount, both
        // inside the same title string; the amount itself goes to the formatter unchanged.
        if (fuelSurcharge != null && fuelSurcharge != 0) {
            String descriptorText;
            if (fuelSurcharge > 0){
                descriptorText = context.getResources().getString(R.string.surcharge);
            } else {
                descriptorText = context.getResources().getString(R.string.discount);
            }
            ((TextView) costBreakdownView.findViewById(R.id.fuel_type_surcharge_title))
                    .setText(context.getResources().getString(R.string.fuel_type_surcharge_title, descriptorText));
            ((TextView) costBreakdownView.findViewById(R.id.fuel_type_surcharge_amount)).setText(costFormatter.format(fuelSurcharge));
            costBreakdownView.findViewById(R.id.fuel_type_surcharge_row).setVisibility(View.VISIBLE);
        }

        // Any non-zero discount is shown, whatever its sign.
        if (discountAmount != null && discountAmount != 0) {
            ((TextView) costBreakdownView.findViewById(R.id.discount_code_amount)).setText(costFormatter.format(discountAmount));
            costBreakdownView.findViewById(R.id.discount_code_row).setVisibility(View.VISIBLE);
        }

        return costBreakdownView;
    }

    public void setTransactionFee(Integer transactionFee) {
        this.transactionFee = transactionFee;
    }

    public void setTotalFee(Integer totalFee) {
        this.totalFee = totalFee;
    }

    public void setDiscountAmount(Integer discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setFuelSurcharge(Integer fuelSurcharge) {
        this.fuelSurcharge = fuelSurcharge;
    }

    public void setParkingFee(Integer parkingFee) {
        this.parkingFee = parkingFee;
    }

    public void setSmsConfirmFee(Integer smsConfirmFee) {
        this.smsConfirmFee = smsConfirmFee;
    }

    public void setSmsReminderFee(Integer smsReminderFee) {
        this.smsReminderFee = smsReminderFee;
    }

    public void setSmsStopFee(Integer smsStopFee) {
        this.smsStopFee = smsStopFee;
    }
}
