/*
 * Fills one parking-zone card in a RecyclerView list from a ParkingZone model. The constructor
 * looks up each child view once and keeps the context, a ZoneUtils for zone-type and ULEZ checks,
 * and a DateTimeHelper for purchase dates. bind sets the zone number, icon, session-type tag and
 * purchase date. bindAvailability fills the availability row, and bindDistance or setDistance
 * (from a device Location) fills the distance text. The purchase-date text in bind reads the
 * distance view's current text, so what was bound to distance before bind changes its output.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.model.DistanceUnit;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.utils.NavigationHelper;
import co.uk.zaltevel.android.utils.ZoneUtils;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import app.account.model.BayOccupancy;
import app.account.model.ParkingZone;

public class ParkingCardViewHolder extends RecyclerView.ViewHolder {
  private final TextView zoneNumberView;
  private final TextView zoneNameView;
  private final TextView zoneLocationView;
  private final LinearLayout availabilityLayout;
  private final ImageView availabilityImage;
  private final TextView availabilityLabel;
  private final TextView distanceView;
  private final TextView sessionTypeView;
  private final View menuView;
  private final View menuAnchor;
  private final View ulezButton;
  private final LinearLayout favouriteView;
  private final TextView purchaseDateView;
  private final ZoneUtils zoneUtils;
  private final DateTimeHelper addressFormatter;
  private final Context context;

  //-------------------------------------------------------------------
  // Instance
  //-------------------------------------------------------------------

  public ParkingCardViewHolder(View itemView) {
    super(itemView);
    CardView cardView = (CardView) itemView.findViewById(R.id.card_parking);
    zoneNumberView = (TextView) itemView.findViewById(R.id.zone_number);
    zoneNameView = (TextView) itemView.findViewById(R.id.zone_name);
    zoneLocationView = (TextView) itemView.findViewById(R.id.zone_location);
    availabilityLayout = (LinearLayout) itemView.findViewById(R.id.availability_linear_layout);
    availabilityImage = (ImageView) itemView.findViewById(R.id.availability_status_image);
    availabilityLabel = (TextView) itemView.findViewById(R.id.availability_status_label);
    distanceView = (TextView) itemView.findViewById(R.id.location_distance);
    menuView = itemView.findViewById(R.id.menu);
    menuAnchor = itemView.findViewById(R.id.menu_anchor);
    ulezButton = itemView.findViewById(R.id.ulez_button);
    favouriteView = (LinearLayout) itemView.findViewById(R.id.favourite_view);
    sessionTypeView = (TextView) itemView.findViewById(R.id.session_type);
    purchaseDateView = (TextView) itemView.findViewById(R.id.purchase_date);
    zoneUtils = new ZoneUtils();
    addressFormatter = new DateTimeHelper();
    context = itemView.getContext();
  }

  /**
   * Computes the straight-line distance from the device to the zone and shows it in miles, or
   * hides the distance view when the zone has no latitude or longitude.
   */
  public void setDistance(Location location, ParkingZone zone) {
    if (zone.getLatitude() == null || zone.getLongitude() == null) {
      distanceView.setVisibility(View.GONE);
    } else {
      // A Location with an empty provider name only holds the zone's coordinates so that
      // Location.distanceTo can measure to it.
      Location zLocation = new Location("");
      zLocation.setLongitude(zone.getLongitude());
      zLocation.setLatitude(zone.getLatitude());
      DecimalFormat f = new DecimalFormat("0.#");
      // With "0.#" and DOWN, the value is truncated to one decimal, never rounded up. For example,
      // 1.99 shows as "1.9" and 0.95 as "0.9".
      f.setRoundingMode(RoundingMode.DOWN);

      DistanceUnit units = DistanceUnit.MILE;
      float distanceInMetres = location.distanceTo(zLocation);
      float distanceInKilometres = distanceInMetres / 1000;
      double distance = (units == DistanceUnit.MILE)
          ? units.fromKm(distanceInKilometres)
          : distanceInKilometres;
      String distanceStr = f.format(distance);
      String unitStr = context.getString(units.getResId());

      // The R.string.mile label replaces the unit's own label when the shown number is exactly "1"
      // or below one; for example, 0.5 miles formats as "0.5", starts with "0" and takes the mile
      // label.
      if (units == DistanceUnit.MILE && (distanceStr.equals("1") || distanceStr.startsWith("0"))) {
        unitStr = context.getString(R.string.mile);
      }

      String distanceText;
      // Values up to 0.9 show as "< 1" plus the unit, and larger values use the truncated number,
      // so 0.95 miles shows "0.9" through the zone_distance format while exactly 0.9 shows "< 1".
      if (distance > 0.9) {
        distanceText = String.format(context.getString(R.string.zone_distance), distanceStr,
            unitStr);
      } else {
        distanceText = String.format("< 1 %s", unitStr);
      }

      distanceView.setText(distanceText);
      distanceView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Writes the zone's number, name, location, street-type icon, session tag and purchase date into
   * the card.
   */
  public void bind(ParkingZone zone) {
    zoneNumberView.setText(zone.getZoneNumber());
    zoneNameView.setText(zone.getZoneName());

    // Zones that ZoneUtils reports as type two get the off-street icon and all others get the
    // on-street icon, drawn to the left of the zone number.
    int res = zoneUtils.isTypeTwo(zone.getZoneType())
            ? R.drawable.ic_parking_offstreet
            : R.drawable.ic_parking_onstreet;
    Drawable img = ContextCompat.getDrawable(zoneNumberView.getContext(), res);
    zoneNumberView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

    StringBuilder tagsText = new StringBuilder();

    // Label for the zone's session type
    String sessionType;
    // The checks run in order and the first match wins: buy-time charge method, then stop-start,
    // then auto-pay enabled, then permit-only. A null charge method or auto-pay flag fails its
    // test, and when nothing matches the label is empty.
    Integer actionType = zone.getChargeMethod();
    if (actionType != null && actionType == ActionType.BUYTIME.getValue()) {
      sessionType = context.getString(R.string.auto_buy_time);
    } else {
      actionType = zone.getChargeMethod();
      if (actionType != null && actionType == ActionType.STOPSTART.getValue()) {
        sessionType = context.getString(R.string.auto_start_stop);
      } else {
        Boolean autoPay = zone.getAutoPayEnabled();
        if (autoPay != null && autoPay) {
          sessionType = context.getString(R.string.autopay_page_title);
        } else if (zone.isPermitOnly()) {
          sessionType = context.getString(R.string.permit_parking_only);
        } else {
          sessionType = "";
        }
      }
    }
    tagsText.append(sessionType);
    // The separator is appended even when the session label is empty, so the session tag text is
    // never empty.
    tagsText.append(" • ");

    // Concatenate any text or markers to one string
    String sessionTag = tagsText.toString();
    String nextTag = null;

    String purchaseDateText = zone.getPurchaseDate();
    // For ULEZ zones whose distance view is still empty, the formatted date gets its own leading
    // separator; otherwise the date stands alone. A null purchase date leaves null text in the
    // purchase-date view.
    if (zoneUtils.isUlezZone(zone) && distanceView.getText().length() == 0) {
      nextTag = (purchaseDateText != null) ? " • " + addressFormatter.formatDateString(purchaseDateText, context) : null;
    } else if (purchaseDateText != null) {
      nextTag = addressFormatter.formatDateString(purchaseDateText, context);
    }

    // These views are null-checked because findViewById returns null when the inflated layout has
    // no view with that id.
    if (zoneLocationView != null) {
      zoneLocationView.setText(zone.getZoneLocation());
    }

    if (purchaseDateView != null) {
      purchaseDateView.setText(nextTag);
    }

    if (sessionTypeView != null) {
      sessionTypeView.setText(sessionTag);
    }

    // ParkBee zones overwrite the number text set above with the number, a separator and the
    // ParkBee label.
    if (zone.getProvider() == Provider.ParkBee) {
      String label = zone.getZoneNumber() + " • " + context.getString(R.string.park_bee);
      zoneNumberView.setText(label);
    }
  }

  public View getMenuAnchor() {
    return menuAnchor;
  }

  public LinearLayout getFavouriteView() {
    return favouriteView;
  }

  public View getMenu() {
    return menuView;
  }

  public View getUlezButton() {
    return ulezButton;
  }

  public void bindAvailability(ParkingZone zone) {
    // A null availability hides the whole row. Otherwise colour codes 1, 2 and 3 map to busy,
    // moderate and quiet, and any other code shows the unknown icon with an empty label.
    BayOccupancy availability = zone.getAvailability();
    if (availability == null) {
      availabilityLayout.setVisibility(View.GONE);
    } else {
      availabilityLayout.setVisibility(View.VISIBLE);
      switch (availability.getColourCode()) {
        case 1:
          availabilityImage.setImageResource(R.drawable.ic_busy);
          availabilityLabel.setText(R.string.zone_availability_busy);
          break;
        case 2:
          availabilityImage.setImageResource(R.drawable.ic_moderate);
          availabilityLabel.setText(R.string.zone_availability_moderate);
          break;
        case 3:
          availabilityImage.setImageResource(R.drawable.ic_quiet);
          availabilityLabel.setText(R.string.zone_availability_quiet);
          break;
        default:
          availabilityImage.setImageResource(R.drawable.ic_unknown);
          availabilityLabel.setText("");
          break;
      }
    }
  }

  /**
   * Shows the zone's own distance string, formatted by NavigationHelper, and hides the view when
   * there is none. A non-numeric string makes Double.parseDouble throw NumberFormatException.
   */
  public void bindDistance(ParkingZone zone) {
    String distance;
    if (zone.getDistance() == null) {
      distance = null;
    } else {
      double distanceValue = Double.parseDouble(zone.getDistance());
      distance = new NavigationHelper().formatDistance(context, distanceValue);
    }
    // ULEZ zones get a leading separator before the distance, matching the separator bind can add
    // before their purchase date.
    if (distance != null && zoneUtils.isUlezZone(zone)) {
      distance = " • " + distance;
    }

    if (distance == null) {
      distanceView.setVisibility(View.GONE);
    } else {
      distanceView.setText(distance);
      distanceView.setVisibility(View.VISIBLE);
    }
  }
}
