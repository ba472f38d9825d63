package co.uk.zaltevel.android.viewModels;

import api.model.response.AdditionalRcResponse;
import app.api.ThreeDsTokenTask;

import rx.Observable;
import rx.functions.Func1;

/**
 * Rx mapping step. After an additional session response, it starts a 3-D Secure token task only
 * when the session requires one.
 */
public final class ParkingSessionFunc implements Func1 {

    public final ParkingSessionViewModel viewModel;

    public ParkingSessionFunc(ParkingSessionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object call(Object obj) {
        ParkingSessionViewModel parkingSessionViewModel = viewModel;
        AdditionalRcResponse response = (AdditionalRcResponse) obj;

        // A failed response, a missing session, or no 3DS requirement returns Observable.just(null)
        // instead. The operator and zone IDs must parse as int, or NumberFormatException is
        // thrown.
        if (!response.isSuccess() || response.getSession() == null || !response.getSession().getThreeDSRequired()) {
            return Observable.just(null);
        } else
            return new ThreeDsTokenTask(parkingSessionViewModel.getApplication(),
                    Integer.parseInt(response.getSession().getOperatorId()),
                    Integer.parseInt(response.getSession().getZoneUniqueId())
            ).execute();
    }
}
