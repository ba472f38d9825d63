/*
 * Supplies two fixed pages, terms and privacy policy, each shown in a web view fragment. A URL can
 * arrive before or after its page's fragment exists. A URL stored first is passed in the
 * fragment's arguments when the fragment is created, and a URL set later is loaded straight into
 * the fragment already created.
 */
package co.uk.zaltevel.android.termsOfService;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.fragments.WebViewFragment2;

public class TermsPagerAdapter extends FragmentStateAdapter {

	private String[] urls;
	private String[] titles;
	/**
	 * Index 0 is the terms page and index 1 the privacy page, in step with urls and titles.
	 */
	private WebViewFragment2[] fragments;

	public TermsPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager(), activity.getLifecycle());
		urls = new String[2];
		titles = new String[2];
		titles[0] = activity.getString(R.string.terms_tab);
		titles[1] = activity.getString(R.string.privacy_policy_tab);

		fragments = new WebViewFragment2[2];
	}

	@Override
	public Fragment createFragment(int i) {
		WebViewFragment2 webViewFragment = new WebViewFragment2();
		Bundle args = new Bundle();
		// With no URL stored yet, the fragment gets empty arguments and depends on a later
		// setPageText call to load.
		if (urls[i] != null) {
			args.putString("url", urls[i]);
		}
		webViewFragment.setArguments(args);
		// Keeps the fragment so that later URL updates can be loaded into it directly.
		fragments[i] = webViewFragment;
		return webViewFragment;
	}

	@Override
	public int getItemCount() {
		return 2;
	}

	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	private void setPageText(int page, String url) {
		urls[page] = url;
		// A null or empty URL is still stored, but nothing is loaded.
		if (!TextUtils.isEmpty(url) && fragments[page] != null) {
			fragments[page].loadUrl(url);
		}
	}

	public void setTermsText(String termsUrl) {
		setPageText(0, termsUrl);
	}

	public void setPrivacyPolicyText(String privacyPolicyUrl) {
		setPageText(1, privacyPolicyUrl);
	}

}
