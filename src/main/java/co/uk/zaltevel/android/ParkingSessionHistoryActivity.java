/*
 * Lists the user's past parking sessions from the local database and shows a no-results message
 * when there are none. onCreate may start an UpdateUserTask when the ForceUserUpdateOnSessionPage
 * preference is on and no such task is running. The refresh menu item starts one without either
 * check. The list is rebuilt from the database on every onResume.
 */
package co.uk.zaltevel.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.zaltevel.android.adapters.SessionHistoryAdapter;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.booking.BookingTariffActivity;
import co.uk.zaltevel.android.database.DatabaseManager;
import co.uk.zaltevel.android.tasks.UpdateUserTask;

import java.util.ArrayList;

public class ParkingSessionHistoryActivity extends BaseActivity {
    Intent bookingIntent;
    SessionHistoryAdapter adapter;

    @Override
    protected final boolean requiresLogin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenLayout(R.layout.activity_session_history, false);
        showMenuButton();
        this.bookingIntent = new Intent().setClass(this, BookingTariffActivity.class);

        //load in user from server on open if enabled in settings
        if (!UpdateUserTask.running && getPrefs().preferences.getBoolean("ForceUserUpdateOnSessionPage", false)) {
            getClass().getName();
            final UpdateUserTask userRequest = new UpdateUserTask(this);
            userRequest.execute(new Void[]{null});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_session_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        new StringBuilder("selected: ").append(item.getItemId());
        switch (item.getItemId()) {
            // Unlike onCreate, the refresh action ignores both the running flag and the
            // preference.
            case R.id.action_refresh:
                final UpdateUserTask userRequest = new UpdateUserTask(this);
                userRequest.execute(new Void[]{null});
                break;
            default:
                // Items this screen does not handle go to the superclass, and its result is
                // returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        getDatabase();
        ArrayList l;
        l = DatabaseManager.getSessions(-1);

        TextView noResults = (TextView) findViewById(R.id.noSearch);
        ListView lv = (ListView) findViewById(R.id.listView);
        // Visibility is set both ways on each resume. With a list, the no-results text goes;
        // when empty, the list goes.
        if (l.size() > 0) {
            noResults.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            // A new adapter is built on each resume, so sessions stored while the user was away
            // appear. When the list is empty, the previous adapter stays on the hidden list.
            adapter = new SessionHistoryAdapter(this, l);
            lv.setAdapter(adapter);
        } else {
            noResults.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }
}
