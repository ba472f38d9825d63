/*
 * Starts a purchase for a saved favourite without user input: the zone id, vehicle and duration
 * arrive as extras and are loaded into a ParkViewModel, whose observers drive what follows. Each
 * zone value triggers submitPayment, and a successful payment result builds session details and
 * opens the tariff and booking-confirm screens above the main screen's parents. Failures show a
 * dialog, and missing extras show an error popup whose OK button closes the screen.
 */
package co.uk.zaltevel.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.account.model.Duration;
import app.account.model.ParkingSession2;
import app.account.model.ParkingSessionDetails;
import app.account.model.ParkingZone;
import app.account.model.TariffPeriod;
import app.account.model.Vehicle;
import api.model.response.AdditionalRcResponse;
import api.model.response.BookingOptionsResponse;
import api.model.response.ErrorDetail;

import co.uk.zaltevel.android.booking.BookingConfirmActivity;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.newbooking.NewBookingTariffActivity;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.viewModels.ParkViewModel;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.FavouriteState;

import java.io.Serializable;

public class FavouriteLoadingActivity extends AppCompatActivity {
    
    /**
     * Shared with the observers registered in onCreate and read again in onBookingResponse.
     */
    private ParkViewModel viewModel;

    /**
     * value is the duration amount, counted in unit. -1 is treated as no duration.
     */
    public static Intent createIntent(Context context, String zoneId, Vehicle vehicle, String unit, int value) {
        // These keys must match those read in onCreate.
        Intent intent = new Intent(context, FavouriteLoadingActivity.class);
        intent.putExtra("tag_zone_id", zoneId);
        intent.putExtra("tag_vehicle_parcel", vehicle);
        intent.putExtra("tag_unit", unit);
        intent.putExtra("tag_value", value);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        int value;
        String zoneId;
        Vehicle vehicle;
        Bundle intentExtras;
        super.onCreate(bundle);
        this.setContentView(R.layout.favourite_loading);
        //Progress bar
        this.findViewById(R.id.progress_status).setVisibility(View.VISIBLE);

        //Toolbar
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewModel = new ViewModelProvider(this).get(ParkViewModel.class);
        zoneId = null;
        vehicle = null;
        intentExtras = this.getIntent().getExtras();
        // The unit stays empty when the extra is absent. It becomes "Minute" only when the key is
        // present but holds null.
        String name = "";
        // -1 means "no duration", matching createIntent; a caller that passes -1 explicitly is
        // treated the same way.
        value = -1;
        if (intentExtras != null) {
            if (intentExtras.containsKey("tag_zone_id")) {
                zoneId = intentExtras.getString("tag_zone_id");
            }

            if (intentExtras.containsKey("tag_unit")) {
                name = intentExtras.getString("tag_unit", "Minute");
            }

            if (intentExtras.containsKey("tag_value")) {
                value = intentExtras.getInt("tag_value", -1);
            }

            if (intentExtras.containsKey("tag_vehicle_parcel")) {
                vehicle = intentExtras.getParcelable("tag_vehicle_parcel");
            }
        }

        // All three inputs are required, and any missing one falls through to the error popup.
        if (zoneId != null && vehicle != null && value != -1) {
            //Response observer
            viewModel.getPaymentResult().observe(this, this::onBookingResponse);
            // Each zone value received triggers submitPayment, and its result reaches
            // onBookingResponse through the observer above.
            viewModel.getZone().observe(this, v -> this.viewModel.submitPayment());
            viewModel.getPurchaseError().observe(this, new Observer() {
                @Override
                public void onChanged(Object o) {
                    Throwable error = (Throwable)o;
                    if (!FavouriteLoadingActivity.this.isFinishing()) {
                        UiUtils.showThrowableMessage(FavouriteLoadingActivity.this, error, true);
                    }
                }
            });
            viewModel.getErrorMessage().observe(this, new FavouriteLoadingMessageObserver(this));
            viewModel.setSelectedLocation(vehicle);
            TariffPeriod tariffPeriod = new TariffPeriod();
            tariffPeriod.setDuration(value);
            tariffPeriod.setUnit(name);
            viewModel.setSelectedDuration(tariffPeriod);
            // The zone id reaches readIntent through a throwaway intent under "zoneId". A
            // non-numeric id makes Integer.valueOf throw NumberFormatException.
            Intent intent = new Intent();
            intent.putExtra("zoneId", Integer.valueOf(zoneId));
            viewModel.readIntent(intent);
            viewModel.setFavouriteType(FavouriteState.Favourite.getValue());
            this.viewModel.startPurchase();
            return;
        }

        // The error reported is for the first missing input, checked in the order zone, vehicle,
        // duration.
        String message;
        if (zoneId == null) {
            message = this.getString(R.string.favourite_error_no_zone);
        } else if (vehicle == null) {
            message = this.getString(R.string.favourite_error_no_vehicle);
        } else {
            message = this.getString(R.string.favourite_error_no_duration);
        }

        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
        builder.setTitle(R.string.activity_error_title);
        builder.message = message;
        builder.setPositiveButton(R.string.ok, new FavouriteLoadingFinishListener(this));
        builder.show();
    }
    
