/*
 * Shows a list of access points for one connector type in a cancelable popup and republishes the
 * user's pick. The pick is sent through a PublishSubject that callers obtain from
 * getSelectionSubject. The popup holds a RecyclerView backed by DoorAdapter, and each adapter
 * selection cancels the popup before it is forwarded.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.AccessPoint;

import co.uk.zaltevel.android.adapters2.DoorAdapter;

import rx.subjects.PublishSubject;

public class EvConnectorListDialogHelper {
    private final Context context;
    private final String connectorType;

    /**
     * A PublishSubject replays nothing, so callers must subscribe before showConnectorList is
     * called or they miss the pick.
     */
    private final PublishSubject<AccessPoint> selectionSubject = PublishSubject.create();

    public PublishSubject<AccessPoint> getSelectionSubject() {
        return selectionSubject;
    }

    public EvConnectorListDialogHelper(Context context, String connectorType) {
        this.context = context;
        this.connectorType = connectorType;
    }

    public void showConnectorList(List<AccessPoint> connectorList) {
        // The list view is built in code and passed to the popup builder as its custom content.
        RecyclerView connectorRecyclerView = new RecyclerView(this.context);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        connectorRecyclerView.setLayoutManager(layoutManager);
        final DoorAdapter connectorAdapter = new DoorAdapter(connectorList);
        connectorRecyclerView.setAdapter(connectorAdapter);

        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this.context);
        builder.cancelable = true;
        builder.cancelable = true;
        builder.canceledOnTouchOutside = true;
        builder.showDivider = true;
        // The connector type string passed to the constructor becomes the popup title.
        builder.title = connectorType;
        builder.customView = connectorRecyclerView;
        final PopupDialog dialog = builder.show();

        // Cancelling first closes the popup before subscribers react; each call creates a new
        // popup and a new subscription.
        connectorAdapter.getSelections().subscribe(selection -> {
            dialog.cancel();
            this.selectionSubject.onNext(selection);
        });

    }
}
