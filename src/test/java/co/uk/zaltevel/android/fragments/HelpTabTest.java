/*
 * Each test signs in and opens MainActivity with the ShowHelpTab extra, then works inside the view
 * of the fragment tagged AboutFragment. Entries are found by their visible label and tapped. The
 * intent that home then starts is read from its Robolectric shadow and, where the screen must be
 * driven further, built into a running activity. The checks cover the version line and the entry
 * labels, the entries that start their screens, the dial intent, the discovery centre list and
 * article, a pause while the list loads, and sending feedback. The home field links openHelpTab
 * and open, so open only works after openHelpTab.
 */
package co.uk.zaltevel.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.uk.zaltevel.android.LiveChatActivity;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.SendFeedbackActivity;
import co.uk.zaltevel.android.discoverycentre.DiscoveryCentreActivity;
import co.uk.zaltevel.android.discoverycentre.DiscoveryCentreArticleActivity;
import co.uk.zaltevel.android.parkingfines.ParkingFinesActivity;
import co.uk.zaltevel.android.refunds.RefundCentreActivity;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;

/**
 * The home screen's Help tab lists its entries behind their remote flags (all on in the
 * bundled defaults) and the phone line; from it, the discovery centre lists
 * the backend's articles and opens one, and feedback is sent to the backend (POST /enquiry).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTabTest extends BackendTest {

    /**
     * Set by openHelpTab; open reads started intents from it, so it is null until a test has
     * called openHelpTab.
     */
    private MainActivity home;

    /** Signs in and opens home on the Help tab (the deep link help|more sets ShowHelpTab). */
    private View openHelpTab() {
        logIn();
        home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("ShowHelpTab", true)).setup().get();
        // The tab can be used only once a fragment tagged AboutFragment exists; its view is the
        // root every lookup below searches.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AboutFragment") != null);
        return home.getSupportFragmentManager().findFragmentByTag("AboutFragment").requireView();
    }

    /** Taps the Help tab entry with the given label and returns the screen it starts. */
    private <T extends Activity> T open(View tab, String label, Class<T> screen) {
        Views.withText(tab, label).performClick();
        // getNextStartedActivity takes the oldest intent not yet read, so each tap needs one
        // matching read, or a later check sees a stale intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup() runs the lifecycle through create, start, resume and visible, so the returned
        // screen has its views in place.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void helpTabListsItsEntriesAndEachOpensItsScreen() {
        View tab = openHelpTab();
        String shown = Views.textOf(tab);
        // The version text is fixed here, so any change to the app's version name or code makes
        // this check fail; passing shown prints the whole tab text on failure.
        assertTrue(shown, shown.contains("Version 7.37.2.0 (420)"));
        for (String entry : new String[]{"Live chat", "Refund centre", "Parking fines", "Discovery centre", "Send feedback"}) {
            assertTrue(shown, shown.contains(entry));
        }
        // The screens and labels arrays are paired by index (Live chat with LiveChatActivity, and
        // so on), so they must keep the same length and order.
        Class<?>[] screens = {LiveChatActivity.class, RefundCentreActivity.class, ParkingFinesActivity.class};
        String[] labels = {"Live chat", "Refund centre", "Parking fines"};
        for (int i = 0; i < labels.length; i++) {
            Views.withText(tab, labels[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        tab.findViewById(R.id.call_button).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected number is the string resource activity_error_call_us_number, given as a
        // tel: URI.
        assertEquals("tel:" + app.getString(R.string.activity_error_call_us_number), dial.getDataString());
    }

    @Test
    public void discoveryCentreListsTheArticlesAndOpensOne() {
        DiscoveryCentreActivity centre = open(openHelpTab(), "Discovery centre", DiscoveryCentreActivity.class);
        RecyclerView list = centre.findViewById(R.id.article_list_recycler);
        // Articles come from the backend, so the test holds off until an adapter is set and at
        // least one row is laid out.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // The first line of the row's text is taken as the title; a row reading "Title\nSummary"
        // gives "Title".
        String title = Views.textOf(list.getChildAt(0)).split("\n")[0];
        list.getChildAt(0).performClick();
        // the system creates the manifest's providers at start; Robolectric leaves it to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent started = shadowOf(centre).getNextStartedActivity();
        assertEquals(DiscoveryCentreArticleActivity.class.getName(), started.getComponent().getClassName());
        Activity article = Robolectric.buildActivity(DiscoveryCentreArticleActivity.class, started).setup().get();
        assertNotNull(Views.withText(article.getWindow().getDecorView(), title));
        // The article must show that title, and its body must not contain a literal <p>, which
        // means its HTML is rendered rather than shown as text.
        assertFalse(Views.textOf(article.getWindow().getDecorView()).contains("<p>"));
    }

    @Test
    public void discoveryCentrePausedWhileLoadingListsTheArticlesOnReturn() {
        Views.withText(openHelpTab(), "Discovery centre").performClick();
        // Pausing and resuming before visible() acts out leaving the screen while the articles
        // load; the list must still get its adapter afterwards.
        DiscoveryCentreActivity centre = Robolectric.buildActivity(DiscoveryCentreActivity.class,
                shadowOf(home).getNextStartedActivity()).create().start().resume().pause().resume().visible().get();
        RecyclerView list = centre.findViewById(R.id.article_list_recycler);
        idleUntil(() -> list.getAdapter() != null);
        assertNotNull(list.getAdapter());
    }

    @Test
    public void feedbackIsSentFromTheHelpTab() {
        SendFeedbackActivity feedback = open(openHelpTab(), "Send feedback", SendFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_message_edittext)).setText("  The zone map is great.  ");
        feedback.findViewById(R.id.SubmitButton).performClick();
        // Success is judged by the dialog that appears after submit, whose text must include
        // message_feedback_submitted.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        String said = Views.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(said, said.contains(app.getString(R.string.message_feedback_submitted)));
    }
}