    /**
     * Only a successful response continues. Otherwise the first error message is shown, or a
     * generic message when there are no errors.
     */
    public void onBookingResponse(AdditionalRcResponse response) {
        if (response.getSuccess()) {
            // When no park result exists yet, a new one is created so the session's CV2 flag can
            // still be stored.
            BookingOptionsResponse options = (BookingOptionsResponse)this.viewModel.getParkResult().getValue();
            BookingOptionsResponse cv2 = options;
            if (options == null) {
                cv2 = new BookingOptionsResponse();
            }

            cv2.setCv2Required(response.getSession().getCv2Required());
            viewModel.setParkResult(cv2);
            // The session is taken from the view model's current payment result, not from the
            // response argument.
            ParkingSession2 session = ((AdditionalRcResponse)this.viewModel.getPaymentResult().getValue()).getSession();
            ParkingSessionDetails sessionDetails = new ParkingSessionDetails();
            sessionDetails.copyFrom(session);
            // Zone and purchase mode must be set by now; a null value throws NullPointerException
            // at its first use below.
            ParkingZone zone = (ParkingZone)this.viewModel.getZone().getValue();
            Vehicle vehicle = (Vehicle)this.viewModel.getSelectedLocation().getValue();
            sessionDetails.setCv2Required(((BookingOptionsResponse)this.viewModel.getParkResult().getValue()).getCv2Required());
            sessionDetails.setPermitId(String.valueOf(this.viewModel.getPermitId()));
            sessionDetails.setLocation((String)this.viewModel.getExtendAuditLink().getValue());
            if (this.viewModel.getHasCharge() != null && this.viewModel.getHasCharge().getValue() != null) {
                sessionDetails.setCancelled((Boolean)this.viewModel.getHasCharge().getValue());
            }

            if (zone.getCharity()!=null) {
                sessionDetails.setPermit(zone.getCharity());
            }

            sessionDetails.setChargeMethod(((ActionType)this.viewModel.getPurchaseMode().getValue()).getValue());
            // The tariff name is set only for a positive duration, so a null or zero value leaves
            // it unset.
            if (this.viewModel.getDuration().getValue() != null && (Integer)this.viewModel.getDuration().getValue() > 0) {
                sessionDetails.setTariffName(String.valueOf(this.viewModel.getDuration().getValue()));
            }

            // Paid is true only when buyable holds true; null counts as false.
            sessionDetails.setPaid((this.viewModel.getBuyable().getValue() == null || !(Boolean)this.viewModel.getBuyable().getValue()) ? false : true);
            sessionDetails.setVehicle(vehicle);
            TariffPeriod period;
            // In buy-time mode, the session id and reference carry the chosen duration amount and
            // unit; otherwise they default to 0 and "Minute". These two values then seed the
            // Duration passed to the tariff screen.
            if (this.viewModel.getPurchaseMode().getValue() == ActionType.BUYTIME) {
                period = (TariffPeriod)this.viewModel.getSelectedDuration().getValue();
                sessionDetails.setSessionId(period.getDuration());
                period = (TariffPeriod)this.viewModel.getSelectedDuration().getValue();
                sessionDetails.setReference(period.getUnit());
            } else {
                sessionDetails.setSessionId(0);
                sessionDetails.setReference("Minute");
            }

            if (this.viewModel.getSelectedDuration().getValue() != null && !TextUtils.isEmpty((CharSequence)((TariffPeriod)this.viewModel.getSelectedDuration().getValue()).getDescription())) {
                sessionDetails.setVehicleReg(((TariffPeriod)this.viewModel.getSelectedDuration().getValue()).getDescription());
            }

            sessionDetails.setProvider(zone.getProvider());
            sessionDetails.setDuration2(FavouriteState.Favourite.getValue());
            // The stack is built as the main screen's parents, then the tariff screen, then
            // booking confirm on top. Back from confirm therefore returns to the tariff screen,
            // and because this screen finishes, it is not on the stack.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            Intent actionViewIntent = new Intent(this, BookingConfirmActivity.class);
            actionViewIntent.putExtra("SessionParcel", sessionDetails);
            actionViewIntent.putExtra("ParkAgainSession", (Serializable) this.viewModel.getHasParkAgain().getValue());
            
            Duration duration = new Duration();
            duration.setUnit(sessionDetails.getReference());
            duration.setValue(sessionDetails.getSessionId());
            
            Intent tariffIntent = NewBookingTariffActivity.newIntent(this, this.viewModel.getZoneId(), duration);
            tariffIntent.putExtra("KEY_EXTEND_VEHICLE_ID", ((Vehicle)this.viewModel.getSelectedLocation().getValue()).getVehicleId());
            stackBuilder.addNextIntent(tariffIntent);
            stackBuilder.addNextIntent(actionViewIntent);
            stackBuilder.startActivities();
            this.finish();
        } else if (response.getErrors()!=null && response.getErrors().size() > 0) {
            // Only the first error is shown when there are several.
            String message = ((ErrorDetail) response.getErrors().get(0)).getErrorMessage();
            UiUtils.showDialog(this, this.getString(R.string.info), message, true);
        } else {
            UiUtils.showThrowableMessage(this, null, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
}
