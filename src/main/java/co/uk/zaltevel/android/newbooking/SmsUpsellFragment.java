/*
 * Offers an expiry reminder SMS switch when the basket in the shared ParkViewModel holds that
 * reminder explicitly off. Turning the switch sends a PutUserRequest through UserUpdateTask on the
 * io scheduler. The result comes back on the main thread to onUpsellResult, or to the error
 * handler, which re-enables the switch. A failed save puts the switch back without firing the
 * change listener again. A successful save updates the basket and restyles the row, and it records
 * the change in CompositeEventTracker and as an Amplitude user property. The zone observer
 * supplies the operator ID and zone number used in that tracking, and onViewCreated asks the view
 * model to refresh its check status.
 */
package co.uk.zaltevel.android.newbooking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.WebViewActivity;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.viewModels.ParkViewModel;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.account.model.SmsPreferences;
import app.account.model.ParkingZone;
import app.account.request.PutUserRequest;
import api.model.response.BaseResponse;
import api.model.response.ErrorDetail;
import app.api.UserUpdateTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SmsUpsellFragment extends Fragment {
    private LinearLayout feeInfoLayout;
    private TextView expiryReminderDesc;
    private TextView expiryReminderLabel;
    private SwitchMaterial reminderUpsellToggle;
    private ParkViewModel viewModel;
    private LinearLayout upsellLayout;
    private RelativeLayout upsellToggleLayout;
    private TextView reminderUpsellError;
    /**
     * Set by the zone observer and sent with the toggle tracking event. It stays null until a zone
     * arrives.
     */
    private String operatorId = null;
    private String zoneNumber = null;

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_upsell, container, false);
        FragmentActivity activity = getActivity();
        this.viewModel = (ParkViewModel) new ViewModelProvider(activity).get(ParkViewModel.class);
        this.upsellLayout = (LinearLayout) view.findViewById(R.id.smsExpiryUpsellLayout);
        this.upsellToggleLayout = (RelativeLayout) view.findViewById(R.id.smsExpiryUpsellToggleLayout);
        this.reminderUpsellToggle = (SwitchMaterial) view.findViewById(R.id.smsReminderUpsellToggle);
        this.expiryReminderLabel = (TextView) view.findViewById(R.id.smsExpiryReminderLabel);
        this.expiryReminderDesc = (TextView) view.findViewById(R.id.smsExpiryReminderDesc);
        this.reminderUpsellError = (TextView) view.findViewById(R.id.smsReminderUpsellErrorMessage);
        this.feeInfoLayout = (LinearLayout) view.findViewById(R.id.smsExpiryReminderFeeInformationLayout);
        // Every show payment change, whatever its value, marks the reminder label red and shows
        // the error. onUpsellToggleChanged clears both.
        this.viewModel.getShowPayment().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                if (getView() != null) {
                    expiryReminderLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_text_red));
                    reminderUpsellError.setVisibility(View.VISIBLE);
                }
            }
        });
        this.viewModel.getBasket().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                bindUpsellState((SmsPreferences) obj);
            }
        });
        this.viewModel.getZone().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                ParkingZone zone = (ParkingZone) obj;
                operatorId = zone.getOperatorId();
                zoneNumber = zone.getZoneNumber();
            }
        });
        return view;
    }

    /**
     * Opens WebViewActivity on the prices page built from the zone number. Nothing happens if
     * there is no zone or no zone number.
     */
    public void showFeesInformation(View view) {
        ParkingZone zone = (ParkingZone) this.viewModel.getZone().getValue();
        if (zone != null) {
            String number = zone.getZoneNumber();
            if (number != null) {
                String path = getString(R.string.session_details_prices_url, number);
                Intent intent = new Intent().setClass(getContext(), WebViewActivity.class);
                intent.putExtra("URL", Uri.parse("https://www.parking-service.example" + path).toString());
                intent.putExtra("Title", getString(R.string.session_details_prices_header));
                startActivity(intent);
            }
        }
    }

    /**
     * The switch stays disabled while the request runs, and the row's click handler checks
     * isEnabled, so a second request can't start until the first ends. setExtended is TRUE during
     * the request and set back to FALSE on both outcomes.
     */
    public void onUpsellToggleChanged(CompoundButton button, boolean isChecked) {
        this.viewModel.setNeedsTime(isChecked);
        this.expiryReminderLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_content));
        this.reminderUpsellError.setVisibility(View.GONE);
        this.viewModel.setExtended(Boolean.TRUE);
        this.reminderUpsellToggle.setEnabled(false);
        // Only the reminder flag is set in the request's SMS settings.
        SmsPreferences settings = new SmsPreferences();
        settings.setSmsReminder(Boolean.valueOf(isChecked));
        PutUserRequest request = new PutUserRequest();
        request.setSmsSettings(settings);
        new UserUpdateTask(getActivity(), request).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onUpsellResult(isChecked, (BaseResponse) response), throwable -> {
            this.viewModel.setExtended(Boolean.FALSE);
            this.reminderUpsellToggle.setEnabled(true);
            // The listener is removed before the switch is set back, so reverting does not call
            // this method and send another request. It is attached again afterwards.
            this.reminderUpsellToggle.setOnCheckedChangeListener(null);
            this.reminderUpsellToggle.setChecked(!isChecked);
            this.reminderUpsellToggle.setOnCheckedChangeListener(this::onUpsellToggleChanged);
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                UiUtils.showThrowableMessage(getActivity(), throwable, false);
            }
        });
    }

    /**
     * Runs on the main thread after the update request returns. On failure the switch is set back
     * the same way as in the error handler.
     */
    public void onUpsellResult(boolean isChecked, BaseResponse response) {
        this.viewModel.setExtended(Boolean.FALSE);
        this.reminderUpsellToggle.setEnabled(true);
        if (response.getSuccess()) {
            // The basket already held in the view model is updated with 1 or 0 and stored again.
            // This assumes a basket is present.
            SmsPreferences newSettings = (SmsPreferences) this.viewModel.getBasket().getValue();
            newSettings.setSmsReminderRaw(isChecked ? 1 : 0);
            this.viewModel.setBasket(newSettings);
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // On, the row gets the green outline and a tappable fee information link. Off, it
                // gets the grey outline and the fee link is hidden.
                if (isChecked) {
                    this.expiryReminderLabel.setText(Html.fromHtml(getString(R.string.sms_expiry_reminder_upsell_title,
                            getString(R.string.toggle_on).toLowerCase())));
                    this.expiryReminderDesc.setText(getString(R.string.sms_expiry_reminder_upsell_on));
                    this.upsellLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_rounded_square_green_outline));
                    this.feeInfoLayout.setVisibility(View.VISIBLE);
                    this.feeInfoLayout.setOnClickListener(this::showFeesInformation);
                } else {
                    this.expiryReminderLabel.setText(Html.fromHtml(getString(R.string.sms_expiry_reminder_upsell_title,
                            getString(R.string.toggle_off).toLowerCase())));
                    this.expiryReminderDesc.setText(getString(R.string.sms_expiry_reminder_upsell_off));
                    this.upsellLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_rounded_square_grey_outline));
                    this.feeInfoLayout.setVisibility(View.GONE);
                }
                Toast.makeText(activity, getString(R.string.sms_expiry_reminder_upsell_saved), Toast.LENGTH_SHORT).show();
                // Logged only while the activity is alive, together with the toast. Zone number
                // and operator ID come from the zone observer and may still be null.
                CompositeEventTracker trk = CompositeEventTracker.getInstance(activity);
                EventPropertiesBuilder bldr = new EventPropertiesBuilder();
                bldr.putString("Zone number", this.zoneNumber);
                bldr.putString("Value set", isChecked ? "On" : "Off");
                bldr.putString("Operator ID", this.operatorId);
                trk.track("sms_upsell_toggled", bldr.getParams());
                Identify props = new Identify();
                props.set("Notifications: Expiry reminder SMS", !isChecked ? "Off" : "On");
                Amplitude.getInstance().identify(props);
            }
        } else if (response.getErrors() != null && response.getErrors().size() > 0) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                String errorMessage = ((ErrorDetail) response.getErrors().get(0)).getErrorMessage();
                UiUtils.showDialog(activity, activity.getString(R.string.info), errorMessage, false);
            }
            this.reminderUpsellToggle.setOnCheckedChangeListener(null);
            this.reminderUpsellToggle.setChecked(!isChecked);
            this.reminderUpsellToggle.setOnCheckedChangeListener(this::onUpsellToggleChanged);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                UiUtils.showThrowableMessage(getActivity(), null, false);
            }
            this.reminderUpsellToggle.setOnCheckedChangeListener(null);
            this.reminderUpsellToggle.setChecked(!isChecked);
            this.reminderUpsellToggle.setOnCheckedChangeListener(this::onUpsellToggleChanged);
        }
    }

    /**
     * The upsell is shown only when the basket exists and its reminder flag is explicitly false. A
     * null basket, a null flag or a reminder already on records "No" for the toggle group and
     * leaves the row as it is.
     */
    public void bindUpsellState(SmsPreferences basket) {
        if (basket == null || basket.getSmsReminder() == null || basket.getSmsReminder().booleanValue()) {
            Identify props = new Identify();
            props.set("Expiry SMS toggle group: Yes/No", "No");
            Amplitude.getInstance().identify(props);
            return;
        }
        // Taps on the whole row act as a switch tap, but only while the switch is enabled, that
        // is, not during a request.
        this.upsellToggleLayout.setOnClickListener(view -> {
            if (this.reminderUpsellToggle.isEnabled()) {
                this.reminderUpsellToggle.performClick();
            }
        });
        this.reminderUpsellToggle.setOnCheckedChangeListener(this::onUpsellToggleChanged);
        this.viewModel.setConfirm(Boolean.TRUE);
        this.upsellLayout.setVisibility(View.VISIBLE);
        // The listener is already attached here, so this call runs onUpsellToggleChanged if it
        // changes the switch state.
        this.reminderUpsellToggle.setChecked(basket.getSmsReminder().booleanValue());
        Identify props = new Identify();
        props.set("Expiry SMS toggle group: Yes/No", "Yes");
        Amplitude.getInstance().identify(props);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewModel.refreshCheckStatus();
    }
}
