/*
 * Turns active parking sessions into RecyclerView cards with five kinds of layout, and reports
 * taps on one PublishSubject per action; stop taps carry a session paired with an access point.
 * onBindViewHolder first fills the shared fields. Remote flags and session state then decide which
 * of the details or find-my-car, receipt and change-vehicle buttons are active, and a switch on
 * the view type wires the controls specific to each kind: extend, stop, the ParkBee door helper or
 * the autopay QR code. Each card's chronometer runs only while the card is attached to the window,
 * and it is stopped on detach and on recycle. setSessions copies the confirmed flag forward from
 * the previous list before replacing it.
 */
package co.uk.zaltevel.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.callbacks.MessageCallback;
import co.uk.zaltevel.android.dialogs.ActivityDialogBarcode;
import co.uk.zaltevel.android.managers.OpenDoorHelper;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.utils.ParkingDates;
import co.uk.zaltevel.android.utils.SessionFinder;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.ZoneUtils;
import co.uk.zaltevel.android.widgets.InformationMessageView;
import co.uk.zaltevel.android.widgets.SessionChronometerView;

import app.model.AccessPoint;
import app.account.model.Barcode;
import app.account.model.ParkingSession2;
import app.account.model.Vehicle;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.PaymentMethod;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.subjects.PublishSubject;
import androidx.core.content.ContextCompat;

/**
 * Custom RecyclerView adapter used for the session list.
 */
public class SessionCardAdapter extends RecyclerView.Adapter<SessionCardAdapter.ActiveViewHolder> {

    /**
     * PublishSubject gives each event only to observers subscribed when it fires, so earlier taps
     * are not replayed.
     */
    private final PublishSubject<ParkingSession2> extendClicks = PublishSubject.create();
    private final PublishSubject<ParkingSession2> swapClicks = PublishSubject.create();
    private final PublishSubject<ParkingSession2> detailsClicks = PublishSubject.create();
    private final PublishSubject<ParkingSession2> findMyCarClicks = PublishSubject.create();
    /**
     * The plain stop button sends a null access point; the ParkBee door helper forwards its own
     * results into this same subject.
     */
    private final PublishSubject<Pair<ParkingSession2, AccessPoint>> stopClicks = PublishSubject.create();
    private final PublishSubject<ParkingSession2> receiptClicks = PublishSubject.create();

    private Activity activity;
    private List<ParkingSession2> sessions;
    private final boolean showSwapVrm;
    private ParkingDates endTimeHelper;
    private DateTimeHelper dateFormatter;
    /**
     * Handed to every ParkBee door helper at bind time, so cards bound before setActionListener
     * keep whatever value was current then, including null.
     */
    private MessageCallback actionListener;
    private ZoneUtils zoneUtils;

    public SessionCardAdapter(Activity activity, List<ParkingSession2> items) {
        this.activity = activity;
        this.sessions = items;
        this.showSwapVrm = RemoteConfig.getInstance().getBoolean("show_swap_vrm");
        this.endTimeHelper = new ParkingDates();
        this.dateFormatter = new DateTimeHelper();
        this.zoneUtils = new ZoneUtils();
    }

    /**
     * Shows the offer-code button only when the session has discounts, an active barcode is found
     * and the layout has the button. Otherwise the button is hidden.
     */
    private void showBarcodeButton(final ParkingSession2 session, final ActiveViewHolder holder) {
        // Hidden first so a recycled card never keeps a button shown for an earlier session; the
        // null checks allow for layouts that have no offer-code button.
        if (holder.offerCodeButton != null) {
            holder.offerCodeButton.setVisibility(View.GONE);
        }
        if (session.getBarcodes() == null || session.getBarcodes().isEmpty()) {
            return;
        }
        final Barcode barcode = new SessionFinder().findActiveItem(session);
        if (barcode != null && holder.offerCodeButton != null) {
            holder.offerCodeButton.setText(activity.getString(R.string.view_discount_barcode_short, barcode.getCode()));
            holder.offerCodeButton.setVisibility(View.VISIBLE);
            // The listener captures this session and barcode directly instead of using a tag, and
            // a new one replaces it on each bind that finds a barcode.
            holder.offerCodeButton.setOnClickListener(v ->
                    activity.startActivity(ActivityDialogBarcode.Companion.getIntentForBarcode(activity, session, barcode)));
        }
    }

