/*
 * Refreshes account data in the background from dialog button callbacks, and for the details
 * choice also opens the account details screen. Both public handlers do nothing when the activity
 * is null or finishing. Otherwise they call fetchAccount, which runs the request on the IO
 * scheduler, moves results to the main thread, discards them and routes errors to a shared logger.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import co.uk.zaltevel.android.AccountDetailsActivity;

import app.api.GetVehiclesRequest;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class AccountDetailsDialogHelper {

    // need the activity context to start AccountDetailsActivity
    public void onDetailsClicked(Activity context, DialogInterface dialog, int chooseItemId) {
        if (context != null && !context.isFinishing()) {
            fetchAccount(context);
            // The fetch is asynchronous, so the details screen starts at once without waiting for
            // its result.
            context.startActivity(AccountDetailsActivity.Companion.createIntent(context, true));
        }
    }

    public void onRetryClicked(Activity context, DialogInterface dialog, int chooseItemId) {
        if (context != null && !context.isFinishing()) {
            fetchAccount(context);
        }
    }

    private void fetchAccount(Context context) {
        Observable observable = new GetVehiclesRequest(context)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new PaymentRequestFunc(context));
        observable.subscribe(Actions.empty(), CrashlyticsErrorLogger.INSTANCE);
    }
}
