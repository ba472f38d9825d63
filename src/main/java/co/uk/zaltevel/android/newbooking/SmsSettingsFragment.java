/*
 * Binds three SMS notification toggles (booking confirmation, expiry reminder and parking stop) to
 * the SmsPreferences basket in the activity-scoped ParkViewModel. When the basket changes,
 * bindSettings copies its flags onto the toggles and subscribes to each toggle's selection stream.
 * Each toggle change writes the flag back into the same preferences object and clears that row's
 * error styling. Three other view model flags put their row into the error style. onCreateView
 * gets the view model and binds every view before registering observers, and onViewCreated then
 * asks the view model to refresh its check status. The tariff text carries a prices link handled
 * by PricesLinkSpan.
 */
package co.uk.zaltevel.android.newbooking;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.fragments.PricesBottomSheetFragment;
import co.uk.zaltevel.android.viewModels.ParkViewModel;
import co.uk.zaltevel.android.widgets.OnOffToggleView;

import app.account.model.SmsPreferences;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SmsSettingsFragment extends Fragment {
    private TextView smsBookingConfirmError;
    private OnOffToggleView smsBookingConfirmToggle;
    private TextView smsBookingConfirmLabel;
    private TextView smsBookingReminderError;
    private TextView smsBookingStopError;
    private TextView smsExpiryReminderLabel;
    private OnOffToggleView smsExpiryReminderToggle;
    private TextView smsParkingStopLabel;
    private OnOffToggleView smsParkingStopToggle;
    private TextView tariffMessage;
    /**
     * Held here so PricesLinkSpan can dismiss the previous sheet before showing a new one.
     */
    PricesBottomSheetFragment pricesBottomSheet;
    /**
     * Also read by PricesLinkSpan for the current zone.
     */
    ParkViewModel viewModel;

    /**
     * Null settings, or a null flag, leave the matching toggle as it is. The subscriptions are
     * still made, and their handlers then only update the label and the error.
     */
    public void bindSettings(final SmsPreferences settings) {
        if (settings != null) {
            if (settings.getSmsConfirm() != null) {
                this.smsBookingConfirmToggle.setSelected(settings.getSmsConfirm());
            }
            if (settings.getSmsReminder() != null) {
                this.smsExpiryReminderToggle.setSelected(settings.getSmsReminder());
            }
            if (settings.getSmsStop() != null) {
                this.smsParkingStopToggle.setSelected(settings.getSmsStop());
            }
        }
        // Each handler receives the same settings object, so toggling changes the basket value in
        // place.
        this.smsBookingConfirmToggle.getSelectionSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override // rx.functions.Action1
            public final void call(Object obj) {
                SmsSettingsFragment.this.onConfirmToggled(settings, (Boolean) obj);
            }
        });
        this.smsExpiryReminderToggle.getSelectionSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override // rx.functions.Action1
            public final void call(Object obj) {
                SmsSettingsFragment.this.onReminderToggled(settings, (Boolean) obj);
            }
        });
        this.smsParkingStopToggle.getSelectionSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override // rx.functions.Action1
            public final void call(Object obj) {
                SmsSettingsFragment.this.onStopToggled(settings, (Boolean) obj);
            }
        });
        // The prices phrase is both inserted into the parking_prices_info text and used to find
        // where the link goes. LinkMovementMethod is what makes the span respond to taps.
        String hyperlinkText = getString(R.string.session_details_prices);
        this.tariffMessage.setMovementMethod(LinkMovementMethod.getInstance());
        this.tariffMessage.setLinkTextColor(getResources().getColor(R.color.secondary_content));
        this.tariffMessage.setText(asLink(getString(R.string.parking_prices_info, hyperlinkText), hyperlinkText, new PricesLinkSpan(this)));
    }

    /**
     * Does nothing once the fragment has no activity or the activity is finishing. Otherwise it
     * stores the flag, when there are settings to store it in, and clears the error state that
     * showConfirmError set.
     */
    private void onConfirmToggled(SmsPreferences settings, Boolean status) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (settings != null) {
                settings.setSmsConfirm(status);
            }
            this.smsBookingConfirmLabel.setTextColor(ContextCompat.getColor(activity, R.color.primary_content));
            this.smsBookingConfirmError.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as onConfirmToggled, applied to the expiry reminder flag, label and error.
     */
    private void onReminderToggled(SmsPreferences settings, Boolean status) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (settings != null) {
                settings.setSmsReminder(status);
            }
            this.smsExpiryReminderLabel.setTextColor(ContextCompat.getColor(activity, R.color.primary_content));
            this.smsBookingReminderError.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as onConfirmToggled, applied to the parking stop flag, label and error.
     */
    private void onStopToggled(SmsPreferences settings, Boolean status) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (settings != null) {
                settings.setSmsStop(status);
            }
            this.smsParkingStopLabel.setTextColor(ContextCompat.getColor(activity, R.color.primary_content));
            this.smsBookingStopError.setVisibility(View.GONE);
        }
    }

    // puts the span on every occurrence of the link text
    private SpannableString asLink(String fullText, String partHyperlink, ClickableSpan link) {
        // The one-element array holds the span passed in, and a null span leaves the text
        // unstyled. The same span object is set at each match. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Example: for "See prices for prices" and "prices"
        // (length 6), spans cover 4 to 10 and 15 to 21, then the search from 21 finds nothing and
        // ends.
        SpannableString spannedText = new SpannableString(fullText);
        ClickableSpan[] linkLength = {link};
        String fullTextString = spannedText.toString();
        int hyperlinkLength = partHyperlink.length();
        int linkStart = fullTextString.indexOf(partHyperlink);
        while (linkStart >= 0) {
            ClickableSpan someLink = linkLength[0];
            if (someLink != null) {
                spannedText.setSpan(someLink, linkStart, linkStart + hyperlinkLength, 33);
            }
            linkStart = fullTextString.indexOf(partHyperlink, linkStart + hyperlinkLength);
        }
        return spannedText;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_settings, container, false);
        // Uses the activity scope so the basket and flags match those of the other booking
        // fragments.
        this.viewModel = (ParkViewModel) new ViewModelProvider(getActivity()).get(ParkViewModel.class);
        this.smsBookingConfirmToggle = (OnOffToggleView) view.findViewById(R.id.smsBookingConfirmSelector);
        this.smsExpiryReminderToggle = (OnOffToggleView) view.findViewById(R.id.smsExpiryReminderSelector);
        this.smsParkingStopToggle = (OnOffToggleView) view.findViewById(R.id.smsParkingStopSelector);
        this.tariffMessage = (TextView) view.findViewById(R.id.tariff_message);
        this.smsBookingConfirmError = (TextView) view.findViewById(R.id.smsBookingConfirmErrorMessage);
        this.smsBookingReminderError = (TextView) view.findViewById(R.id.smsBookingReminderErrorMessage);
        this.smsBookingStopError = (TextView) view.findViewById(R.id.smsBookingStopErrorMessage);
        this.smsBookingConfirmLabel = (TextView) view.findViewById(R.id.smsBookingConfirmationLabel);
        this.smsExpiryReminderLabel = (TextView) view.findViewById(R.id.smsExpiryReminderLabel);
        this.smsParkingStopLabel = (TextView) view.findViewById(R.id.smsParkingStopLabel);
        // Every emission of the loading flag, whatever its value, turns the confirmation row into
        // its error style.
        this.viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                SmsSettingsFragment.this.showConfirmError((Boolean) obj);
            }
        });
        this.viewModel.getShowPayment().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                SmsSettingsFragment.this.showReminderError((Boolean) obj);
            }
        });
        this.viewModel.getExtendFlag().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                SmsSettingsFragment.this.showStopError((Boolean) obj);
            }
        });
        this.viewModel.getBasket().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                SmsSettingsFragment.this.bindSettings((SmsPreferences) obj);
            }
        });
        return view;
    }

    /**
     * The getView check skips the styling once the view is gone. onConfirmToggled undoes the label
     * colour and the error visibility.
     */
    private void showConfirmError(Boolean isLoading) {
        if (getView() != null) {
            this.smsBookingConfirmToggle.updateBackground(true);
            this.smsBookingConfirmLabel.setTextColor(ContextCompat.getColor(this.smsBookingConfirmLabel.getContext(), R.color.error_text_red));
            this.smsBookingConfirmError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on each change of the show payment flag and styles the reminder row. onReminderToggled
     * clears the style again.
     */
    private void showReminderError(Boolean showValue) {
        if (getView() != null) {
            this.smsExpiryReminderToggle.updateBackground(true);
            this.smsExpiryReminderLabel.setTextColor(ContextCompat.getColor(this.smsExpiryReminderLabel.getContext(), R.color.error_text_red));
            this.smsBookingReminderError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on each change of the extend flag and styles the parking stop row. onStopToggled clears
     * the style again.
     */
    private void showStopError(Boolean isExtending) {
        if (getView() != null) {
            this.smsParkingStopToggle.updateBackground(true);
            this.smsParkingStopLabel.setTextColor(ContextCompat.getColor(this.smsParkingStopLabel.getContext(), R.color.error_text_red));
            this.smsBookingStopError.setVisibility(View.VISIBLE);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewModel.refreshCheckStatus();
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
    }
}
