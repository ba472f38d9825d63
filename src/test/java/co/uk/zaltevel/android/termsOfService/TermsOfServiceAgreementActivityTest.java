/*
 * Builds both terms screens with Robolectric from their companion createIntent factories, and
 * checks them once asynchronous loading settles. The agreement test logs in first, because
 * accepting is recorded for the user before the screen finishes with its result.
 */
package co.uk.zaltevel.android.termsOfService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * The agreement screen links the terms and privacy pages and records the
 * acceptance, answering RESULT_FIRST_USER; the pages screen shows both in tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceAgreementActivityTest extends BackendTest {

    @Test
    public void acceptingAnswersFirstUser() {
        logIn();
        TermsOfServiceAgreementActivity activity = Robolectric.buildActivity(TermsOfServiceAgreementActivity.class,
                TermsOfServiceAgreementActivity.Companion.createIntent(app, true, true, false)).setup().get();
        // idleUntil gives up quietly after 20 s, so a screen that never enables Accept is caught
        // by the assertions below.
        idleUntil(() -> activity.findViewById(R.id.terms_agreement_accept).isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.terms_agreement_message)).getText().toString().contains("Privacy policy"));

        activity.findViewById(R.id.terms_agreement_accept).performClick();
        // The screen finishes itself after the answer arrives, so the result code is read only
        // then.
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertNull(ShadowDialog.getLatestDialog());   // waiting for the answer shows no dialog
    }

    @Test
    public void pagesShowInTabs() {
        TermsOfServiceWebPageActivity activity = Robolectric.buildActivity(TermsOfServiceWebPageActivity.class,
                TermsOfServiceWebPageActivity.Companion.createIntent(app, "Terms", 1, null)).setup().get();
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The tabs are added asynchronously; two are expected, terms and then privacy.
        idleUntil(() -> tabs.getTabCount() == 2);

        assertEquals("Privacy policy", tabs.getTabAt(1).getText().toString());
        // The pager is expected to start on the page given as the 1 to createIntent, which is the
        // privacy tab.
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
