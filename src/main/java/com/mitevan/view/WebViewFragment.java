/*
 * Shows a URL in a WebView under a toolbar title. newInstance packs the url and title into the
 * args Bundle, onCreate reads them, and onCreateView builds the toolbar and loads the page with a
 * POST request. Back navigation first walks back through the page history; the toolbar back icon
 * instead requests a balance refresh and leaves directly.
 */
package com.mitevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.view.common.base.BaseController;

public class WebViewFragment extends BaseController {

    /**
     * Shows the progress bar when created and hides it when a page finishes, and keeps every
     * followed link inside the same WebView.
     */
    public static class AppWebViewClient extends WebViewClient {

        private final ProgressBar progressBar;

        AppWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that loading is handled here, so links never open
            // in an outside browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the constructor makes the bar visible, so it stays hidden for pages loaded
            // after the first one finishes.
            this.progressBar.setVisibility(View.GONE);
        }
    }

    private String url;
    private String title;
    private WebView webView;

    public WebViewFragment(Bundle args) {
        super(args);
    }

    public static WebViewFragment newInstance(String url, String title) {
        final Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);

        return new WebViewFragment(args);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before onCreateView, which uses both values.
        url = getArgs().getString("url");
        title = getArgs().getString("title");
    }

    @Override
    protected int getLayout() {
        return R.layout.webview_fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        final View view = super.onCreateView(inflater, parent);

        TextView textTitle = view.findViewById(R.id.toolbar_middle_title);
        textTitle.setText(title);

        ImageView iconBack = view.findViewById(R.id.toolbar_back_btn);
        iconBack.setOnClickListener((v) -> {
            // Requests a balance refresh, then leaves through the base back handling, skipping the
            // page history.
            WebserviceController.getInstance().getBalance();
            super.onBackPressed();
        });

        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AppWebViewClient(view.findViewById(R.id.progressBar)));

        try {
            // postUrl with an empty byte array loads the page as a POST request with an empty body
            // rather than a GET.
            webView.postUrl(url, new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        // For example, after two followed links, two back presses return to the first page and a
        // third leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
