/*
 * Drives the open-door and exit buttons of a parking session screen. bindSession stores the
 * session as each button's tag and enables the buttons, reloading the session first if it lacks
 * door details; clicks read the session back from the tag. Opening a door goes through a door list
 * dialog and an UpdateRequest. Exiting shows a confirmation whose positive button emits the
 * session and chosen exit, or null, on resultSubject, leaving the exit itself to subscribers. The
 * progress listener is optional.
 */
package co.uk.zaltevel.android.managers;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import app.model.AccessPoint;
import app.account.model.ParkingSession2;
import app.account.model.Vehicle;
import app.account.request.DoorZoneRequest;
import api.model.response.ErrorDetail;
import app.api.AuditLinkTask;
import app.api.UpdateRequest;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.callbacks.MessageCallback;
import co.uk.zaltevel.android.dialogs.EvConnectorListDialogHelper;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.utils.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class OpenDoorHelper {
    private Activity activity;
    private Button exitButton;
    private Button openDoorButton;
    private MessageCallback progressListener;
    /**
     * Emits only from exit confirmations; the door half of the pair is null when the session had
     * at most one exit.
     */
    private PublishSubject<Pair<ParkingSession2, AccessPoint>> resultSubject = PublishSubject.create();

    class ExitDialogClickListener implements DialogInterface.OnClickListener {
        /**
         * Stays null when built by the one-argument constructor, used for sessions with zero or
         * one exit.
         */
        private AccessPoint door;
        private final ParkingSession2 session;

        ExitDialogClickListener(ParkingSession2 parkingSession2) {
            this.session = parkingSession2;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            OpenDoorHelper.this.resultSubject.onNext(new Pair(this.session, this.door));
        }

        ExitDialogClickListener(ParkingSession2 parkingSession2, AccessPoint accessPoint) {
            this.session = parkingSession2;
            this.door = accessPoint;
        }
    }

    public OpenDoorHelper(Activity activity, Button exitButton, Button openDoorButton) {
        this.activity = activity;
        this.exitButton = exitButton;
        this.openDoorButton = openDoorButton;
    }

    /**
     * Must run before the buttons are used, since both click handlers read the session from the
     * view tag that this method sets.
     */
    public void bindSession(final ParkingSession2 parkingSession2) {
        if (parkingSession2.getProperties() == null || parkingSession2.getProperties().getDoors() == null) {
            // Door details are missing: keep the buttons disabled and reload the session
            this.openDoorButton.setTag(null);
            this.openDoorButton.setEnabled(false);
            this.exitButton.setTag(parkingSession2);
            this.exitButton.setEnabled(false);
            // While the reload runs, the open-door tag is null and both buttons are disabled, so
            // neither handler fires on a missing session.
            new AuditLinkTask(this.activity.getBaseContext(), parkingSession2.getAuditLink()).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sessionResponse -> {
                if (sessionResponse.getSuccess()) {
                    ParkingSession2 session = sessionResponse.getSession();
                    this.openDoorButton.setTag(session);
                    // The reloaded session enables the open-door button with at least one door,
                    // openable or not; filtering for openable doors happens on click.
                    boolean hasDoors = true;
                    if (session.getProperties() == null || session.getProperties().getDoors() == null || session.getProperties().getDoors().size() <= 0) {
                        hasDoors = false;
                    }
                    this.openDoorButton.setEnabled(hasDoors);
                    this.exitButton.setTag(session);
                    this.exitButton.setEnabled(true);
                    // Copies the fetched properties into the caller's session object too, so a
                    // later bind of that same object takes the direct branch.
                    parkingSession2.setProperties(session.getProperties());
                    return;
                }
                // An unsuccessful response still allows exiting, but the open-door button stays
                // disabled with a null tag.
                this.exitButton.setEnabled(true);
            }, error -> {
                this.openDoorButton.setEnabled(false);
                this.exitButton.setEnabled(true);
            });
        } else {
            this.openDoorButton.setTag(parkingSession2);
            // Doors is known non-null here; an empty list disables the button.
            this.openDoorButton.setEnabled(parkingSession2.getProperties().getDoors().size() > 0);
            this.exitButton.setTag(parkingSession2);
            this.exitButton.setEnabled(true);
        }
        this.openDoorButton.setOnClickListener(this::onOpenDoorClicked);
        this.exitButton.setOnClickListener(this::onExitClicked);
    }

    public void onOpenDoorClicked(View view) {
        ParkingSession2 parkingSession2 = (ParkingSession2) view.getTag();
        // Stays empty when properties or doors are null, in which case the dialog is shown with no
        // entries.
        List openableDoors = new ArrayList();
        if (!(parkingSession2.getProperties() == null || parkingSession2.getProperties().getDoors() == null)) {
            Iterator it = parkingSession2.getProperties().getDoors().iterator();
            while (it.hasNext()) {
                AccessPoint accessPoint = (AccessPoint) it.next();
                if (accessPoint.isOpenable()) {
                    openableDoors.add(accessPoint);
                }
            }
        }
        EvConnectorListDialogHelper connectorListDialogHelper = new EvConnectorListDialogHelper(this.activity, this.activity.getString(R.string.activity_session_open_door_title));
        connectorListDialogHelper.showConnectorList(openableDoors);
        // Each click builds a new dialog helper and subscription; each selection emitted from that
        // dialog calls openDoor for this session.
        connectorListDialogHelper.getSelectionSubject().subscribe(door -> openDoor(parkingSession2, door));
    }

    public void onExitClicked(View view) {
        final ParkingSession2 parkingSession2 = (ParkingSession2) view.getTag();
        List<AccessPoint> exits = parkingSession2.getProperties() != null ? parkingSession2.getProperties().getExits() : null;
        // With at most one exit, confirm directly instead of offering a choice
        if (exits == null || exits.size() <= 1) {
            PopupDialog.PopupDialogBuilder popupDialogBuilder = new PopupDialog.PopupDialogBuilder(this.activity);
            popupDialogBuilder.canceledOnTouchOutside = true;
            popupDialogBuilder.setTitle(R.string.activity_session_open_exit_title);
            popupDialogBuilder.setMessage(R.string.activity_session_open_exit_message);
            // The one-argument listener leaves the door null, so subscribers to getResultSubject
            // receive (session, null) here.
            popupDialogBuilder.setPositiveButton(R.string.activity_session_open_exit_positive_button, new ExitDialogClickListener(parkingSession2));
            popupDialogBuilder.setNegativeButton(R.string.cancel, null);
            popupDialogBuilder.create().show();
            return;
        }
        // With two or more exits, the user picks one from a list, and confirmExit then asks for
        // confirmation naming it.
        EvConnectorListDialogHelper connectorListDialogHelper = new EvConnectorListDialogHelper(this.activity, this.activity.getString(R.string.dialog_title_open_barrier));
        connectorListDialogHelper.showConnectorList(exits);
        connectorListDialogHelper.getSelectionSubject().subscribe(exit -> confirmExit(parkingSession2, exit));
    }

    public PublishSubject<Pair<ParkingSession2, AccessPoint>> getResultSubject() {
        return this.resultSubject;
    }

    public void openDoor(ParkingSession2 parkingSession2, AccessPoint accessPoint) {
        // Only a set progress listener is told. Its showError receives the in-progress text, and
        // reset is called on both outcomes of the request.
        MessageCallback messageCallback = this.progressListener;
        if (messageCallback != null) {
            messageCallback.showError(this.activity.getString(R.string.progress_open_door));
        }
        DoorZoneRequest doorZoneRequest = new DoorZoneRequest();
        doorZoneRequest.setDoorId(accessPoint.getId());
        doorZoneRequest.setZoneNumber(parkingSession2.getZoneNumber());
        // Precondition: the session has at least one vehicle. The first vehicle's VRM is sent, and
        // an empty list makes get(0) throw before any request starts.
        doorZoneRequest.setVrm(((Vehicle) parkingSession2.getVehicles().get(0)).getVrm());
        new UpdateRequest(this.activity.getBaseContext(), parkingSession2.getAuditLink(), doorZoneRequest).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResponse -> {
            MessageCallback callback = this.progressListener;
            if (callback != null) {
                callback.reset();
            }
            // A successful response shows nothing further. A failed one shows the first server
            // error message, or the generic message for a null throwable when no errors are
            // listed.
            if (!baseResponse.getSuccess()) {
                if (baseResponse.getErrors() == null || baseResponse.getErrors().size() <= 0) {
                    UiUtils.showThrowableMessage(this.activity, null, false);
                } else {
                    UiUtils.showInfoDialog(this.activity, ((ErrorDetail) baseResponse.getErrors().get(0)).getErrorMessage());
                }
            }
        }, error -> {
            MessageCallback callback = this.progressListener;
            if (callback != null) {
                callback.reset();
            }
            // Errors raised by the request itself arrive here and are shown from the throwable.
            UiUtils.showThrowableMessage(this.activity, error, false);
        });
    }

    public void confirmExit(ParkingSession2 parkingSession2, AccessPoint accessPoint) {
        PopupDialog.PopupDialogBuilder popupDialogBuilder = new PopupDialog.PopupDialogBuilder(this.activity);
        popupDialogBuilder.canceledOnTouchOutside = true;
        popupDialogBuilder.setTitle(R.string.activity_session_open_exit_title);
        // The string is formatted with the exit's description and parsed as HTML, so markup in the
        // resource styles it; the positive button then emits this specific exit.
        popupDialogBuilder.message = Html.fromHtml(this.activity.getString(R.string.activity_booking_open_multi_exit_message, accessPoint.getDescription()));
        popupDialogBuilder.setPositiveButton(R.string.activity_session_open_exit_positive_button, new ExitDialogClickListener(parkingSession2, accessPoint));
        popupDialogBuilder.setNegativeButton(R.string.cancel, null);
        popupDialogBuilder.create().show();
    }

    public void setProgressListener(MessageCallback messageCallback) {
        this.progressListener = messageCallback;
    }
}
