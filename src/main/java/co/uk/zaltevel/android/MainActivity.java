/*
 * Hosts the main screen: a bottom navigation bar whose five handled items (park, sessions, map,
 * account, help) swap fragments into one content container and show or hide the toolbar, tab strip
 * and search bar. onCreate reads the launch intent's extras to pick the starting tab, may open a
 * follow-up activity, and shows at most one account prompt. It then wires ChooseLocationViewModel
 * observers whose zone and permit states start activities or position the map. Permit and location
 * pickers report back through onActivityResult, which starts parking, reloads a zone, opens
 * directions or moves the map. Two badges sit on the nav bar: an active-sessions count, updated by
 * a request at create, by the sessions fragment and by a receiver registered only between onResume
 * and onPause; and a help-tab badge whose visibility is reset on each resume.
 */
package co.uk.zaltevel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.api.SessionListTask;
import app.api.UserDetailsTask;
import app.api.UserSessionsTask;
import app.events.RxHelper;
import app.account.model.ParkingZone;
import app.account.model.Permit;
import app.account.model.UserAccount;
import api.model.response.ZonesResponse;

import co.uk.zaltevel.android.alarm.AlarmScheduler;
import co.uk.zaltevel.android.autopay.AutoPayActivity;
import co.uk.zaltevel.android.autopay.AutoPayOnboardingActivity;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.booking.SelectPermitZoneActivity;
import co.uk.zaltevel.android.chooseLocation.ChooseLocationMainFragment;
import co.uk.zaltevel.android.chooseLocation.state.PermitDirectionsToZoneState;
import co.uk.zaltevel.android.chooseLocation.state.PermitParkingState;
import co.uk.zaltevel.android.chooseLocation.state.PermitShowOnMapState;
import co.uk.zaltevel.android.chooseLocation.state.PermitState;
import co.uk.zaltevel.android.chooseLocation.state.ZoneDirectionsState;
import co.uk.zaltevel.android.chooseLocation.state.ZoneFavouriteState;
import co.uk.zaltevel.android.chooseLocation.state.ZoneParkingState;
import co.uk.zaltevel.android.chooseLocation.state.ZoneShowMapState;
import co.uk.zaltevel.android.chooseLocation.state.ZoneShowUlezState;
import co.uk.zaltevel.android.dialogs.AccountDetailsDialogHelper;
import co.uk.zaltevel.android.dialogs.CorporateEligibilityDialog;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.dialogs.UlezInfoDialog;
import co.uk.zaltevel.android.discoverycentre.DiscoveryCentreActivity;
import co.uk.zaltevel.android.fragments.AboutFragment;
import co.uk.zaltevel.android.fragments.AccountFragment;
import co.uk.zaltevel.android.fragments.ParkingHistoryFragment;
import co.uk.zaltevel.android.livechat.LiveChatSessionLocator;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.map.ChargingMapFragment;
import co.uk.zaltevel.android.map.MapBoundsCalculator;
import co.uk.zaltevel.android.map.MapSearchOptions;
import co.uk.zaltevel.android.map.SearchType;
import co.uk.zaltevel.android.inappmessaging.InAppMessagingManager;
import co.uk.zaltevel.android.parcels.ParcelWrapper;
import co.uk.zaltevel.android.parkingfines.ParkingFinesActivity;
import co.uk.zaltevel.android.refunds.RefundCentreActivity;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.NavigationHelper;
import co.uk.zaltevel.android.utils.RateAppPrompt;
import co.uk.zaltevel.android.utils.ZoneUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.viewModels.ChooseLocationViewModel;
import co.uk.zaltevel.android.viewModels.NagDateTracker;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.AddressField;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

import java.util.ArrayList;
import java.util.Arrays;

