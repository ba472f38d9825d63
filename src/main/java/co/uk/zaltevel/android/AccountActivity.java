/*
 * Serves as the account hub for logged-in users. Four buttons lead to account details, saved
 * cards, vehicles, and logout with the login screen intent. A country switcher appears when more
 * than one country is configured. The four buttons are wired once in onCreate because their
 * targets never change. The country button is rebuilt in onResume, so it reflects a country chosen
 * in CountrySelectActivity.
 */
package co.uk.zaltevel.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.uk.zaltevel.android.base.BaseActivity;

public class AccountActivity extends BaseActivity {
    @Override
    protected final boolean requiresLogin() {
        // Only reachable with a logged-in user.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account);
        showMenuButton();
        // intents for buttons
        Intent accountIntent = new Intent().setClass(this, AccountDetailsActivity.class);
        Intent cardIntent = new Intent().setClass(this, CardListActivity.class);
        Intent vehicleIntent = new Intent().setClass(this, VehicleListActivity.class);
        Intent loginIntent = new Intent().setClass(this, LoginActivity.class);

        // set listeners on buttons
        findViewById(R.id.account_details).setOnClickListener(new AccountDetailsClickListener(this, accountIntent));
        findViewById(R.id.card_details).setOnClickListener(new CardDetailsClickListener(this, cardIntent));
        findViewById(R.id.vehicle_details).setOnClickListener(new VehicleDetailsClickListener(this, vehicleIntent));
        findViewById(R.id.logout_button).setOnClickListener(new LogoutClickListener(this, loginIntent));
    }

    @Override
    public void onResume() {
        super.onResume();
        //show hide country select
        Button countrySelect = (Button) findViewById(R.id.myCountry);
        // One configured country hides the switcher. Otherwise it shows the selected country's
        // name and flag and opens the country picker.
        if (AppConfig.COUNTRIES.length == 1) {
            countrySelect.setVisibility(View.GONE);
        } else {
            Intent country = new Intent().setClass(this, CountrySelectActivity.class);
            countrySelect.setVisibility(View.VISIBLE);
            countrySelect.setText(getCountrySettings().getName());
            countrySelect.setCompoundDrawablesWithIntrinsicBounds(getCountrySettings().getFlag(), 0, 0, 0); // flag
            countrySelect.setOnClickListener(new AccountCountryClickListener(this, country));
        }

    }
}
