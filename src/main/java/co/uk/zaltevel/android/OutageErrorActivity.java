/*
 * Shows a server outage screen whose title, message and call button come from intent extras, and
 * records which variant appeared. While the screen is resumed it listens to the Firebase
 * ErrorMessages node, and as soon as no child message is enabled it returns to LoginActivity and
 * finishes. The listener is added in onResume and removed in onPause, so updates are handled only
 * while the screen is in front.
 */
package co.uk.zaltevel.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.uk.zaltevel.android.firebase.FirebaseManager;
import co.uk.zaltevel.android.pojos.ServerErrorMessage;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Activity launched when the server is down.
 */

public class OutageErrorActivity extends AppCompatActivity {

	private DatabaseReference errorMessagesRef;
	private ValueEventListener errorMessagesListener;
	private CompositeEventTracker analyticsTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}

		final FirebaseManager firebaseManager = FirebaseManager.getInstance();
		// The manager is initialised before getDatabase is used to build the reference.
		firebaseManager.init(this);

		errorMessagesRef = firebaseManager.getDatabase().getReference("ErrorMessages");

		analyticsTracker = CompositeEventTracker.getInstance(OutageErrorActivity.this);

		boolean callUs = false;

		TextView callTextView = (TextView) findViewById(R.id.activity_error_btn_call);

		if (getIntent() != null) {
			String errorTitle = getIntent().getStringExtra("error_message_title");
			String errorMessage = getIntent().getStringExtra("error_message_message");
			callUs = getIntent().getBooleanExtra("error_show_call_button", false);

			if (errorTitle != null) {
				if (getSupportActionBar() != null) {
					getSupportActionBar().setTitle(errorTitle);
				}
			}

			if (errorMessage != null) {
				// The message may contain the placeholder xxx, which is replaced by the call-us
				// number; for example "Call xxx" becomes "Call " followed by that number.
				errorMessage = errorMessage.replace("xxx",
						getString(R.string.activity_error_call_us_number));
				TextView errorTv = (TextView) findViewById(R.id.activity_error_msg);
				errorTv.setText(errorMessage);
			}

			// The call button shows only when the intent asks for it; its label and click handler
			// are set below regardless.
			callTextView.setVisibility(callUs ? View.VISIBLE : View.GONE);
		}

		// callUs picks the analytics event: apps down when the call button shows, service down
		// otherwise.
		if (callUs) {
			analyticsTracker.track("server_error_apps_down", null);
		} else {
			analyticsTracker.track("server_error_service_down", null);
		}

		callTextView.setText(getString(R.string.activity_error_call_us,
				getString(R.string.activity_error_call_us_number)));

		callTextView.setOnClickListener(this::onCallClicked);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != errorMessagesRef && null != errorMessagesListener) {
			errorMessagesRef.removeEventListener(errorMessagesListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new listener is created and stored on each resume, so onPause removes exactly the one
		// that was added.
		errorMessagesRef.addValueEventListener(
				errorMessagesListener = new ValueEventListener() {

					@Override
					public void onCancelled(final DatabaseError databaseError) {
						// No implementation required
					}

					@Override
					public void onDataChange(final DataSnapshot dataSnapshot) {
						boolean enabled = false;

						// One enabled message is enough to stay on this screen, so the loop stops
						// at the first; an empty node leaves enabled false and leads back to
						// login.
						for (DataSnapshot dataChildSnapshot : dataSnapshot.getChildren()) {
							ServerErrorMessage errorMessage = dataChildSnapshot.getValue(ServerErrorMessage.class);
							if (null != errorMessage && errorMessage.isEnabled()) {
								enabled = true;
								break;
							}
						}

						// no outage message is enabled any more, so go back to login
						if (!enabled) {
							Intent intent = new Intent(OutageErrorActivity.this, LoginActivity.class);
							// CLEAR_TOP returns to an existing LoginActivity in the task and
							// finishes the screens above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					}
				}
		);
	}

	public void onCallClicked(View view) {
		analyticsTracker.track("server_error_call_ivr_clicked", null);
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		final Intent intent = new Intent(Intent.ACTION_DIAL);

		intent.setData(Uri.parse(new StringBuilder().append("tel:")
				.append(getString(R.string.activity_error_call_us_number)).toString()));

		try {
			// A device without a dialer throws ActivityNotFoundException, which is swallowed, so
			// the tap does nothing.
			startActivity(intent);
		} catch (ActivityNotFoundException ae) {
			// no dialer available
		}
	}

}
