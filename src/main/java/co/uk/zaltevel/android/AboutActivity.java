package co.uk.zaltevel.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;

import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.model.Zone;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {
    @Override
    protected final boolean requiresLogin() {
        // The screen opens without a logged-in user.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about);
        // The caller picks back or menu navigation with the boolean extra isBackMenu. When the
        // extra is absent, the menu button is shown.
        if(getIntent().getBooleanExtra("isBackMenu", false)) {
            showBackButton();
        } else {
            showMenuButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // create intents for opening webviews
        Intent website = new Intent().setClass(this, WebViewActivity.class);
        // Each page URL is the country's base website URL plus a suffix. WebViewActivity receives
        // it under the key URL and its heading under Title.
        website.putExtra("URL", Uri.parse(getCountrySettings().getWebsiteUrl() + "?skipapp=1").toString());
        website.putExtra("Title", getString(R.string.option_about_website));

        Intent tc = new Intent().setClass(this, WebViewActivity.class);
        tc.putExtra("URL", Uri.parse(getCountrySettings().getWebsiteUrl() + "/static/onlineterms").toString());
        tc.putExtra("Title", getString(R.string.option_about_tc));

        Intent help = new Intent().setClass(this, WebViewActivity.class);
        help.putExtra("URL", Uri.parse(getCountrySettings().getWebsiteUrl() + "/help").toString());
        help.putExtra("Title", getString(R.string.option_about_help));

        // The feedback screen is opened with no extras.
        Intent feedback = new Intent().setClass(this, SendFeedbackActivity.class);

        // set listeners on buttons
        findViewById(R.id.website).setOnClickListener(new WebsiteClickListener(this, website));
        findViewById(R.id.termsConditions).setOnClickListener(new TermsClickListener(this, tc));
        findViewById(R.id.help).setOnClickListener(new HelpClickListener(this, help));
        findViewById(R.id.feedback).setOnClickListener(new FeedbackClickListener(this, feedback));

        // video button
        Button video = (Button) findViewById(R.id.video);
        // The link opens through whichever app handles ACTION_VIEW for it.
        Intent openVideo = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/watch?v=JCeMvQe0yQg"));
        video.setOnClickListener(new VideoClickListener(this, openVideo));

        // call button
        Button call = (Button) findViewById(R.id.call);
        // A null phone number hides the call button entirely; otherwise the number is formatted
        // into the button's label.
        if (getCountrySettings().getPhoneNumber() != null) {
            call.setText(String.format(getString(R.string.option_about_call), getCountrySettings().getPhoneNumber()));
        } else {
            call.setVisibility(View.GONE);
        }

        // update location version and date
        (((Button) findViewById(R.id.locations_version)))
                .setText(String.format(getString(R.string.notice_about_locations_version),
                getPrefs().getCountryCode().intValue() + "(" + getDatabase().countRows(new Zone()) + ")-" + getPrefs().getLocationsVersion()));
        // set version date
        (((Button) findViewById(R.id.locations_date)))
                .setText(String.format(getString(R.string.notice_about_locations_date_version),
                        DateUtils.formatDateTime(getBaseContext(), getPrefs().getLocationsDate().getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
        // set copyright stuff
        (((Button) findViewById(R.id.copyright)))
                .setText(String.format(getString(R.string.notice_about_copyright),
                        Calendar.getInstance().get(Calendar.YEAR), "ParkEasy"));
        // set app version
        (((Button) findViewById(R.id.zaltevel_version)))
                .setText(String.format(getString(R.string.notice_about_zaltevel_version), "ParkEasy", "5.2"));

        // country select show hide
        Button countrySelect = (Button) findViewById(R.id.myCountry);
        // With exactly one configured country there is nothing to switch to, so the button is
        // hidden. Otherwise it shows the current country's name with its flag drawn on the left
        // and opens CountrySelectActivity. Because this runs on every resume, coming back after
        // picking a new country refreshes the label and flag.
        if (AppConfig.COUNTRIES.length == 1) {
            countrySelect.setVisibility(View.GONE);
        } else {
            Intent country = new Intent().setClass(this, CountrySelectActivity.class);
            countrySelect.setVisibility(View.VISIBLE);
            countrySelect.setText(getCountrySettings().getName());
            countrySelect.setCompoundDrawablesWithIntrinsicBounds(getCountrySettings().getFlag(), 0, 0, 0); // flag
            countrySelect.setOnClickListener(new AboutCountryClickListener(this, country));
        }
    }
}
