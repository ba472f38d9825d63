package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Locale;

import api.model.response.BaseResponse;
import api.model.response.GraceResponse;
import app.account.model.ParkingSession2;
import app.account.model.RobotReturn;
import app.account.model.Vehicle;
import app.account.request.VehicleChangeRequest;
import app.api.ExtendSessionRequest;
import app.api.RefundGraceRequest;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.parcels.VehicleParcel;
import co.uk.zaltevel.android.utils.UiUtils;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.RobotReturnCode;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Changes the vehicle of a session to a registration the user types. A caller that waits for a
 * result gets RESULT_OK with the new vehicle under "SWAPPED_VEHICLE", or 99 when the session's
 * vehicle can no longer be changed; otherwise a confirmation leads back to the main screen.
 */
public class SwapVehicleActivity extends BaseActivity {

    /**
     * The result code for a session whose vehicle can no longer be changed.
     */
    public static final int RESULT_SWAP_REJECTED = 99;

    private ParkingSession2 session;
    private TextInputLayout vrmLayout;
    private Subscription subscription;

    /**
     * With checkAllowed the screen first asks the server whether the session's vehicle may still
     * be changed; callers that asked already pass false.
     */
    public static Intent createIntent(Context context, ParkingSession2 session, boolean checkAllowed) {
        Intent intent = new Intent(context, SwapVehicleActivity.class);
        intent.putExtra("tag_session", session);
        intent.putExtra("tag_check_allowed", checkAllowed);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_vehicle);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = getIntent().getParcelableExtra("tag_session");
        List<Vehicle> vehicles = session != null ? session.getVehicles() : null;
        // Only a session with exactly one vehicle can have it changed.
        if (vehicles == null || vehicles.size() != 1) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.current_vehicle)).setText(
                getString(R.string.swap_vehicle_current_vehicle) + " " + vehicles.get(0).getVrm());
        vrmLayout = findViewById(R.id.vrm_input_layout);
        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this::onSaveClicked);

        if (getIntent().getBooleanExtra("tag_check_allowed", false)) {
            showProgress(true);
            subscription = new RefundGraceRequest(this, session.getAuditLink()).execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onGraceResponse, this::onError);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onGraceResponse(GraceResponse response) {
        showProgress(false);
        RobotReturn grace = response.getGrace();
        if (!response.isSuccess()) {
            showErrorResponse(response);
        } else if (grace == null || !isChangeAllowed(grace.getReturnCode())) {
            setResult(RESULT_SWAP_REJECTED);
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
            builder.title = getString(R.string.swap_vehicle_title);
            builder.message = getString(R.string.swap_vehicle_not_allowed);
            builder.cancelable = false;
            builder.setPositiveButton(R.string.close, new DismissSwapVehicleListener(this));
            builder.show();
        }
    }

    /**
     * The same codes as the refund centre's wrong-vehicle check, for sessions and for permits.
     */
    private static boolean isChangeAllowed(RobotReturnCode code) {
        return code == RobotReturnCode.INGRACEPERIOD || code == RobotReturnCode.WHOLESESSION
                || code == RobotReturnCode.ALWAYSAMENDABLE || code == RobotReturnCode.INGRACEPERIODPERMIT
                || code == RobotReturnCode.WHOLESESSIONPERMIT || code == RobotReturnCode.ALWAYSAMENDABLEPERMIT;
    }

    private void onSaveClicked(View view) {
        String vrm = vrmLayout.getEditText().getText().toString().trim();
        vrmLayout.setError(null);
        if (TextUtils.isEmpty(vrm)) {
            vrmLayout.setError(getString(R.string.error_field_required));
            return;
        }
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
        builder.title = getString(R.string.swap_vehicle_title);
        builder.message = getString(R.string.swap_vehicle_confirm, vrm);
        builder.setPositiveButton(R.string.swap_vehicle_button, (dialog, which) -> swapVehicle(vrm));
        builder.setNegativeButton(R.string.cancel, new CancelSwapVehicleListener(this));
        builder.show();
    }

    private void swapVehicle(String vrm) {
        VehicleChangeRequest request = new VehicleChangeRequest();
        request.setAuditlink(session.getAuditLink());
        request.setCurrentVehicleId(session.getVehicles().get(0).getVehicleId());
        request.setNewVrm(vrm);
        showProgress(true);
        subscription = new ExtendSessionRequest(this, request).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onSwapResponse(vrm, (BaseResponse) response), this::onError);
    }

    private void onSwapResponse(String vrm, BaseResponse response) {
        showProgress(false);
        if (!response.isSuccess()) {
            showErrorResponse(response);
            return;
        }
        VehicleParcel vehicle = new VehicleParcel(session.getVehicles().get(0));
        vehicle.setRegistrationNumber(vrm.toUpperCase(Locale.ROOT));
        Intent data = new Intent();
        data.putExtra("SWAPPED_VEHICLE", vehicle);
        setResult(Activity.RESULT_OK, data);
        if (getCallingActivity() != null) {
            finish();
            return;
        }
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
        builder.title = getString(R.string.swap_vehicle_title);
        builder.message = getString(R.string.swap_vehicle_done, vrm.toUpperCase(Locale.ROOT));
        builder.cancelable = false;
        builder.setPositiveButton(R.string.close, new SwapVehicleDoneListener(this));
        builder.show();
    }

    private void showErrorResponse(BaseResponse response) {
        String message = response.getErrors() != null && !response.getErrors().isEmpty()
                ? response.getErrors().get(0).getErrorMessage() : getString(R.string.generic_sorry_error);
        UiUtils.showInfoMessage(this, message, false);
    }

    private void onError(Throwable throwable) {
        showProgress(false);
        UiUtils.showThrowableMessage(this, throwable, false);
    }
}
