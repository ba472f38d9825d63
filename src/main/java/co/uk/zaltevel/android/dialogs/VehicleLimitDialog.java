/*
 * Popup that tells the user a vehicle cannot be added and offers cancel and register actions. It
 * sets its own content view instead of calling configure, and it reports the register choice
 * through a one-shot subject.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import co.uk.zaltevel.android.R;

import rx.subjects.PublishSubject;

public class VehicleLimitDialog extends PopupDialog {
    private PublishSubject<Void> confirmSignal = PublishSubject.create();

    public VehicleLimitDialog(Context context, String errorMessage) {
        super(context);

        View contentView = getLayoutInflater().inflate(R.layout.dialog_vehicle_limit, null);
        setContentView(contentView);

        TextView message = (TextView) contentView.findViewById(R.id.dialog_vehicle_limit_msg);
        if (message != null) {
            // A null or empty error message falls back to cannot_add_vehicle_msg formatted with 0.
            if (errorMessage != null && errorMessage.length() > 0) {
                message.setText(errorMessage);
            } else {
                message.setText(getContext().getString(R.string.cannot_add_vehicle_msg, 0));
            }
        }
        contentView.findViewById(R.id.dialog_vehicle_limit_cancel).setOnClickListener(new CancelVehicleLimitClickListener(this));
        contentView.findViewById(R.id.dialog_vehicle_limit_register).setOnClickListener(v -> {
            PublishSubject<Void> signal = confirmSignal;
            if (signal != null) {
                // The subject emits once and then completes, so subscribers receive a single
                // confirm event; the dialog dismisses whether or not the subject exists.
                signal.onNext(null);
                confirmSignal.onCompleted();
            }
            dismiss();
        });
    }

    public PublishSubject<Void> getConfirmSignal() {
        return confirmSignal;
    }
}
