/*
 * Checks that the emission-zone manager reports a version, loads the zone outline and exposes it
 * as a GeoJSON polygon. It then shows the ULEZ info dialog and checks that its message has exactly
 * one link, covering the text tfl.gov.uk. Clicking that link must start an activity whose data is
 * the remote config's ulez_info_url.
 */
package co.uk.zaltevel.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.uk.zaltevel.android.managers.UlezManager;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;

/** The emission-zone (ULEZ) shapes from GET /emissionszones, and the ULEZ info dialog. */
@RunWith(RobolectricTestRunner.class)
public class UlezInfoDialogTest extends BackendTest {

    @Test
    public void theZoneShapesLoadAndTheDialogLinksToTheUlezPage() throws Exception {
        // A bare activity is enough here: it is the context for the fetch and the owner of the
        // dialog, and the intent the link starts is read back from its shadow.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UlezManager ulez = new UlezManager(RemoteConfig.getInstance());
        assertTrue(ulez.hasUlezVersion());
        // The first value the fetch yields must be true before getUlezJson is read, since the type
        // check below depends on the shapes having loaded.
        assertTrue(first(ulez.fetchUlezZones(activity)));
        // the zone's outline, in GeoJSON, as the map draws it
        assertEquals("Polygon", ulez.getUlezJson().getString("type"));

        new UlezInfoDialog(activity).show();

        // The latest dialog Robolectric recorded is the one just shown; its message is found by
        // the link text it contains.
        TextView message = Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tfl.gov.uk");
        assertNotNull(message);
        Spanned text = (Spanned) message.getText();
        // Exactly one clickable span must exist, and its start and end offsets must cover only the
        // words tfl.gov.uk, not the whole message.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("tfl.gov.uk", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(message);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The expected URL is read from remote config at run time, so the check follows whatever
        // value the config holds.
        assertEquals(RemoteConfig.getInstance().getString("ulez_info_url"), opened.getDataString());
    }
}
