/*
 * Creates TermsOfServiceViewModel directly on the test application and watches its LiveData as the
 * main looper delivers the backend's answers. The acceptance is then confirmed by reading the
 * user's properties back from the server.
 */
package co.uk.zaltevel.android.termsOfService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.model.response.UserPropertiesResponse;
import app.api.GetParkingSessionRequest;
import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * The terms screens' view model loads the terms and privacy pages
 * (GET /onlineterms/GB) and records the user's acceptance (POST /user/onlineterms).
 */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceViewModelTest extends BackendTest {

    @Test
    public void pagesComeFromTheServer() {
        TermsOfServiceViewModel viewModel = new TermsOfServiceViewModel(app);
        viewModel.loadTermsUrls();
        // The condition reads the pair unguarded, so getUrls must hold a non-null value from the
        // start. A NullPointerException here would fail the test, because idleUntil only absorbs
        // timeouts.
        idleUntil(() -> !viewModel.getUrls().getValue().getFirst().isEmpty());

        assertEquals(backend.baseUrl() + "pages/terms?country=GB", viewModel.getUrls().getValue().getFirst());
        assertEquals(backend.baseUrl() + "pages/privacy?country=GB", viewModel.getUrls().getValue().getSecond());
    }

    @Test
    public void acceptingClearsTheTermsFlag() {
        logIn();
        TermsOfServiceViewModel viewModel = new TermsOfServiceViewModel(app);
        viewModel.loadTerms();
        // The status is still NONE straight after the call, because the answer arrives only when
        // the main looper runs.
        assertSame(Result.NONE, viewModel.getStatus().getValue());
        idleUntil(() -> viewModel.getStatus().getValue() != Result.NONE);

        assertSame(Result.DEFAULT, viewModel.getStatus().getValue());
        // GetParkingSessionRequest returns the user's properties, where the new-terms flag must
        // now be cleared.
        UserPropertiesResponse properties = first(new GetParkingSessionRequest(app, "44").execute());
        assertTrue(properties.getSuccess());
        assertFalse(properties.getUserProperties().getOnlineTerms().isRequireNewTerms());
    }
}