    public PublishSubject<ParkingSession2> getExtendClicks() {
        return extendClicks;
    }

    public PublishSubject<ParkingSession2> getFindMyCarClicks() {
        return findMyCarClicks;
    }

    public PublishSubject<ParkingSession2> getDetailsClicks() {
        return detailsClicks;
    }

    public PublishSubject<Pair<ParkingSession2, AccessPoint>> getStopClicks() {
        return stopClicks;
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    @Override
    public int getItemViewType(int position) {
        ParkingSession2 item = sessions.get(position);
        // No null check here, unlike the scheduled adapter, so every session's charge method must
        // be non-null. ParkBee is tested before AUTOPAY, so a ParkBee session with the AUTOPAY
        // interface still gets type 3.
        if (item.getChargeMethod().equals(ActionType.STOPSTART.getValue())) {
            if (item.getProvider() == Provider.ParkBee) {
                return 3;
            } else if (item.getInterface() != null && item.getInterface() == PaymentMethod.AUTOPAY) {
                return 4;
            }
            return 2;
        }
        if (!item.isExtendable()) {
            return 1;
        }
        return 0;
    }

    public PublishSubject<ParkingSession2> getSwapClicks() {
        return swapClicks;
    }

    public PublishSubject<ParkingSession2> getReceiptClicks() {
        return receiptClicks;
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveViewHolder holder, int position) {

        ParkingSession2 session = sessions.get(position);

        final ArrayList<Vehicle> vehicles = session.getVehicles();

        // Only the first vehicle is shown. An empty list, or a null first entry, clears the
        // vehicle name and its icon.
        if (!vehicles.isEmpty() && vehicles.get(0) != null) {
            Vehicle vehicle = vehicles.get(0);
            holder.vehicleName.setText(vehicle.getVrm());

            // The icon comes from the vehicle type and is tinted with the secondary colour before
            // it is placed left of the registration.
            Drawable drawable = ContextCompat.getDrawable(activity, UiUtils.getVehicleIcon(vehicle.getVehicleType()));
            drawable.setTint(ContextCompat.getColor(activity, R.color.secondary));
            holder.vehicleName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            holder.vehicleName.setText("");
            // Clears the icon as well, so a recycled card does not show the previous vehicle's
            // icon next to an empty name.
            holder.vehicleName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        //put correct icon depending on zone type
        boolean isZoneCar = session.getZoneType() != null && zoneUtils.isTypeTwo(Integer.valueOf(Integer.parseInt(session.getZoneType())));
        int dr = isZoneCar ? R.drawable.ic_parking_offstreet : R.drawable.ic_parking_onstreet;
        Drawable drawable = ContextCompat.getDrawable(activity, dr);

        holder.zoneNumber.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        holder.zoneNumber.setText(session.getZoneNumber());

        // This needs the same non-null charge method that getItemViewType relies on; stop-start
        // cards count elapsed time and other cards count time left.
        final boolean isStartStop = session.getChargeMethod().equals(ActionType.STOPSTART.getValue());

        holder.timerType.setText(isStartStop ? R.string.session_time_passed : R.string.session_time_left);

        // The chronometer only gets its session here; it ticks between onViewAttachedToWindow and
        // onViewDetachedFromWindow.
        holder.timer.setSession(session);

        // Only type 2 fills in the end message. A session ending after today shows both date and
        // time, for example a date plus a time of day, while one ending today shows only the time.
        if (getItemViewType(position) == 2) {
            Date endDate = endTimeHelper.parseStartDate(session);
            String message;
            if (endTimeHelper.isEndingAfterToday(session)) {
                message = activity.getString(R.string.start_stop_automatic_end_message, dateFormatter.getDateTimeFormat(activity, false).format(endDate));
            } else {
                message = activity.getString(R.string.start_stop_automatic_end_message_today, dateFormatter.getTimeFormat(activity).format(endDate));
            }

            holder.endMessage.setMessage(message);
        }

        // Reads the session from the view tag, so the card and details button emit the session
        // last bound to them.
        View.OnClickListener detailsClickListener = v -> detailsClicks.onNext((ParkingSession2) v.getTag());

        holder.itemView.setTag(session);
        holder.itemView.setOnClickListener(detailsClickListener);

        Button detailsButton = holder.itemView.findViewById(R.id.details_button);
        Button findMyCarButton = holder.itemView.findViewById(R.id.find_my_car_button);

        // Checked on every bind, unlike show_swap_vrm, which is read once in the constructor. When
        // on, find-my-car takes the place of the details button.
        if (RemoteConfig.getInstance().getBoolean("show_find_my_car")) {
            detailsButton.setVisibility(View.GONE);
            findMyCarButton.setVisibility(View.VISIBLE);
            findMyCarButton.setOnClickListener(v -> findMyCarClicks.onNext(session));
            // getConfirmed can be null. Null counts as no location, so the button offers to set
            // one.
            int findMyCarTitleText = session.getConfirmed() != null && session.getConfirmed() ?
                    R.string.find_my_car_find_vehicle : R.string.find_my_car_set_location;
            findMyCarButton.setText(holder.itemView.getContext().getString(findMyCarTitleText));

            // The card background is applied only while find-my-car is enabled.
            final View timerContainer = holder.itemView.findViewById(R.id.timer_container);
            timerContainer.setBackground(ContextCompat.getDrawable(activity, R.drawable.session_card_bg));
        } else {
            detailsButton.setVisibility(View.VISIBLE);
            findMyCarButton.setVisibility(View.GONE);
            detailsButton.setTag(session);
            detailsButton.setOnClickListener(detailsClickListener);
        }

        // A receipt needs an active stop-start session and a non-empty VAT invoice id; an active
        // session with an empty id leaves the button disabled.
        final boolean showReceipt = endTimeHelper.isStopStartActive(session) && !TextUtils.isEmpty(session.getVatInvoiceId());

        // Autopay cards (type 4) never offer a swap, and other cards need the flag plus exactly
        // one vehicle.
        final boolean showSwap = (getItemViewType(position) != 4) && showSwapVrm && vehicles.size() == 1;
        Button changeVehicleButton = holder.itemView.findViewById(R.id.change_vehicle_button);
        final Button receiptButton = holder.itemView.findViewById(R.id.receipt_button);

        // A disabled button keeps any listener from an earlier bind, but a disabled view delivers
        // no clicks.
        if (showReceipt) {
            receiptButton.setEnabled(true);
            receiptButton.setOnClickListener(v -> receiptClicks.onNext(session));
        } else {
            receiptButton.setEnabled(false);
        }

        if (showSwap) {
            changeVehicleButton.setEnabled(true);
            changeVehicleButton.setOnClickListener(v -> swapClicks.onNext(session));
        } else {
            changeVehicleButton.setEnabled(false);
        }

        // This adapter never shows the overflow menu; INVISIBLE keeps the menu's space in the
        // layout.
        holder.menu.setVisibility(View.INVISIBLE);

        // Populate buttons depending on item type.
        switch (getItemViewType(position)) {
            case 0:
                Button extendButton = holder.itemView.findViewById(R.id.extend_button);
                extendButton.setTag(session);
                extendButton.setOnClickListener(v -> extendClicks.onNext((ParkingSession2) v.getTag()));

                showBarcodeButton(session, holder);
                break;
            case 1:
                showBarcodeButton(session, holder);
                break;
            // A plain stop sends the session with a null access point, which subscribers must
            // handle.
            case 2:
                Button stopButton = holder.itemView.findViewById(R.id.stop_button);
                stopButton.setTag(session);
                stopButton.setOnClickListener(v -> {
                    Pair<ParkingSession2, AccessPoint> pair = new Pair<>((ParkingSession2) v.getTag(), null);
                    stopClicks.onNext(pair);
                });

                showBarcodeButton(session, holder);
                break;
            case 3:
                // A new helper is built on every bind around this card's exit and door buttons,
                // and its result subject is forwarded into stopClicks.
                OpenDoorHelper parkBeeOpenDoorHelper = new OpenDoorHelper(
                        activity,
                        holder.itemView.findViewById(R.id.open_exit_button),
                        holder.itemView.findViewById(R.id.open_door_button)
                );
                // link helper callbacks to adapter
                parkBeeOpenDoorHelper.getResultSubject().subscribe(stopClicks::onNext);
                parkBeeOpenDoorHelper.setProgressListener(actionListener);
                // bind session to helper
                parkBeeOpenDoorHelper.bindSession(session);
                break;
            case 4:
                // The QR button is shown only when the session has at least one barcode. At click
                // time the listener reads the list again and sends its first entry, cast to
                // Parcelable, as the param_barcode extra.
                TextView btnQrCode = holder.itemView.findViewById(R.id.qr_code_button);
                List<?> barcodes = session.getBarcodes();
                if (barcodes != null && barcodes.size() > 0) {
                    btnQrCode.setVisibility(View.VISIBLE);
                    btnQrCode.setTag(session);
                    btnQrCode.setOnClickListener(v -> {
                        Intent barcodeIntent = new Intent(activity, ActivityDialogBarcode.class);
                        barcodeIntent.putExtra("param_barcode", (Parcelable) session.getBarcodes().get(0));
                        activity.startActivity(barcodeIntent);
                    });
                } else {
                    btnQrCode.setVisibility(View.GONE);
                }
                break;
        }


    }

    @NonNull
    @Override
    public SessionCardAdapter.ActiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutResourceId;

        // View type 1 and any unknown type use the buy-time layout; the case numbers must match
        // getItemViewType and the switch in onBindViewHolder.
        switch (viewType) {
            case 0:
                layoutResourceId = R.layout.item_session_card_active_extendable;
                break;
            case 2:
                layoutResourceId = R.layout.item_session_card_active_startstop;
                break;
            case 3:
                layoutResourceId = R.layout.item_session_card_active_parkbee;
                break;
            case 4:
                layoutResourceId = R.layout.item_session_card_active_autopay;
                break;
            default:
                layoutResourceId = R.layout.item_session_card_active_buytime;

        }

        View cardItem = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);

        return new ActiveViewHolder(cardItem);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ActiveViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Starting on attach and stopping on detach or recycle means only cards on screen keep a
        // running chronometer.
        holder.timer.start();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ActiveViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.timer.stop();
    }

