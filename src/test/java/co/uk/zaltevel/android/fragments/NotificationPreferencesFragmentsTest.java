/*
 * Shows each notifications page in a bare activity, flips one setting, and polls the backend until
 * the saved value changes. The SMS test reads the stop-SMS flag first and taps the half of the
 * toggle that inverts it. The marketing test expects two sections and turns on the second
 * section's switch, which must start off.
 */
package co.uk.zaltevel.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.model.response.CommunicationPreferencesResponse;
import api.model.response.UserDetails;
import app.api.GetSettingsRequest;
import app.api.GetVehiclesRequest;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.widgets.OnOffToggleView;

/**
 * The two pages of the notifications screen, the SMS toggles and the marketing
 * preferences, save what the user switches.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesFragmentsTest extends BackendTest {

    private <T extends androidx.fragment.app.Fragment> T show(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously into the activity's content view, so
        // requireView works as soon as show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void anSmsToggleIsSavedOnTheAccount() {
        logIn();
        // The current flag is read from the backend first, so the test works whichever way the
        // seed data sets it.
        boolean before = first(new GetVehiclesRequest(app).execute()).getSmsSettings().getSmsStop();
        SmsNotificationsFragment page = show(new SmsNotificationsFragment());
        View content = page.requireView().findViewById(R.id.main_content);
        // The toggles are used only once main_content has become visible.
        idleUntil(() -> content.getVisibility() == View.VISIBLE);

        OnOffToggleView stop = page.requireView().findViewById(R.id.stop_sms_toggle);
        // Tapping toggle_off when the flag is on, or toggle_on when it is off, always inverts it;
        // for example, true leads to a tap on toggle_off and an expected false.
        stop.findViewById(before ? R.id.toggle_off : R.id.toggle_on).performClick();
        // Polls until the saved flag differs from before; the read below then confirms it equals
        // !before.
        idleUntil(() -> first(new GetVehiclesRequest(app).execute()).getSmsSettings().getSmsStop() != before);

        UserDetails saved = first(new GetVehiclesRequest(app).execute());
        assertEquals(!before, saved.getSmsSettings().getSmsStop());
    }

    @Test
    public void aMarketingChannelIsSwitchedOn() {
        logIn();
        MarketingPreferencesFragment page = show(new MarketingPreferencesFragment());
        ViewGroup sections = page.requireView().findViewById(R.id.marketing_prefs_container);
        idleUntil(() -> sections.getChildCount() > 0);
        // Exactly two sections must be listed; index 1 is the second section, and its switch must
        // start unchecked.
        assertEquals(2, sections.getChildCount());

        SwitchMaterial partners = sections.getChildAt(1).findViewById(R.id.preference_switch);
        assertFalse(partners.isChecked());
        // setChecked changes the switch's state directly rather than through a click; the save is
        // then awaited from the backend.
        partners.setChecked(true);
        idleUntil(() -> first(new GetSettingsRequest(app).execute()).getCommunicationPreferences().get(1).getValue());

        CommunicationPreferencesResponse saved = first(new GetSettingsRequest(app).execute());
        assertTrue(saved.getCommunicationPreferences().get(1).getValue());
        // Both the preference at index 1 and its first channel must read true, so switching the
        // section on also turns its first channel on.
        assertTrue(saved.getCommunicationPreferences().get(1).getChannels().get(0).getValue());
    }
}
