package com.welrolix.convesationui.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.resources.ResourceIds;
import app.ui.viewbinding.WebContentBinding;

public class WebViewFragment extends ViewBindingFragment<WebContentBinding> {

    public static final String BLANK_PAGE = "about:blank";

    /**
     * Bundle key for the form URL; newInstance writes it and loadForm reads it.
     */
    private static final String ARG_URL = "param1";
    private WebFormListener mListener;
    private WebView mWebView;
    private View mLoadingView;

    /**
     * Pending upload callback from onShowFileChooser, answered and then cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> mValueCallback;
    private WebChromeClient.FileChooserParams mFileChooserParams;

    public interface WebFormListener {

        void onDismiss(String data);

    }
    /**
     * Request code shared by the permission request and the chooser activity.
     */
    private static final int FILE_CHOOSER_REQUEST = 100;

    private void loadForm() {

        // Needs the inflated binding, which is why loadForm runs from onViewCreated.
        mLoadingView = getBinding().webLoadingView;
        mWebView = getBinding().webContentView;

        // Without arguments, none of the clients or the key handling are installed and only the
        // blank page loads.
        if (getArguments() != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                 WebChromeClient.FileChooserParams fileChooserParams) {

                    // Stored so that onActivityResult can deliver the chosen file back to the
                    // page.
                    mValueCallback = filePathCallback;
                    mFileChooserParams = fileChooserParams;
                    // Asks for read access when it has not been granted, then opens the chooser
                    // intent built from the page's parameters either way.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED){

                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                FILE_CHOOSER_REQUEST);
                    }

                    Intent imageChooser = mFileChooserParams.createIntent();
                    try {
                        startActivityForResult(imageChooser, FILE_CHOOSER_REQUEST);
                    } catch (ActivityNotFoundException e){
                        // No activity can handle the chooser intent, so a toast reports the error.
                        Toast.makeText(getActivity().getApplicationContext(), ResourceIds.FileChooserError, Toast.LENGTH_LONG).show();
                    }

                    // Returning true tells WebView that this fragment handles the chooser request.
                    return true;
                }
            });

            mWebView.setWebViewClient(new WebFormViewClient());
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Back key down goes back in the page history, or dismisses with null on the
                    // first page; consuming the key keeps the host from also handling back.
                    if((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            mListener.onDismiss(null);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        // A missing URL argument or a null URL falls back to about:blank.
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : BLANK_PAGE;
        mWebView.loadUrl(url != null ? url : BLANK_PAGE);
    }


    public class WebFormViewClient extends WebViewClient {

        private boolean shouldOverrideUrl(WebView view, String url) {
            if (url.startsWith("welrolix://formData/")) {
                String data = url.startsWith("welrolix://formData/") ? url.substring("welrolix://formData/".length()) : "";
                mListener.onDismiss(data);
                return true;
            } else if (url.startsWith("welrolix://")) {
                if (url.endsWith(ErrorResult)) {
                    return true;
                }
                mListener.onDismiss(null);
                return true;
            }
            return false;
        }

        /**
         * Both overloads route to shouldOverrideUrl, so the older and newer platform callbacks
         * behave alike.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrl(view, request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loading overlay once a page load finishes.
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.toString();
            super.onReceivedError(view, request, error);
            // This overload also fires for failed subresources, so only a failed main frame closes
            // the form with null.
            if (request.isForMainFrame()) {
                mListener.onDismiss(null);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }


    public static final String ErrorResult = "result=3";


    public WebViewFragment() {
        // Required empty public constructor
    }

    /**
     * The URL travels in the fragment arguments, so it survives the fragment being recreated.
     */
    public static WebViewFragment newInstance(String formUrl) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, formUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a single picked URI is forwarded; results without data or URI are passed on as null.
        if (requestCode == FILE_CHOOSER_REQUEST && mValueCallback != null){
            Uri uri = resultData != null ? resultData.getData() : null;
            mValueCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            // Cleared so that a later result with the same request code is not delivered twice.
            mValueCallback = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any page load once the fragment leaves its activity.
        mWebView.stopLoading();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadForm();
    }

    public void setListener(WebFormListener listener) {
        mListener = listener;
    }

    @Override
    public WebContentBinding getViewBinding(LayoutInflater inflater, @NonNull ViewGroup container) {
        // attachToRoot is false because the fragment's container attaches the returned view.
        return WebContentBinding.inflate(inflater, container, false);
    }
}
