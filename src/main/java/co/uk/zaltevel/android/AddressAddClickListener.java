/*
 * Starts AddressDetailsActivity for a result under request code 1 with no extras on click, unlike
 * AddressSelectAction, which launches the same screen with an address attached.
 */
package co.uk.zaltevel.android;

import android.content.Intent;
import android.view.View;

public final class AddressAddClickListener implements View.OnClickListener {

	public final AddressListActivity activity;

	@Override
	public final void onClick(View view) {
		AddressListActivity activity = this.activity;
		activity.startActivityForResult(new Intent(activity, AddressDetailsActivity.class),
						1);
	}

	public AddressAddClickListener(AddressListActivity activity) {
		this.activity = activity;
	}
}