    @Override
    public void onViewRecycled(@NonNull ActiveViewHolder holder) {
        super.onViewRecycled(holder);
        holder.timer.stop();
    }

    /**
     * Sets the callback handed to the door helper of ParkBee session cards.
     *
     * @param actionListener A callback to be notified
     */
    public void setActionListener(MessageCallback actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Fields stay null when the inflated layout lacks that view, which is why showBarcodeButton
     * checks offerCodeButton and endMessage is used only for type 2.
     */
    static class ActiveViewHolder extends RecyclerView.ViewHolder {

        TextView zoneNumber;
        TextView vehicleName;
        TextView timerType;
        SessionChronometerView timer;
        ImageView menu;
        InformationMessageView endMessage;
        TextView offerCodeButton;

        ActiveViewHolder(View v) {
            super(v);
            zoneNumber = v.findViewById(R.id.zone_number);
            vehicleName = v.findViewById(R.id.vehicle_name);
            timerType = v.findViewById(R.id.timer_type);
            timer = v.findViewById(R.id.timer);
            menu = v.findViewById(R.id.menu);
            View menuAnchor = v.findViewById(R.id.menu_anchor);

            endMessage = v.findViewById(R.id.automaticStartStopEndMessage);

            offerCodeButton = v.findViewById(R.id.offer_code_button);
        }
    }

    public void setSessions(List<ParkingSession2> sessions) {
        // Carry over the locally held data of sessions that come back without it.
        for (ParkingSession2 session : sessions) {
            final String sessionId = session.getAuditLink();
            ParkingSession2 oldSession = null;
            if (sessionId != null) {
                for (ParkingSession2 existingSession : this.sessions) {
                    if (sessionId.equals(existingSession.getAuditLink())) {
                        oldSession = existingSession;
                        break;
                    }
                }
            }
            if (oldSession != null && oldSession.getConfirmed() != null && session.getConfirmed() == null) {
                session.setConfirmed(oldSession.getConfirmed());
            }
        }
        this.sessions = sessions;
        notifyDataSetChanged();
    }
}
