/*
 * Builds and shows a stop-parking confirmation popup for a parking session and reports the user's
 * response through dialogResultSubject. The message and positive button depend on whether the
 * session is paid. The remote flag "percentage_show_price_breakdown" picks between a plain message
 * and a scrollable custom layout, where tapping the message reveals a hidden cost breakdown. Both
 * the positive button and cancelling emit true. showStopParkingDialog must run before
 * showPriceBreakdown, since it assigns the tracker that showPriceBreakdown uses.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.uk.zaltevel.android.PaymentDefaults;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.booking.CostBreakdownViewBuilder;
import co.uk.zaltevel.android.defaults.map.DefaultMapSettings;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.MoneyFormatter;

import app.account.model.ParkingSession2;
import app.account.model.PaymentSummary;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

import rx.subjects.PublishSubject;
import androidx.core.content.ContextCompat;

/**
 * Class used to create the Stop Parking prompt.
 */

public class StopParkingDialogHelper {


    // subjects and callbacks
    private PublishSubject<Boolean> dialogResultSubject = PublishSubject.create();
    /**
     * Assigned on each showStopParkingDialog call and null before the first one.
     */
    private CompositeEventTracker analyticsTracker;

    // region - Public API

    public void showStopParkingDialog(final Context context, ParkingSession2 activeSession) {
        // Show dialog confirming whether the driver wants to stop parking or not
        final PaymentSummary costs = activeSession.getCosts();
        analyticsTracker = CompositeEventTracker.getInstance(context);

        // The total is formatted once and inserted into whichever message is chosen below.
        final String totalCost = new MoneyFormatter().format(costs.getTotal());

        String message;
        String positiveText;

        // A paid session gets the confirm text with a Close button; an unpaid one gets the
        // not-paid text with a pay-for-parking button.
        if (activeSession.isPaid()) {
            message = context.getString(R.string.activity_session_stop_parking_confirm, totalCost);
            positiveText = context.getString(R.string.close);
        } else {
            message = context.getString(R.string.activity_session_stop_parking_not_paid, totalCost);
            positiveText = context.getString(R.string.pay_for_parking);
        }

        PopupDialog.PopupDialogBuilder stopParkingDialogBuilder = new PopupDialog.PopupDialogBuilder(context);

        // The same flag is read again below to label the user in Amplitude, so both reads decide
        // the variant together.
        if (RemoteConfig.getInstance().getBoolean("percentage_show_price_breakdown")) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent because it is added to the ScrollView built below.
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.stop_parking_dialog, null);

            TextView messageTextView = (TextView) linearLayout.findViewById(R.id.message);
            messageTextView.setText(message);

            CostBreakdownViewBuilder costBreakdownViewBuilder = new CostBreakdownViewBuilder();
            costBreakdownViewBuilder.setTotalFee(costs.getTotal());
            costBreakdownViewBuilder.setParkingFee(costs.getParkingFee());
            costBreakdownViewBuilder.setTransactionFee(costs.getConvenienceFee());
            costBreakdownViewBuilder.setSmsConfirmFee(costs.getSmsCharges().getSmsConfirm());
            costBreakdownViewBuilder.setSmsReminderFee(costs.getSmsCharges().getSmsEnd());
            costBreakdownViewBuilder.setSmsStopFee(costs.getSmsCharges().getSmsStop());
            costBreakdownViewBuilder.setDiscountAmount(costs.getPromoDiscountPrice());
            costBreakdownViewBuilder.setFuelSurcharge(costs.getDieselSurchargeCost());

            DefaultMapSettings defaultMapSettings = PaymentDefaults.helper;

            View breakdownView = costBreakdownViewBuilder.createView(context);

            // The breakdown sits under the message and starts hidden until the message is tapped.
            linearLayout.addView(breakdownView);
            breakdownView.setVisibility(View.GONE);

            SpannableStringBuilder ssb = new SpannableStringBuilder(message);

            Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_info);
            // An ImageSpan draws nothing unless its drawable has bounds, so they are set to the
            // icon's intrinsic size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            ImageSpan span = new ImageSpan(d);
            ssb.append("  ");
            int position = ssb.length();
            // Two spaces are appended and the span covers only the last one, leaving one plain
            // space before the icon. For a 20-character message, the length becomes 22 and the
            // icon spans [21, 22).
            ssb.setSpan(span, position - 1, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageTextView.setText(ssb);

            String finalMessage = message;
            // The click passes the plain message, so showPriceBreakdown replaces the icon text
            // with text that has no icon.
            messageTextView.setOnClickListener(v -> showPriceBreakdown(breakdownView, messageTextView, finalMessage, v));

            // Init scroll view to avoid dialog overflow and add view
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(linearLayout);
            // The custom view is used instead of a plain message, so the builder's message field
            // stays unset on this branch.
            stopParkingDialogBuilder.customView = scrollView;

        } else {
            stopParkingDialogBuilder.message = message;
        }

        // Cancelable lets the back button or an outside tap close the popup, which fires
        // cancelListener.
        stopParkingDialogBuilder.cancelable = true;

        stopParkingDialogBuilder.setTitle(R.string.activity_session_stop_parking_title);
        DialogInterface.OnClickListener listener = (dlg, which) -> dialogResultSubject.onNext(true);
        stopParkingDialogBuilder.positiveText = positiveText;
        stopParkingDialogBuilder.positiveListener = listener;

        // There is no negative button; cancelling emits the same true as the positive button.
        stopParkingDialogBuilder.cancelListener = dialog -> dialogResultSubject.onNext(true);

        stopParkingDialogBuilder.show();

        Identify properties = new Identify();
        // The user property records which variant was shown: "Yes" for the breakdown layout, "No"
        // for the plain message.
        properties.set("Price breakdown group", RemoteConfig.getInstance().getBoolean("percentage_show_price_breakdown") ? "Yes" : "No");
        Amplitude.getInstance().identify(properties);
    }

    public void showPriceBreakdown(View breakdownView, TextView textView, String message, View v) {
        // Tracking here needs analyticsTracker, which is set only by showStopParkingDialog.
        analyticsTracker.track("view_price_breakdown", null);
        breakdownView.setVisibility(View.VISIBLE);
        // Resetting the text to the plain message removes the info icon once the breakdown is
        // visible.
        textView.setText(message);
    }

    // endregion

    // region - Callbacks

    public PublishSubject<Boolean> getDialogResultSubject() {

        return dialogResultSubject;
    }

    // endregion

}
