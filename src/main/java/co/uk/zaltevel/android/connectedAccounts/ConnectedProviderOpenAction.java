/*
 * Runs as an Rx action for each emitted Connection, building an Intent from the held activity and
 * starting it. The two branches differ only in the target class. The payload is always a new
 * Status2 wrapping the connection, stored under the key tag_connected_provider.
 */
package co.uk.zaltevel.android.connectedAccounts;

import android.app.Activity;
import android.content.Intent;

import app.account.model.Connection;

import co.uk.zaltevel.android.parcels.Status2;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

/**
 * Opens a connected provider from ConnectedAccountsActivity. If the provider is connected, the vehicles view will be opened,
 * otherwise the provider login page is opened.
 */
public final class ConnectedProviderOpenAction implements Action1<Connection> {
    public final ConnectedAccountsActivity activity;

    public ConnectedProviderOpenAction(ConnectedAccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Connection o) {
        Activity activity = this.activity;
        Connection connectedProvider = (Connection) o;
        // Both checks throw before any Intent is built if the held activity or the emitted
        // connection is null.
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(connectedProvider, "connectedProvider");

        if (connectedProvider.isConnected()) {
            Intent openProvider = new Intent(activity, ViewConnectedVehiclesActivity.class);
            // Both target activities get the connection under this same key, so changing it in one
            // branch alone would leave that screen without its data.
            openProvider.putExtra("tag_connected_provider", new Status2(connectedProvider));
            activity.startActivity(openProvider);
        } else {
            Intent openProvider = new Intent(activity, ProviderLogInActivity.class);
            openProvider.putExtra("tag_connected_provider", new Status2(connectedProvider));
            activity.startActivity(openProvider);
        }
    }
}
