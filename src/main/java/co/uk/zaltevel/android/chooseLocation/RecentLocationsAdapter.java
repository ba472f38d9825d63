/*
 * Adapts a list of recent ParkingZone entries to parking cards and turns user actions into events
 * on a shared ChooseLocationSubjects. Each bound card is tagged with its zone, and the click, ULEZ
 * and menu handlers read that tag back to know which zone to emit. A touch handler records where
 * the finger went down, and a long press then opens a popup menu anchored at that point. A
 * menuOpen flag allows only one menu at a time. updateZones swaps the list and redraws every row.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.account.model.ParkingZone;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.FavouriteRowBuilder;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.ZoneUtils;

import java.util.ArrayList;

public class RecentLocationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The list is held by reference and replaced by updateZones.
   */
  private ArrayList<ParkingZone> zones;
  private ChooseLocationSubjects zoneActions;
  private FavouriteRowBuilder zoneHelper = new FavouriteRowBuilder();
  private ZoneUtils zoneUtils;

  private float touchX;
  private float touchY;
  private boolean menuOpen;

  public RecentLocationsAdapter(ArrayList<ParkingZone> zones) {
    this.zones = zones;
    zoneActions = new ChooseLocationSubjects();
    zoneUtils = new ZoneUtils();
  }

  public ChooseLocationSubjects getZoneActions() {
    return zoneActions;
  }

  // Work around to find location of click without consuming the event in the scrolling view
  public boolean recordTouch(View v, MotionEvent event) {
    // Only ACTION_DOWN updates the stored point, and returning false leaves the event to the
    // view's own click and scroll handling.
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      touchX = event.getX();
      touchY = event.getY();
    }
    return false;
  }

  public boolean showPopupMenu(ParkingCardViewHolder holder, View v) {

    // A second long press while a menu is showing does nothing; the dismiss listener clears the
    // flag.
    if (!menuOpen) {
      menuOpen = true;

      // Workout where the touch occured in the view and anchor the menu to that location
      holder.getMenuAnchor().setX(touchX);
      holder.getMenuAnchor().setY(touchY);

      PopupMenu popup = new PopupMenu(holder.getMenu().getContext(),
          holder.getMenuAnchor());
      popup.setGravity(Gravity.END | Gravity.TOP);

      // Inflate the menu
      popup.getMenuInflater().inflate(R.menu.menu_recent_location, popup.getMenu());

      // Set up click handler
      final ParkingZone zone = (ParkingZone) holder.itemView.getTag();
      popup.setOnMenuItemClickListener(new RecentMenuClickListener(this, zone));

      // Force the icons to display
      UiUtils.forceShowMenuIcons(popup);

      // Show the menu
      popup.show();

      // Allow the menu to be opened again once it is dismissed
      popup.setOnDismissListener(menu -> menuOpen = false);
    }

    // Always returns false, whether or not a menu was opened.
    return false;
  }

  @Override
  public int getItemCount() {
    return zones.size();
  }

  /**
   * Map sends the zone to the zone subject and directions sends it to the directions subject;
   * other items emit nothing. Always returns false.
   */
  public boolean onMenuItemSelected(ParkingZone zone, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_map:
        zoneActions.getZoneSubject().onNext(zone);
        break;
      case R.id.action_directions:
        zoneActions.getDirectionsSubject().onNext(zone);
        break;
      default:
        break;
    }
    return false;
  }

  public void updateZones(ArrayList<ParkingZone> zones) {
    this.zones = zones;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final ParkingCardViewHolder cardHolder = (ParkingCardViewHolder) holder;
    final ParkingZone zone = zones.get(position);
    cardHolder.itemView.setTag(zone);
    cardHolder.bind(zone);

    // Availability display
    cardHolder.bindAvailability(zone);

    // Ulez button
    final View ulezButton = cardHolder.getUlezButton();
    // The ULEZ button shows only for ULEZ zones and, when tapped, emits the tagged zone's number
    // on the search subject.
    ulezButton.setVisibility(zoneUtils.isUlezZone(zone) ? View.VISIBLE : View.GONE);
    ulezButton.setTag(zone);
    ulezButton.setOnClickListener(v -> {
      if (v.getTag() instanceof ParkingZone) {
        ParkingZone taggedZone = (ParkingZone) v.getTag();
        zoneActions.getSearchSubject().onNext(taggedZone.getZoneNumber());
      }
    });

    // Show Parking details when tapped
    cardHolder.itemView.setOnClickListener(v ->
        zoneActions.getClickSubject().onNext(
            new ZoneSelection((ParkingZone) v.getTag(), "Recent", position)));

    // Work around to find location of click without consuming the event in the scrolling view
    cardHolder.itemView.setOnTouchListener(new RecentTouchListener(this));
    cardHolder.itemView.setOnLongClickListener(new RecentLongClickListener(this, cardHolder));

    // Favourite rows are built only when the zone has a non-empty favourites list; a null list
    // hides the view just as an empty one does.
    if (zone.getFavourites() != null && zone.getFavourites().size() > 0) {
      cardHolder.getFavouriteView().setVisibility(View.VISIBLE);
      zoneHelper.populateFavouriteRows(cardHolder.getFavouriteView(), zone.getFavourites(),
          zoneActions, zone, "Recent");
    } else {
      cardHolder.getFavouriteView().setVisibility(View.GONE);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_parking_card, parent, false);
    return new ParkingCardViewHolder(itemView);
  }
}
