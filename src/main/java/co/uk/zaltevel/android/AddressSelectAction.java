/*
 * On each emitted value, casts it to UserAddress and opens AddressDetailsActivity with it under
 * "address", using the same request code 1 as AddressAddClickListener, so results from editing and
 * adding return under one code.
 */
package co.uk.zaltevel.android;

import android.content.Intent;

import app.account.model.UserAddress;

import rx.functions.Action1;

public final class AddressSelectAction implements Action1 {

	public final AddressListActivity activity;

	@Override
	public final void call(Object o) {
		AddressListActivity activity = this.activity;
		UserAddress address = (UserAddress) o;
		Intent intent = new Intent(activity, AddressDetailsActivity.class);
		intent.putExtra("address", address);
		activity.startActivityForResult(intent, 1);
	}

	public AddressSelectAction(AddressListActivity activity) {
		this.activity = activity;
	}
}
