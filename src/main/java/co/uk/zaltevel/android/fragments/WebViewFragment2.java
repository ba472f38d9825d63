/*
 * Fragment that hosts a WebView and loads the URL given in its "url" argument or passed to
 * loadUrl. Every link the page tries to follow is handed to an outside app through ACTION_VIEW
 * instead of loading inside the view. HTTP auth challenges are refused, and load errors appear as
 * info messages. A progress bar, kept in the WebView's tag, tracks loading. On Android 10 and
 * later, in night mode, the page is forced dark.
 */
package co.uk.zaltevel.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.UiUtils;
import helpers.network.Connectivity;

public class WebViewFragment2 extends Fragment {

    /**
     * Assigned in onViewCreated. Calling loadUrl before then throws NullPointerException.
     */
    private WebView webView;

    public void loadUrl(String url) {
        // Needs the view to have been created, because webView is assigned only in onViewCreated.
        webView.loadUrl(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_web_view, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Bundle extras = getArguments();
        webView = (WebView) view.findViewById(R.id.webView);
        // The progress bar is stored in the tag so the chrome client can reach it through the
        // WebView passed to onProgressChanged.
        webView.setTag(view.findViewById(R.id.progressBar));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // When the device is online, the WebView's error description is added below the
                // generic text; otherwise only the fixed internet message is shown.
                String message = Connectivity.isConnected(getContext())
                    ? getString(R.string.generic_sorry_error) + "\n\n" + description
                    : getString(R.string.internet_unavailable_error);
                // The message is shown on the fragment's current activity.
                UiUtils.showInfoMessage(getActivity(), message, false);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Cancelling refuses every authentication challenge, so pages behind HTTP auth
                // never load here.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Every URL the page navigates to, even one on the same site, is sent to an
                    // outside app instead of being loaded in the view.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so the navigation is dropped.
                }
                // Returning true stops the WebView from loading the URL itself, even when no app
                // was found.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (view.getTag() instanceof ProgressBar) {
                    ProgressBar progressBar = (ProgressBar) view.getTag();

                    // Shows the bar again when a new load starts after a finished one hid it. For
                    // example, progress 10 with the bar GONE makes it visible.
                    if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    // Progress runs from 0 to 100.
                    progressBar.setProgress(progress);

                    // At 100 the bar is first set to full and then hidden, ready to be shown again
                    // by the next load.
                    if (progress >= 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        WebSettings webSettings = webView.getSettings();

        if (webSettings != null) {
            // With a wide viewport, the page's viewport meta tag can set the layout width.
            webSettings.setUseWideViewPort(true);
        }

        // The "url" argument is read twice. Without arguments or a url, the view stays blank until
        // loadUrl is called.
        if (extras != null && extras.getString("url") != null) {
            String url = extras.getString("url");
            webView.loadUrl(url);
        }

        // setForceDark exists only from API 29. The mask keeps just the night bits of uiMode, so
        // the page is forced dark only when the system is in night mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
        }
    }
}
