/*
 * Lets the user choose a country. onResume reveals only the buttons for countries listed in
 * AppConfig.COUNTRIES and gives each button its own listener. selectCountry stores the choice in
 * preferences and closes the screen. A stored country code of -1 means no country has been chosen
 * yet, and in that case no back button is offered.
 */
package co.uk.zaltevel.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.countries.Country;
import co.uk.zaltevel.android.prefs.PrefsManager;

public class CountrySelectActivity extends BaseActivity {
    /**
     * The choice is stored and saved before finish, so the screen that resumes next reads the new
     * country code.
     */
    protected final void selectCountry(Country country) {
        // remember the selected country code
        PrefsManager pm = getPrefs();
        pm.setCountrySelected(true);
        pm.setCountryCode(country.code);
        pm.save();
        finish();
    }

    @Override
    protected final boolean requiresLogin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        // show the back button unless the country code is still -1
        if (!getPrefs().getCountryCode().equals(-1)) {
            showBackButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //get buttons
        Button au = (Button) findViewById(R.id.australia);
        Button nz = (Button) findViewById(R.id.new_zealand);
        Button uk = (Button) findViewById(R.id.uk);
        Button usa = (Button) findViewById(R.id.usa);
        //show buttons for available countries
        for (int country : AppConfig.COUNTRIES) {
            if (country == Country.AUSTRALIA.code)
                au.setVisibility(View.VISIBLE);
            if (country == Country.NEWZEALAND.code)
                nz.setVisibility(View.VISIBLE);
            if (country == Country.UK.code)
                uk.setVisibility(View.VISIBLE);
            if (country == Country.USA.code)
                usa.setVisibility(View.VISIBLE);
        }

        //set listeners on buttons
        au.setOnClickListener(new AustraliaClickListener(this));
        nz.setOnClickListener(new NewZealandClickListener(this));
        uk.setOnClickListener(new UkClickListener(this));
        usa.setOnClickListener(new UsaClickListener(this));
    }
}
