package co.uk.zaltevel.android;

import android.content.Intent;
import android.view.View;

import co.uk.zaltevel.android.search.SearchActivity;

/**
 * The home search bar: opens the search screen, whose chosen place comes back to MainActivity
 * under request code 40.
 */
public final class ChooseLocationClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ChooseLocationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityForResult(new Intent(this.activity, SearchActivity.class), 40);
    }
}
