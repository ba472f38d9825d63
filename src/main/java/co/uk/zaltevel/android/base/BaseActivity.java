/*
 * Ties shared behaviour to the activity lifecycle. onCreate sets the default auth handler,
 * connects the Firebase database and reads the outage flag from remote config. It also starts an
 * update check when the update manager reports an available update with code 0. onResume
 * subscribes the current handler to the event bus and attaches the outage listener; onPause
 * removes both, so only a resumed screen reacts. Update results come back through the success and
 * failure listener classes, which call promptInstallIfDownloaded and startUpdateFlow.
 */
package co.uk.zaltevel.android.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.events.BusEvent;
import app.events.EventBus;
import app.events.impl.DefaultBusEvent;

import co.uk.zaltevel.android.OutageErrorActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.firebase.FirebaseManager;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.managers.ZalteVelAppUpdateManager;
import co.uk.zaltevel.android.pojos.ServerErrorMessages;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.UiUtils;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Base activity that listens on the {@link EventBus} and, on a {@link DefaultBusEvent}, will start the
 * {@link co.uk.zaltevel.android.LoginActivity} and finish.
 * It also checks for app updates and, when enabled, registers for outage messages.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Created in onResume, released in onPause and replaced on every resume.
     */
    private Subscription subscription;
    private Action1<BusEvent> authSubscriber;
    private AppPreferences managerHelper;
    /**
     * Created again by each checkAppUpdate call and read by the listener classes, so it stays null
     * until a check has run.
     */
    protected AppUpdateManager appUpdateManager;
    protected ZalteVelAppUpdateManager zalteVelAppUpdateManager;
    private DatabaseReference errorMessagesRef;
    private ValueEventListener errorMessagesListener;
    /**
     * Read once in onCreate, so a remote config change reaches only activities created afterwards.
     */
    private boolean outageCheckEnabled;

    /**
     * AppPreferences interface for use in subclasses.
     */

    public AppPreferences getManagerHelper() {

        // Created on first use. onCreate calls this early, so later callers share that one
        // instance.
        if(managerHelper == null) {

            managerHelper = new AppPreferences(this);
        }

        return managerHelper;
    }

    public void promptInstallIfDownloaded() {

        // Does nothing unless the update manager's shouldRemindLater is true.
        if(zalteVelAppUpdateManager.shouldRemindLater()) {
            // UpdateReadyAction completes the install when an update event arrives. This
            // subscription is made even when the activity is finishing and no dialog is shown.
            zalteVelAppUpdateManager.getUpdateEvents().subscribe(new UpdateReadyAction(this));
            // Captured for the button listeners.
            final ZalteVelAppUpdateManager manager = zalteVelAppUpdateManager;
            if (!isFinishing()) {
                final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
                // Not cancelable, so the dialog closes only through one of its two buttons, which
                // call the manager's confirm and later handlers.
                builder.cancelable = false;
                builder.title = getString(R.string.app_update_ready_title);
                builder.message = getString(R.string.app_update_ready_message);
                builder.setPositiveButton(R.string.app_update_ready_update_button,
                        manager::onUpdateConfirmed);
                builder.setNegativeButton(R.string.app_update_ready_not_now_button,
                        manager::onLaterClicked);
                builder.show();
            }
        }
    }

    /**
     * Takes effect at the next onResume, because the live subscription keeps the handler it was
     * made with.
     */
    public void setAuthSubscriber(Action1<BusEvent> authSubscriber) {
        this.authSubscriber = authSubscriber;
    }

    /**
     * Displays information in a Dialog formatted in a particular style based on what content needs to be shown in the dialog.
     * @param message
     * @param isStyleLarge style of the dialog text
     */
    public void showInfoDialog(String message, boolean isStyleLarge) {
        // The info string is the title, and isStyleLarge is passed through unchanged to UiUtils.
        UiUtils.showDialog(this, this.getString(R.string.info), message, isStyleLarge);
    }

    /**
     * Show or hide the progress bar along with the given message.
     * @param messageResId id of the message string to display on progress bar view
     * @param isVisible    boolean to hide or show progress view
     */
    @Deprecated
    public void showProgressById(int messageResId, boolean isVisible){

        this.showProgressMessage(this.getResources().getText(messageResId), isVisible);
    }

    /**
     * Show or hide the progress bar along with the given message.
     * @param message   character sequence to display on progress bar view
     * @param isVisible boolean to hide or show progress view
     */
    @Deprecated
    protected void showProgressMessage(final CharSequence message, final boolean isVisible){

        final View progressStatus = this.findViewById(R.id.progress_status);
        final View mainContent = this.findViewById(R.id.main_content);
        final TextView progressStatusMessage = this.findViewById(R.id.progress_status_message);

        // If the layout lacks any of the three views, the call does nothing.
        if(progressStatus != null && mainContent != null && progressStatusMessage != null){
            progressStatusMessage.setText(message);
            final int duration = this.getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before they fade, so each fade can be seen. The end
            // listeners then hide the view that ended at alpha 0. For example, with isVisible true
            // the progress view fades to 1 and stays visible, while the main content fades to 0
            // and becomes GONE.
            progressStatus.setVisibility(View.VISIBLE);
            progressStatus.animate().setDuration(duration).alpha(isVisible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressStatus.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });

            mainContent.setVisibility(View.VISIBLE);
            mainContent.animate().setDuration(duration).alpha(isVisible ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mainContent.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Show or hide the progress view without a message.
     * @param isVisible boolean to hide or show progress view
     */
    @Deprecated
    public void showProgress(boolean isVisible){
        // An empty message clears any text left from an earlier call.
        showProgressMessage("", isVisible);
    }

    /**
     * Creates a new AppUpdateManager and install listener on each call. The code travels to
     * startUpdateFlow as its request code, and results arrive asynchronously through the two
     * listeners.
     */
    protected void checkAppUpdate(int code) {
        InstallStateListener installStateListener = new InstallStateListener(this);
        appUpdateManager = AppUpdateManagerFactory.create(getBaseContext());
        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
        task.addOnSuccessListener(new UpdateCheckSuccessListener(this, installStateListener, code));
        task.addOnFailureListener(new UpdateCheckFailureListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // Set before onResume subscribes, so a subclass that calls setAuthSubscriber after
        // super.onCreate replaces this default.
        this.authSubscriber = new LoginRedirectAction(this);

        FirebaseManager fireBaseManager = FirebaseManager.getInstance();
        fireBaseManager.init(this);
        errorMessagesRef = fireBaseManager.getDatabase().getReference("ErrorMessages");

        outageCheckEnabled = RemoteConfig.getInstance().getBoolean("enable_app_outage_check");
        AppPreferences prefs = getManagerHelper();

        zalteVelAppUpdateManager = ZalteVelAppUpdateManager.Companion.getInstance(prefs);
        // The check runs only when an update is flagged available and the stored code is 0, so the
        // code passed here is 0.
        if (zalteVelAppUpdateManager.getUpdateAvailable()
                && zalteVelAppUpdateManager.getUpdateCode() == 0) {

            checkAppUpdate(zalteVelAppUpdateManager.getUpdateCode());
        }
    }

    @Override
    public void onPause(){

        super.onPause();

        if(this.subscription != null){

            this.subscription.unsubscribe();
        }

        // The reference is kept, and a new listener is created on the next resume.
        if(errorMessagesRef != null && errorMessagesListener != null) {
            errorMessagesRef.removeEventListener(errorMessagesListener);
        }
    }

    @Override
    public void onResume(){

        // An IllegalArgumentException from super.onResume is swallowed, so the subscriptions below
        // are still made.
        try{

            super.onResume();

        } catch (IllegalArgumentException ignored){}
        // Only DefaultBusEvent instances pass the filter. They are delivered on the main thread to
        // whatever handler authSubscriber holds at this moment.
        this.subscription = EventBus.getInstance().ofType(DefaultBusEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(authSubscriber);

        if (outageCheckEnabled) {
            errorMessagesListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {}

                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    final ServerErrorMessages errorMessages = snapshot.getValue(ServerErrorMessages.class);
                    // A null value or a missing serverIssue skips both checks, so serviceSlow is
                    // never acted on when serverIssue is absent.
                    if(errorMessages != null && errorMessages.getServerIssue() != null) {

                        // serverIssue takes precedence; serviceSlow is checked only when
                        // serverIssue is present but disabled.
                        if (errorMessages.getServerIssue().isEnabled()) {
                            final Intent intent = new Intent(BaseActivity.this, OutageErrorActivity.class);
                            // NEW_TASK together with CLEAR_TASK clears the task, so the outage
                            // screen replaces the whole back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("error_message_title", errorMessages.getServerIssue().getTitle());
                            intent.putExtra("error_message_message", errorMessages.getServerIssue().getMessage());
                            startActivity(intent);

                        } else if (errorMessages.getServiceSlow() != null && errorMessages.getServiceSlow().isEnabled()) {
                            final Intent intent = new Intent(BaseActivity.this, OutageErrorActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("error_message_title", errorMessages.getServiceSlow().getTitle());
                            intent.putExtra("error_message_message", errorMessages.getServiceSlow().getMessage());
                            // Only the slow-service case asks the outage screen for a call button.
                            intent.putExtra("error_show_call_button", true);
                            startActivity(intent);
                        }
                    }
                }
            };
            // A value listener fires with the current data and again on every change, so an outage
            // can redirect the user at any time while the activity is resumed.
            errorMessagesRef.addValueEventListener(errorMessagesListener);
        }
    }

    /**
     * Does nothing by default; subclasses override it to launch the update.
     * UpdateCheckSuccessListener catches the SendIntentException it may throw and clears the
     * available flag.
     */
    protected void startUpdateFlow(AppUpdateInfo appUpdateInfo, int code) throws IntentSender.SendIntentException {}
}
