/*
 * Inflates fragment_account_parking and checks that all 25 views it names are present before
 * building the binding: section headings, descriptions, cards, toggles, the scroll content and a
 * progress include. The booking, expiry and stop SMS toggles use the app's OnOffToggleView, while
 * the stop reminder and summary toggles are SwitchMaterial. Callers reach these five controls, the
 * ScrollView and the progress binding through final fields, and the LinearLayout root through
 * getRoot. The first lookup that finds nothing ends inflate with a NullPointerException naming
 * that id.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.widgets.OnOffToggleView;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class AccountParkingFragmentBinding {
    /**
     * LinearLayout root; the cast in inflate makes this the required top element of the layout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The booking, expiry and stop SMS toggles share the OnOffToggleView type, unlike the two
     * SwitchMaterial toggles below.
     */
    @NonNull
    public final OnOffToggleView bookingSmsToggle;

    @NonNull
    public final OnOffToggleView expirySmsToggle;

    /**
     * Scrollable settings area found under main_content. Other layouts use that id for other
     * types; this works because each lookup searches only this inflated tree.
     */
    @NonNull
    public final ScrollView mainContent;

    /**
     * Nested binding for the included progress layout, built from the view with id progress_bar.
     */
    @NonNull
    public final ProgressIncludeBinding progressBar;

    @NonNull
    public final SwitchMaterial stopReminderToggle;

    @NonNull
    public final OnOffToggleView stopSmsToggle;

    @NonNull
    public final SwitchMaterial summaryToggle;

    /**
     * Receives every looked-up view in lookup order and keeps seven of them as fields. The
     * headings, descriptions and cards matter only in that inflate requires each of them to be
     * found.
     */
    private AccountParkingFragmentBinding(@NonNull LinearLayout rootView,
            @NonNull TextView appSectionHeading, @NonNull TextView bookingSmsDescription,
            @NonNull TextView bookingSmsHeading, @NonNull OnOffToggleView bookingSmsToggle,
            @NonNull ConstraintLayout cardBookingSms, @NonNull ConstraintLayout cardExpirySms,
            @NonNull ConstraintLayout cardStopReminder, @NonNull ConstraintLayout cardStopSms,
            @NonNull ConstraintLayout cardSummary, @NonNull TextView emailSectionHeading,
            @NonNull TextView expirySmsHeading, @NonNull TextView expirySmsDescription,
            @NonNull OnOffToggleView expirySmsToggle, @NonNull ScrollView mainContent,
            @NonNull ProgressIncludeBinding progressBar, @NonNull TextView smsSectionHeading,
            @NonNull TextView stopReminderDescription, @NonNull TextView stopReminderHeading,
            @NonNull SwitchMaterial stopReminderToggle, @NonNull TextView stopSmsDescription,
            @NonNull TextView stopSmsHeading, @NonNull OnOffToggleView stopSmsToggle,
            @NonNull TextView summaryDescription, @NonNull TextView summaryHeading,
            @NonNull SwitchMaterial summaryToggle) {
        this.rootView = rootView;
        this.bookingSmsToggle = bookingSmsToggle;
        this.expirySmsToggle = expirySmsToggle;
        this.mainContent = mainContent;
        this.progressBar = progressBar;
        this.stopReminderToggle = stopReminderToggle;
        this.stopSmsToggle = stopSmsToggle;
        this.summaryToggle = summaryToggle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountParkingFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached and attached by hand only when attachToParent is true,
        // which then requires a non-null parent.
        View rootView = inflater.inflate(R.layout.fragment_account_parking, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // The lookups run in the order their results are passed to the constructor, and the first
        // null one decides the reported id. For example, a layout lacking both card_summary and
        // summary_toggle reports card_summary.
        missingId: {
            id = R.id.app_section_heading;
            TextView appSectionHeading = rootView.findViewById(id);
            if (appSectionHeading == null) {
                break missingId;
            }

            id = R.id.booking_sms_description;
            TextView bookingSmsDescription = rootView.findViewById(id);
            if (bookingSmsDescription == null) {
                break missingId;
            }

            id = R.id.booking_sms_heading;
            TextView bookingSmsHeading = rootView.findViewById(id);
            if (bookingSmsHeading == null) {
                break missingId;
            }

            id = R.id.booking_sms_toggle;
            OnOffToggleView bookingSmsToggle = rootView.findViewById(id);
            if (bookingSmsToggle == null) {
                break missingId;
            }

            id = R.id.card_booking_sms;
            ConstraintLayout cardBookingSms = rootView.findViewById(id);
            if (cardBookingSms == null) {
                break missingId;
            }

            id = R.id.card_expiry_sms;
            ConstraintLayout cardExpirySms = rootView.findViewById(id);
            if (cardExpirySms == null) {
                break missingId;
            }

            id = R.id.card_stop_reminder;
            ConstraintLayout cardStopReminder = rootView.findViewById(id);
            if (cardStopReminder == null) {
                break missingId;
            }

            id = R.id.card_stop_sms;
            ConstraintLayout cardStopSms = rootView.findViewById(id);
            if (cardStopSms == null) {
                break missingId;
            }

            id = R.id.card_summary;
            ConstraintLayout cardSummary = rootView.findViewById(id);
            if (cardSummary == null) {
                break missingId;
            }

            id = R.id.email_section_heading;
            TextView emailSectionHeading = rootView.findViewById(id);
            if (emailSectionHeading == null) {
                break missingId;
            }

            // The heading is found under the id exipry_sms_heading exactly as written. A layout
            // whose id differs from this makes inflate throw here.
            id = R.id.exipry_sms_heading;
            TextView expirySmsHeading = rootView.findViewById(id);
            if (expirySmsHeading == null) {
                break missingId;
            }

            id = R.id.expiry_sms_description;
            TextView expirySmsDescription = rootView.findViewById(id);
            if (expirySmsDescription == null) {
                break missingId;
            }

            id = R.id.expiry_sms_toggle;
            OnOffToggleView expirySmsToggle = rootView.findViewById(id);
            if (expirySmsToggle == null) {
                break missingId;
            }

            id = R.id.main_content;
            ScrollView mainContent = rootView.findViewById(id);
            if (mainContent == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            // This view is found as a plain View and wrapped by ProgressIncludeBinding.bind. A
            // missing progress_bar is still reported by id like any other view.
            View progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }
            ProgressIncludeBinding binding_progressBar = ProgressIncludeBinding.bind(progressBar);

            id = R.id.sms_section_heading;
            TextView smsSectionHeading = rootView.findViewById(id);
            if (smsSectionHeading == null) {
                break missingId;
            }

            id = R.id.stop_reminder_description;
            TextView stopReminderDescription = rootView.findViewById(id);
            if (stopReminderDescription == null) {
                break missingId;
            }

            id = R.id.stop_reminder_heading;
            TextView stopReminderHeading = rootView.findViewById(id);
            if (stopReminderHeading == null) {
                break missingId;
            }

            id = R.id.stop_reminder_toggle;
            // The findViewById result is cast on assignment, so the layout must declare a
            // SwitchMaterial (or subclass) under this id or a ClassCastException is thrown.
            SwitchMaterial stopReminderToggle = rootView.findViewById(id);
            if (stopReminderToggle == null) {
                break missingId;
            }

            id = R.id.stop_sms_description;
            TextView stopSmsDescription = rootView.findViewById(id);
            if (stopSmsDescription == null) {
                break missingId;
            }

            id = R.id.stop_sms_heading;
            TextView stopSmsHeading = rootView.findViewById(id);
            if (stopSmsHeading == null) {
                break missingId;
            }

            id = R.id.stop_sms_toggle;
            OnOffToggleView stopSmsToggle = rootView.findViewById(id);
            if (stopSmsToggle == null) {
                break missingId;
            }

            id = R.id.summary_description;
            TextView summaryDescription = rootView.findViewById(id);
            if (summaryDescription == null) {
                break missingId;
            }

            id = R.id.summary_heading;
            TextView summaryHeading = rootView.findViewById(id);
            if (summaryHeading == null) {
                break missingId;
            }

            id = R.id.summary_toggle;
            SwitchMaterial summaryToggle = rootView.findViewById(id);
            if (summaryToggle == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order. Swapping two TextViews or
            // two ConstraintLayouts here would still compile but bind the wrong views.
            return new AccountParkingFragmentBinding((LinearLayout) rootView, appSectionHeading,
                    bookingSmsDescription, bookingSmsHeading, bookingSmsToggle, cardBookingSms,
                    cardExpirySms, cardStopReminder, cardStopSms, cardSummary, emailSectionHeading,
                    expirySmsHeading, expirySmsDescription, expirySmsToggle, mainContent,
                    binding_progressBar, smsSectionHeading, stopReminderDescription,
                    stopReminderHeading, stopReminderToggle, stopSmsDescription, stopSmsHeading,
                    stopSmsToggle, summaryDescription, summaryHeading, summaryToggle);
        }
        // Only reached through a break, so id names the first view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