import co.uk.zaltevel.android.utils.ConnectionUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {

    /**
     * Scoped to this activity by ViewModelProvider(this). Its zone selection, permit selection and
     * zones response data are observed at the end of onCreate.
     */
    private ChooseLocationViewModel viewModel;

    /**
     * Request for the active-sessions count made in onCreate. Its own callback unsubscribes it
     * after the first response, and onDestroy cancels it if that has not happened.
     */
    private Subscription activeSessionsSubscription;
    /**
     * Request started by sessionsReceiver. Each broadcast replaces it, and onPause cancels it.
     */
    private Subscription receiverSubscription;
    private BottomNavigationView bottomNavigation;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private LinearLayout searchBar;
    private View searchBarPaddingBottom;

    /**
     * Cached map fragment. getMapFragment(true) replaces it, so a freshly configured instance is
     * the one the map tab shows.
     */
    private ChargingMapFragment mapFragment;

    /**
     * Count view inside the sessions tab. updateSessionsCount writes it and hides it for counts of
     * zero or less.
     */
    private TextView sessionsCountText;


    private RemoteConfig remoteConfig;
    private CompositeEventTracker analytics;
    private ZoneUtils zoneHelper;
    /**
     * Asked for hasOpenChats on each resume to decide whether sessionsCountBadge is shown.
     */
    private LiveChatSessionLocator sessionsTabState;
    /**
     * Count view inflated into the help tab. Only its visibility is ever changed, in onResume.
     */
    private View sessionsCountBadge;

    /**
     * Taken from the launch intent. It gates the review-details prompt and is cleared once that
     * prompt is shown.
     */
    private boolean canPromptReviewDetails;
    /**
     * Account passed in the launch intent, or null when absent. Null skips the unpaid-sessions
     * redirect, every account prompt, the corporate eligibility check and the park fragment's
     * upsell argument.
     */
    private UserAccount userProperties;
    /**
     * One-shot flag. The ShowPermitsTab extra sets it, and the next park fragment build consumes
     * it.
     */
    private boolean showPermitsTab = false;

    private AppPreferences userPreferences;
    /**
     * Opens directions to a latitude and longitude when a ZoneDirectionsState arrives.
     */
    private NavigationHelper permitZoneHandler;

    /**
     * Id of the last handled nav item. It starts at 0, which matches no resource id, so the first
     * park selection always builds its fragment.
     */
    private int selectedNavItemId;

    /**
     * Shared by the search glass and the search box views set up in onCreate.
     */
    View.OnClickListener chooseLocationClickListener = new ChooseLocationClickListener(this);
    private BottomNavigationView.OnNavigationItemSelectedListener navigationItemListener = new NavigationItemListener(this);
    public final static int NO_VALUE = 0;

    /**
     * Handles broadcasts whose action is AlarmScheduler's simple class name, and only while
     * registered between onResume and onPause. When a connection is present, each broadcast
     * fetches active sessions on an io thread and passes the result to ActiveSessionsCountAction
     * on the main thread.
     */
    private BroadcastReceiver sessionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectionUtils.isConnected(getApplicationContext())) {
                // Each broadcast overwrites this field, so onPause cancels only the most recent
                // request.
                receiverSubscription = new SessionListTask(context, ValidityStatus.ACTIVE, null, 99, null, null).toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ActiveSessionsCountAction(MainActivity.this, context), RxHelper.getErrorHandler());
            }
        }
    };

    /**
     * Builds an intent that opens the sessions tab; onCreate's routing reads ShowActiveSessions as
     * a boolean, so its true value matters. CLEAR_TOP removes activities stacked above an existing
     * instance of this activity in the task.
     */
    public static Intent createActiveSessionsIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ShowActiveSessions", true);
        return intent;
    }

    /**
     * Like createActiveSessionsIntent but for the help tab. Routing only checks that ShowHelpTab
     * is present, and it tests ShowHelpTab before ShowActiveSessions.
     */
    public static Intent createHelpTabIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ShowHelpTab", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ChooseLocationViewModel.class);
        userPreferences = new AppPreferences(this);

        Intent intent = getIntent();
        // Turns in-app message display back on each time this screen is created.
        InAppMessagingManager.getInstance(this).getInAppMessaging().setMessagesSuppressed(Boolean.FALSE);

        // ShortcutManager exists only from API 25, so older devices get no launcher shortcut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            // The shortcut reopens this activity with ShowActiveSessions set to true, which
            // onCreate's routing turns into the sessions tab.
            Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
            shortcutIntent.putExtra("ShowActiveSessions", true);
            shortcutIntent.setAction(Intent.ACTION_VIEW);

            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, "shortcut_to_sessions")
                    .setIntent(shortcutIntent)
                    .setShortLabel(getString(R.string.shortcut_sessions_title))
                    .setLongLabel(getString(R.string.shortcut_sessions_long_title))
                    .setDisabledMessage(getString(R.string.shortcut_sessions_disabled))
                    .setIcon(Icon.createWithResource(this, R.drawable.navigation_sessions))
                    .build();
            // Runs on every create and publishes the shortcut under the fixed id
            // shortcut_to_sessions.
            shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo));
        }

        permitZoneHandler = new NavigationHelper();
        remoteConfig = RemoteConfig.getInstance();
        if (intent.hasExtra("UserProperties")) {
            userProperties = intent.getParcelableExtra("UserProperties");
        }
        // The extra is read only when true, then removed from the activity's intent so later reads
        // of getIntent() no longer see it.
        if (intent.getBooleanExtra("CanPromptToReviewUserDetails", false)) {
            canPromptReviewDetails = intent.getBooleanExtra("CanPromptToReviewUserDetails", false);
            intent.removeExtra("CanPromptToReviewUserDetails");
        }

        // The redirect needs both unpaid sessions on the account and the remote flag
        // show_unpaid_sessions. finish() does not stop this method: layout, routing and observers
        // still run. The !isFinishing() checks below are what keep the rate prompt and the account
        // dialogs from showing after it.
        if (userProperties != null && userProperties.getHasUnpaidParkingSessions() && RemoteConfig.getInstance().getBoolean("show_unpaid_sessions")) {
            startActivity(new Intent(this, UnpaidSessionsActivity.class));
            finish();
        }

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        // Starts hidden; selectNavigationItem shows the toolbar for the sessions, account and help
        // tabs.
        toolbar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        analytics = CompositeEventTracker.getInstance(this);
        zoneHelper = new ZoneUtils();

        searchBar = findViewById(R.id.activity_main_search_bar);
        tabLayout = findViewById(R.id.activity_main_tab_layout);
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationItemListener);
        searchBarPaddingBottom = findViewById(R.id.search_bar_padding_bottom);

        // The menu view is the navigation view's first child, and its children are the item views
        // in menu order. Index 1 is therefore the second item and index 4 the fifth.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);

        // region Sessions count on nav
        BottomNavigationItemView sessionsTabContainer = (BottomNavigationItemView) menuView.getChildAt(1);
        // Inflated without attaching to menuView, then added to the sessions item so the count
        // sits on that tab.
        View sessionsCountTabView = LayoutInflater.from(this)
                .inflate(R.layout.item_nav_session_count_tab, menuView, false);
        sessionsCountText = sessionsCountTabView.findViewById(R.id.sessions_count);
        sessionsTabContainer.addView(sessionsCountTabView);

        sessionsTabState = new LiveChatSessionLocator();
        // endregion

        // region Livechat count on nav
        BottomNavigationItemView helpTabContainer = (BottomNavigationItemView) menuView.getChildAt(4);
        // Uses the same layout as the sessions count but is attached to the help item; only its
        // visibility is used.
        View view_badge_layout = LayoutInflater.from(this).inflate(R.layout.item_nav_session_count_tab, menuView, false);
        sessionsCountBadge = view_badge_layout.findViewById(R.id.sessions_count);
        helpTabContainer.addView(view_badge_layout);
        // endregion

        findViewById(R.id.main_search_glass).setOnClickListener(chooseLocationClickListener);
        findViewById(R.id.main_search_box).setOnClickListener(chooseLocationClickListener);

        // Fetch the number of active sessions for the sessions tab badge
        if (ConnectionUtils.isConnected(this) && (activeSessionsSubscription == null || activeSessionsSubscription.isUnsubscribed())) {
            // Observed on the main thread because the callback updates the badge view. An
            // unsuccessful response leaves the badge unchanged, and errors go to
            // DefaultErrorAction.
            activeSessionsSubscription = new UserSessionsTask(this, ValidityStatus.ACTIVE).toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response.isSuccess()) {
                            updateSessionsCount(response.getCount());
                        }
                        activeSessionsSubscription.unsubscribe();
                    }, DefaultErrorAction.INSTANCE);
        }

        // The routing below is one if-else chain, so the first matching extra wins. For example,
        // an intent holding both ShowAccountTab and ShowHelpTab opens Account. ShowZoneOnMap,
        // ShowAccountTab, ShowHelpTab and showZoneActivity count when merely present; the other
        // extras must be true. tabName records the opening view for analytics.
        String tabName;
        if (getIntent().hasExtra("ShowZoneOnMap")) {
            ParkingZone zone = getIntent().getParcelableExtra("ShowZoneOnMap");
            // A non-null zone goes to the view model and selects no tab in this branch; only a
            // null zone switches straight to the map tab.
            if (zone != null) {
                viewModel.loadZoneDetails(zone);
            } else {
                bottomNavigation.setSelectedItemId(R.id.navigation_map);
            }
            tabName = "Map";
        } else if (getIntent().hasExtra("ShowAccountTab")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_account);
            tabName = "Account";
        } else if (getIntent().hasExtra("ShowHelpTab")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_help);
            tabName = "Help";
        } else if (getIntent().getBooleanExtra("ShowActiveSessions", false)) {
            bottomNavigation.setSelectedItemId(R.id.navigation_sessions);
            // Shown at most once per intent, because the extra is removed before prompting; a
            // finishing activity skips it.
            if (getIntent().getBooleanExtra("PromptToRateTheApp", false) && !isFinishing()) {
                getIntent().removeExtra("PromptToRateTheApp");
                new RateAppPrompt(this)
                        .showEnjoyingPrompt();
            }
            tabName = "Sessions tab";
        } else if (getIntent().getBooleanExtra("showReceiptActivity", false)) {
            // Each branch that starts a follow-up activity first selects the tab that activity
            // belongs to, so backing out of it lands on that tab.
            bottomNavigation.setSelectedItemId(R.id.navigation_account);
            startActivity(new Intent(MainActivity.this, VatReceiptListActivity.class));
            tabName = "Account";
        } else if (getIntent().hasExtra("showZoneActivity")) {
            bottomNavigation.setSelectedItemId(R.id.navigation_park);
            String zoneNumber = getIntent().getStringExtra("showZoneActivity");
            startActivity(ZoneLoadingActivity.createIntent(this, zoneNumber));
            tabName = "Park tab";
        } else if (getIntent().getBooleanExtra("ShowRefundsActivity", false)) {
            bottomNavigation.setSelectedItemId(R.id.navigation_help);
            startActivity(new Intent(MainActivity.this, RefundCentreActivity.class));
            tabName = "Help";
        } else if (getIntent().getBooleanExtra("ShowFinesActivity", false)) {
            bottomNavigation.setSelectedItemId(R.id.navigation_help);
            startActivity(new Intent(MainActivity.this, ParkingFinesActivity.class));
            tabName = "Help";
        } else if (getIntent().getBooleanExtra("ShowDiscoveryActivity", false)) {
            bottomNavigation.setSelectedItemId(R.id.navigation_help);
            startActivity(new Intent(MainActivity.this, DiscoveryCentreActivity.class));
            tabName = "Help";
        } else if (getIntent().getBooleanExtra("ShowAutoPayActivity", false)) {
            bottomNavigation.setSelectedItemId(R.id.navigation_account);
            startActivity(new Intent(MainActivity.this, AutoPayOnboardingActivity.class));
            tabName = "Account";
        } else if (getIntent().getBooleanExtra("ShowAutoPayDirectActivity", false)) {
            bottomNavigation.setSelectedItemId(R.id.navigation_account);
            startActivity(new Intent(MainActivity.this, AutoPayActivity.class));
            tabName = "Account";
        } else if (getIntent().getBooleanExtra("ShowPermitsTab", false)) {
            // Set before the park tab is selected, because selectNavigationItem reads and clears
            // it when building the park fragment.
            showPermitsTab = true;
            bottomNavigation.setSelectedItemId(R.id.navigation_park);
            tabName = "Permits tab";
        } else {
            bottomNavigation.setSelectedItemId(R.id.navigation_park);
            tabName = "Park tab";
        }

        EventPropertiesBuilder eventProperties = new EventPropertiesBuilder();
        // Opening view is Welcome only when ParamFromWelcomeScreen is present and true. Otherwise
        // it is the tab name chosen above, for example "Permits tab" for a ShowPermitsTab launch.
        eventProperties.putString("Opening view", getIntent() != null
                && getIntent().hasExtra("ParamFromWelcomeScreen")
                && getIntent().getBooleanExtra("ParamFromWelcomeScreen", false) ? "Welcome" : tabName);

        analytics.track("app_open", eventProperties.getParams());

        // True only when the intent allowed a review prompt and the account asks the user to check
        // details.
        boolean userEmailConfirmed = canPromptReviewDetails && userProperties != null && userProperties.getAskUserCheckDetails();

        // The three prompts are tried in order (review details, then password reset, then expired
        // cards), and at most one shows per create.
        if (userEmailConfirmed) {
            if (!isFinishing()) {
                // Cleared before showing, so this instance does not offer the prompt twice.
                canPromptReviewDetails = false;

                PopupDialog.PopupDialogBuilder dialogBuilder = new PopupDialog.PopupDialogBuilder(this);
                // Not cancelable, so the user must choose accept or decline; both choices refresh
                // the user details.
                dialogBuilder.cancelable = false;
                dialogBuilder.setTitle(R.string.rectification_prompt_title);
                dialogBuilder.setMessage(R.string.rectification_prompt_review_your_details);
                dialogBuilder.setPositiveButton(R.string.prompt_account_details, this::onReviewAccepted);
                dialogBuilder.setNegativeButton(R.string.dismiss, this::onReviewDeclined);
                dialogBuilder.create().show();
            }
        } else if (!isFinishing() && userProperties != null && userProperties.getPasswordHasReset()) {
            AccountDetailsDialogHelper accountDetailsHandler = new AccountDetailsDialogHelper();
            if (!isFinishing()) {
                PopupDialog.PopupDialogBuilder dialogBuilder = new PopupDialog.PopupDialogBuilder(this);
                dialogBuilder.cancelable = false;
                dialogBuilder.setTitle(R.string.pr_check_details_dialog_title);
                dialogBuilder.setMessage(R.string.pr_check_details_dialog_message);
                dialogBuilder.setPositiveButton(R.string.pr_view_my_profile, (dialog, which) -> accountDetailsHandler.onDetailsClicked(this, dialog, which));
                dialogBuilder.setNegativeButton(R.string.dismiss, (dialog, which) -> accountDetailsHandler.onRetryClicked(this, dialog, which));
                dialogBuilder.show();
            }
            // Cleared on the in-memory account object, so this instance will not show the reset
            // prompt again.
            userProperties.setPasswordHasReset(false);
        } else if (!isFinishing() && userProperties != null && userProperties.getHasExpiredCards()) {
            PopupDialog.PopupDialogBuilder dialogBuilder = new PopupDialog.PopupDialogBuilder(this);
            // Unlike the other two prompts, this one can be cancelled. Its positive button
            // switches to the account tab before opening the card list, so backing out returns to
            // Account.
            dialogBuilder.cancelable = true;
            dialogBuilder.title = getString(R.string.card_expired_title);
            dialogBuilder.message = getString(R.string.card_expired_msg);
            dialogBuilder.setNegativeButton(R.string.card_expired_dismiss, DismissDialogListener.INSTANCE);
            dialogBuilder.setPositiveButton(R.string.card_expired_see_cards, (dialog, which) -> {
                bottomNavigation.setSelectedItemId(R.id.navigation_account);
                startActivity(new Intent(MainActivity.this, CardListActivity.class));
            });
            dialogBuilder.show();
        }

        boolean showCorporateEligibility = remoteConfig.getBoolean("show_corporate_eligibility");

        // Independent of the prompts above, so this reminder may appear alongside one of them.
        if (userProperties != null && showCorporateEligibility) {

            long reminderEveryHours = remoteConfig.getLong("corporate_reminder_hours");
            String date = remoteConfig.getString("corp_eligibility_check_date");

            NagDateTracker tracker = new NagDateTracker();
            tracker.getCorpAccount().setValue(userPreferences);
            // The hour count is narrowed with an int cast, so a value above Integer.MAX_VALUE
            // would wrap.
            tracker.getNagHours().setValue((int) reminderEveryHours);
            tracker.getNagDateText().setValue(date);
            tracker.getNagInfo().setValue(userProperties);

            // isNagDue decides from the four inputs set above. The dialog also receives the stored
            // CorporateEligibilityClosed flag, which is false when unset, and the tracker's
            // formatted date.
            if (tracker.isNagDue()) {
                CorporateEligibilityDialog dialog = new CorporateEligibilityDialog(userProperties.getCorpAccountName(),
                        Boolean.valueOf(userPreferences.preferences.getBoolean("CorporateEligibilityClosed", false)), tracker.formatNagDate());
                // showNow adds the dialog fragment immediately instead of scheduling the
                // transaction.
                dialog.showNow(getSupportFragmentManager(), CorporateEligibilityDialog.class.getSimpleName());
            }
        }

        // Each state type is tested with its own if rather than else-if, so every matching check
        // runs. Parking opens zone loading by zone id, a favourite opens the view model's
        // favourite intent, show-map reloads zone details, directions open navigation to the
        // zone's coordinates, and the ULEZ state shows an info dialog.
        viewModel.getZoneSelection().observe(this, state -> {

            if (state instanceof ZoneParkingState) {
                ParkingZone zone = ((ZoneParkingState) state).getZone();
                startActivity(ZoneLoadingActivity.createIntent(this, zone.getZoneId().intValue()));
            }

            if (state instanceof ZoneFavouriteState) {
                startActivity(viewModel.createFavouriteIntent(((ZoneFavouriteState) state).getFavourite(), this));
            }

            if (state instanceof ZoneShowMapState) {
                viewModel.loadZoneDetails(((ZoneShowMapState) state).getZone());
            }

            if (state instanceof ZoneDirectionsState) {
                permitZoneHandler.navigateToLocation(this, ((ZoneDirectionsState) state).getZone().getLatitude(), ((ZoneDirectionsState) state).getZone().getLongitude());
            }

            if (state instanceof ZoneShowUlezState) {
                new UlezInfoDialog(this).show();
            }
        });

        // Permit states start activities whose results come back to onActivityResult; zones
        // responses place zones on the map.
        viewModel.getPermitSelection().observe(this, this::handleLocationChoice);
        viewModel.getZonesResponse().observe(this, this::showZonesOnMap);
    }

    /**
     * Reuses the cached fragment unless none exists or forceCreation is true. Callers that
     * configure the map pass true and then select the map tab, which calls this with false and so
     * gets that same new instance.
     */
    private ChargingMapFragment getMapFragment(boolean forceCreation) {
        if (mapFragment == null || forceCreation) {
            mapFragment = new ChargingMapFragment();
        }
        return mapFragment;
    }

    /**
     * The result is discarded through Actions.empty(), and only errors are handled. No
     * subscription is kept, so the request is not cancelled with the activity.
     */
    private void refreshUserDetails() {
        new UserDetailsTask(this).toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), CrashReportingErrorAction.INSTANCE);
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to the park tab; the default back behaviour runs only
        // from the park tab.
        if (bottomNavigation.getSelectedItemId() != R.id.navigation_park) {
            bottomNavigation.setSelectedItemId(R.id.navigation_park);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * replace removes whatever fragment is in the content container; the new fragment is tagged
     * with its simple class name.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.activity_main_content, fragment, fragment.getClass().getSimpleName());
        ft.commit();
    }

    /**
     * Returns true for the five handled item ids and false for any other, the value a bottom
     * navigation listener uses to decide whether to mark the item selected. The first block sets
     * the visibility of the toolbar, tab strip and search bar for each tab; the second builds and
     * shows that tab's fragment.
     */
    public boolean selectNavigationItem(MenuItem item) {
        if (item.getItemId() == R.id.navigation_park) {
            tabLayout.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        } else if (item.getItemId() == R.id.navigation_sessions) {
            tabLayout.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        } else if (item.getItemId() == R.id.navigation_map) {
            tabLayout.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
        } else if (item.getItemId() == R.id.navigation_account) {
            tabLayout.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        } else if (item.getItemId() == R.id.navigation_help) {
            tabLayout.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }

        // The padding under the search bar shows only on park and map, the tabs where the search
        // bar is visible and the tab strip hidden.
        boolean showTopLevelSearchBar = searchBar.getVisibility() == View.VISIBLE && tabLayout.getVisibility() != View.VISIBLE;
        searchBarPaddingBottom.setVisibility(showTopLevelSearchBar ? View.VISIBLE : View.GONE);

        if (item.getItemId() == R.id.navigation_park) {
            // The park fragment is rebuilt only when arriving from another tab, so reselecting
            // park while on it changes visibility only. Every other tab builds a new fragment on
            // each selection.
            if (selectedNavItemId != R.id.navigation_park) {
                setTitle(R.string.app_name);
                Bundle bundle = new Bundle();
                ChooseLocationMainFragment fragment = new ChooseLocationMainFragment();
                // Arguments are attached only when there is an account or a pending permits-tab
                // request; with neither, the fragment gets no arguments.
                if (userProperties != null) {
                    bundle.putBoolean("show_corp_upsell", userProperties.getShowCorpUpsell());
                    fragment.setArguments(bundle);
                }

                // Consumed here, so only the first park fragment built after a ShowPermitsTab
                // launch starts on permits.
                if (showPermitsTab) {
                    showPermitsTab = false;
                    bundle.putBoolean("start_on_permits_tab", true);
                    fragment.setArguments(bundle);
                }
                showFragment(fragment);
                tabLayout.requestFocus();

                analytics.track("choose_location_park_tab", null);
                selectedNavItemId = item.getItemId();
            }

        } else if (item.getItemId() == R.id.navigation_sessions) {
            setTitle(R.string.navigation_sessions);
            ParkingHistoryFragment parkingHistoryFragment = new ParkingHistoryFragment();

            // The sessions fragment pushes counts back to the nav badge through this subscription;
            // it also receives the shared tab layout.
            parkingHistoryFragment.getSessionsCountObservable().subscribe(this::updateSessionsCount);
            parkingHistoryFragment.setTabLayout(tabLayout);
            showFragment(parkingHistoryFragment);
            tabLayout.setVisibility(View.VISIBLE);
            selectedNavItemId = item.getItemId();
        } else if (item.getItemId() == R.id.navigation_map) {
            setTitle(R.string.navigation_map);
            // Uses the cached fragment, so a map already set up by showZonesOnMap or a location
            // result is kept.
            showFragment(getMapFragment(false));
            analytics.track("map_tab_clicked", null);
            selectedNavItemId = item.getItemId();
        } else if (item.getItemId() == R.id.navigation_account) {
            setTitle(R.string.title_activity_account);
            showFragment(new AccountFragment());
            selectedNavItemId = item.getItemId();
        } else if (item.getItemId() == R.id.navigation_help) {
            setTitle(R.string.navigation_help);
            showFragment(new AboutFragment());
            selectedNavItemId = item.getItemId();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Permit selection handler
     */
    public void handleLocationChoice(PermitState state) {
        // Each permit state starts an activity for result with the state's own request code, so
        // the reply reaches onActivityResult under that code.
        if (state instanceof PermitParkingState) {
            startActivityForResult(viewModel.createPermitIntent(((PermitParkingState) state).getPermit(), this), ((PermitParkingState) state).getCode());
        }

        if (state instanceof PermitDirectionsToZoneState) {
            Permit permit = ((PermitDirectionsToZoneState) state).getPermit();
            startActivityForResult(SelectPermitZoneActivity.Companion.createIntent(this, permit), ((PermitDirectionsToZoneState) state).getCode());
        }

        if (state instanceof PermitShowOnMapState) {
            startActivityForResult(viewModel.createPermitIntent(((PermitShowOnMapState) state).getPermit(), this), ((PermitShowOnMapState) state).getCode());
        }
    }

    /**
     * An unsuccessful response does nothing. A non-empty zone list is shown on a newly created map
     * fragment: the search uses the first zone's number with a limit of 1, and the bounds are
     * computed from all the zones. A null or empty list still switches to the map tab, with no new
     * results.
     */
    public void showZonesOnMap(ZonesResponse zonesResponse) {
        if (zonesResponse.isSuccess()) {
            if (zonesResponse.getZones() != null && !zonesResponse.getZones().isEmpty()) {
                ArrayList<ParkingZone> zones = zonesResponse.getZones();

                MapSearchOptions options = new MapSearchOptions(SearchType.ZONE_NUMBER);
                options.setLimit(1);
                options.setPlaceName(zones.get(0).getZoneNumber());

                MapBoundsCalculator boundsCalc = new MapBoundsCalculator(options);
                boundsCalc.setZones(zones);

                getMapFragment(true).showResults(boundsCalc, false);
                bottomNavigation.setSelectedItemId(R.id.navigation_map);

            } else {
                bottomNavigation.setSelectedItemId(R.id.navigation_map);
            }
        }
    }

    /**
     * Both decline and accept refresh user details in the background. Accept also opens account
     * details, passing true to that activity's intent factory.
     */
    public void onReviewDeclined(DialogInterface dialog, int id) {
        refreshUserDetails();
        analytics.track("prompt_to_review_details_declined", null);
    }

    public void onReviewAccepted(DialogInterface dialog, int id) {
        refreshUserDetails();
        analytics.track("prompt_to_review_details_accepted", null);
        startActivity(AccountDetailsActivity.Companion.createIntent(this, true));
    }

    /**
     * For example, 3 shows "3" and 0 hides the count. Before the view is set up, the call is
     * ignored.
     */
    public void updateSessionsCount(int sessionsCount) {
        if (sessionsCountText != null) {
            sessionsCountText.setText(String.valueOf(sessionsCount));
            sessionsCountText.setVisibility(sessionsCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 10, 20 and 30 carry a zone result. All three need RESULT_OK and a
        // RESULT_ZONE extra; otherwise the result is dropped.
        if (requestCode == 10 || requestCode == 20 || requestCode == 30) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("RESULT_ZONE")) {

                        ParkingZone zone = data.getParcelableExtra("RESULT_ZONE");

                        switch (requestCode) {
                            case 10:
                                // Zone selected from permit => pass zone to ZoneLoadingActivity
                                Permit permit = ((ParcelWrapper) data.getParcelableExtra("PERMIT")).getData();

                                // Zone-selection analytics are recorded before the permit parking
                                // flow starts. Zone type is fixed to "Buy time" and "Selected
                                // from" to "Permit".
                                CompositeEventTracker analyticsManager = CompositeEventTracker.getInstance(this);
                                EventPropertiesBuilder analyticsBuilder = new EventPropertiesBuilder();
                                analyticsBuilder.putString("Zone name", zone.getZoneName());
                                analyticsBuilder.putString("Zone number", zone.getZoneNumber());
                                analyticsBuilder.putString("Zone location", zone.getZoneLocation());
                                analyticsBuilder.putString("Zone operator", zone.getOperatorId());
                                analyticsBuilder.putString("Zone type", "Buy time");
                                analyticsBuilder.putString("Availability", zoneHelper.getBusynessLabel(zone.getAvailability()));
                                analyticsBuilder.putString("Distance", zone.getDistance());
                                analyticsBuilder.putString("Selected from", "Permit");
                                analyticsBuilder.putString("ULEZ zone", zoneHelper.isUlezZone(zone) ? "Yes" : "No");
                                analyticsManager.track("zone_selected", analyticsBuilder.getParams());

                                startActivity(ZoneLoadingActivity.createIntentToParkUsingPermit(this, permit, zone));
                                break;
                            case 20:
                                // Show the zone chosen from a permit card on the map
                                CompositeEventTracker eventTracker = CompositeEventTracker.getInstance(this);
                                EventPropertiesBuilder eventPropertiesBuilder = new EventPropertiesBuilder();
                                eventPropertiesBuilder.putString("Selected from", "Permit card");
                                eventPropertiesBuilder.putString("Zone number", zone.getZoneNumber());
                                eventTracker.track("choose_location_view_on_map", eventPropertiesBuilder.getParams());

                                // Takes the same view model path as a ZoneShowMapState.
                                viewModel.loadZoneDetails(zone);
                                break;
                            case 30:
                                // Zone select from permit => create navigation to zone intent
                                new NavigationHelper().navigateToLocation(this, zone.getLatitude(), zone.getLongitude());
                                break;
                        }
                    }
                }
            }
        } else if (requestCode == 40) { // location chosen to be shown on the map
            // Requires RESULT_OK and the lat/long extra. tag_result_type is optional, and the
            // address type stays null when it is absent.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("tag_result_lat_long")) {
                LatLng searchLocation = data.getParcelableExtra("tag_result_lat_long");
                AddressField addressType = null;
                if (data.getExtras().containsKey("tag_result_type")) {
                    addressType = (AddressField) data.getSerializableExtra("tag_result_type");
                }
                if (searchLocation != null) {
                    // A new map fragment is moved to the location before the tab switch, so the
                    // map tab shows this instance. The tab is selected even when the location
                    // value is null.
                    getMapFragment(true).moveToLocation(searchLocation, addressType);
                }
                bottomNavigation.setSelectedItemId(R.id.navigation_map);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means broadcasts are handled only while
        // this screen is in the foreground.
        IntentFilter filter = new IntentFilter(AlarmScheduler.class.getSimpleName());
        registerReceiver(sessionsReceiver, filter);
        // Set on every resume, the only place this badge changes.
        sessionsCountBadge.setVisibility(sessionsTabState.hasOpenChats() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the receiver's request here keeps its callback from updating views while
        // the activity is paused; the badge request made at create runs until destroy.
        if (receiverSubscription != null) {
            receiverSubscription.unsubscribe();
        }
        unregisterReceiver(sessionsReceiver);
    }

    @Override
    public void onDestroy() {
        // Cancels the create-time count request if its callback has not already done so.
        if (activeSessionsSubscription != null) {
            activeSessionsSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
