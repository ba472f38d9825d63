/*
 * Compares a locally stored favourite with its server copy, and fills a list container with one
 * tappable row per favourite. Each row shows the nickname and a "registration, duration" line, or
 * a fallback string when both are missing. Building a row also sets the given zone on the
 * favourite object and attaches a click listener that carries the location subjects, the favourite
 * and the code.
 */
package co.uk.zaltevel.android.utils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.chooseLocation.ChooseLocationSubjects;

import java.util.ArrayList;

import app.account.model.ParkingSession;
import app.account.model.ParkingSessionDetails;
import app.account.model.ParkingZone;

public class FavouriteRowBuilder {

	/**
	 * Two nulls count as the same and a single null does not. Otherwise, the local vehicle and
	 * duration and the server vehicle must all be present, and three pairs must be equal: the
	 * vehicle ids, the local duration value with the server session id, and the local duration
	 * unit with the server reference.
	 */
	public boolean isSameFavourite(ParkingSession localFavourite, ParkingSessionDetails serverFavourite) {
		if (localFavourite == null && serverFavourite == null) {
			return true;
		} else if (localFavourite == null || serverFavourite == null) {
			return false;
		} else {
			// both objects are non-null
			if (localFavourite.getVehicle() == null
					|| localFavourite.getDuration() == null
					|| serverFavourite.getVehicle() == null
					|| !objectsEqual(localFavourite.getVehicle().getVehicleId(), serverFavourite.getVehicle().getVehicleId())
					|| !objectsEqual(localFavourite.getDuration().getValue(), serverFavourite.getSessionId())
					|| !objectsEqual(localFavourite.getDuration().getUnit(), serverFavourite.getReference())) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Equality that tolerates nulls: two nulls are equal, null against a non-null value is not,
	 * and otherwise a.equals(b) decides.
	 */
	boolean objectsEqual(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	public void populateFavouriteRows(LinearLayout favouritesList,
									  ArrayList<ParkingSession> favourites,
									  ChooseLocationSubjects chosenLocation,  ParkingZone parkingZone, String code) {
		// Existing rows are removed first, so repeated calls replace the rows instead of adding
		// duplicates.
		favouritesList.removeAllViews();

		// For each favourite, create view and set
		for (ParkingSession favourite : favourites) {
			// The parent is passed only so the row gets fitting layout params. It is not attached
			// here, because addView attaches it below.
			View item = LayoutInflater.from(favouritesList.getContext()).inflate(R.layout.favourite_row, (ViewGroup) favouritesList.getParent(), false);
			TextView nicknameText = (TextView) item.findViewById(R.id.favourite_nickname);
			nicknameText.setText(favourite.getNickname());

			StringBuilder vrmAndDuration = new StringBuilder();
			if (favourite.getVehicle() != null && !TextUtils.isEmpty(favourite.getVehicle().getVrm())) {
				vrmAndDuration.append(favourite.getVehicle().getVrm());
			}

			if (favourite.getDuration() != null && !TextUtils.isEmpty(favourite.getDuration().getDescription())) {
				// The comma goes in only when a registration came first: "<vrm>, <duration>" with
				// both present, and just the duration otherwise.
				if (!TextUtils.isEmpty(vrmAndDuration)) {
					vrmAndDuration.append(", ");
				}
				vrmAndDuration.append(favourite.getDuration().getDescription());
			}

			TextView vrmAndDurationText = (TextView) item.findViewById(R.id.favourite_vehicle_and_duration);
			if (vrmAndDuration.length() > 0) {
				vrmAndDurationText.setText(vrmAndDuration.toString());
			} else {
				vrmAndDurationText.setText(favouritesList.getContext().getString(R.string.favourite_no_duration_no_vrm));
			}
			/* Set the zone on the favourite */
			favourite.setZone(parkingZone);
			item.setOnClickListener(new PairClickListener(chosenLocation,favourite, code));

			favouritesList.addView(item);
		}

	}
}
