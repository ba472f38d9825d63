package co.uk.zaltevel.android.search;

import android.content.Context;

import co.uk.zaltevel.android.R;

import java.util.List;

import app.account.model.ParkingZone;
import api.model.response.ErrorDetail;
import api.model.response.ZonesResponse;

public final class ZoneResponseMapper implements r.o.f<ZonesResponse, r.f<List<ParkingZone>>> {

    public final Context context;

    public ZoneResponseMapper(Context context) {
        this.context = context;
    }

    @Override
    public final r.f<List<ParkingZone>> call(ZonesResponse zonesResponse) {
        List<ErrorDetail> errors = zonesResponse.getErrors();

        // On failure only the first error detail is used. A null or empty message falls back to
        // the generic sorry text, as does a missing error list.
        if (zonesResponse.isSuccess()) {
            return r.p.e.h_2.D(zonesResponse.getZones());
        } else {
            if (errors != null && errors.size() > 0) {
                String errorMessage = errors.get(0).getErrorMessage();
                if (errorMessage != null && errorMessage.length() != 0) {
                    return r.f.k(new Exception(errors.get(0).getErrorMessage()));
                }
            }

            return r.f.k(new Exception(context.getString(R.string.generic_sorry_error)));

        }

    }
}
