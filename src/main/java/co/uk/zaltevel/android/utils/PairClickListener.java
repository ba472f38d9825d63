/*
 * View click listener that pushes the stored parking session and zone code, as one Pair, onto the
 * error subject of the given ChooseLocationSubjects, so subscribers to that subject receive both
 * values together.
 */
package co.uk.zaltevel.android.utils;

import android.view.View;

import androidx.core.util.Pair;

import app.account.model.ParkingSession;
import co.uk.zaltevel.android.chooseLocation.ChooseLocationSubjects;

public final class PairClickListener implements View.OnClickListener {
    public final ChooseLocationSubjects presenter;
    public final ParkingSession location;
    public final String zoneCode;

    @Override
    public final void onClick(View view) {
        this.presenter.getErrorSubject().onNext(new Pair<>(this.location, this.zoneCode));
    }

    public PairClickListener(ChooseLocationSubjects locationSubjects, ParkingSession location, String zoneCode) {
        super();
        this.presenter = locationSubjects;
        this.location = location;
        this.zoneCode = zoneCode;
    }
}
