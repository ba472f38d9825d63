/*
 * Flips the outage flag in the test backend's Realtime Database and follows the app from the
 * welcome screen to the outage screen and back. setErrorMessages replaces the whole ErrorMessages
 * node with a REST PUT, so each call also sets ServerIssue to disabled and rewrites the title and
 * message. The test builds each following activity from the intent that Screens.nextStarted
 * returns.
 */
package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Screens;

/**
 * While the Realtime Database flags a slow service, the welcome screen gives way to the
 * outage screen with its "call us" button; once the flag is cleared, that screen returns to login.
 */
@RunWith(RobolectricTestRunner.class)
public class OutageErrorActivityTest extends BackendTest {

    /**
     * Fails the test unless the backend answers 200; the body is built by concatenation, so slow
     * appears in it as the literal true or false.
     */
    private static void setErrorMessages(boolean slow) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(backend.baseUrl() + "rtdb/ErrorMessages.json").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream body = put.getOutputStream()) {
            body.write(("{\"ServerIssue\": {\"Enabled\": false}, \"ServiceSlow\": {\"Enabled\": " + slow
                    + ", \"Title\": \"Running slowly\", \"Message\": \"Call us on xxx.\"}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
    }

    @Test
    public void slowServiceShowsTheOutageScreenUntilCleared() throws Exception {
        setErrorMessages(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent outage = Screens.nextStarted(login);
        assertEquals(OutageErrorActivity.class.getName(), outage.getComponent().getClassName());

        ActivityController<OutageErrorActivity> controller = Robolectric.buildActivity(OutageErrorActivity.class, outage).setup();
        OutageErrorActivity screen = controller.get();
        TextView message = screen.findViewById(R.id.activity_error_msg);
        assertTrue(message.getText().toString().contains(screen.getString(R.string.activity_error_call_us_number)));
        assertTrue(screen.findViewById(R.id.activity_error_btn_call).isShown());

        // The flag is cleared first; the pause and resume then give the screen a fresh onResume in
        // which to read it, and after that it is expected to start login.
        setErrorMessages(false);
        controller.pause().resume();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
    }
}
