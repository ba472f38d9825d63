/*
 * Registers a PDF viewer with the package manager so that a VIEW intent for http PDF data
 * resolves, then opens the receipt screen for an expired session and waits until it finishes. The
 * activity is expected to have started a chooser wrapping the view intent; the test unwraps it
 * from EXTRA_INTENT, checks the MIME type and downloads the linked file to check its opening
 * bytes.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import app.account.model.ParkingSession2;
import co.uk.zaltevel.android.testing.SessionBookings;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

/** A session's VAT receipt is fetched as a PDF link and handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class VatReceiptActivityTest extends SessionBookings {

    @Test
    public void theReceiptOpensInAPdfViewer() throws Exception {
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        // The viewer needs both this activity entry and the filter below, which matches only VIEW
        // intents in the default category with an http scheme and the application/pdf type.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataScheme("http");
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        logIn();
        ParkingSession2 session = listed(ValidityStatus.EXPIRED);

        VatReceiptActivity activity = Robolectric.buildActivity(VatReceiptActivity.class, VatReceiptActivity.Companion.createIntent(app, session)).setup().get();
        // The title is read only after the activity finishes, so it must still be set at that
        // point.
        waitUntil(activity::isFinishing);
        assertEquals("VAT receipt", activity.getSupportActionBar().getTitle().toString());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // Five bytes suffice because a PDF file begins with the "%PDF-" header.
        try (InputStream pdfFile = new URL(view.getData().toString()).openStream()) {
            assertTrue(new String(pdfFile.readNBytes(5)).startsWith("%PDF"));
        }
    }
}
