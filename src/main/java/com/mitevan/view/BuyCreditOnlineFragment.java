/*
 * Shows the current balance and loads a credit web page in an embedded WebView, posting the user's
 * number as form data. The number is sent without its first two characters. A progress bar stays
 * visible from the moment the WebView client is built until a page finishes loading. The back key
 * steps back through the WebView's history first and pops the fragment only when there is none.
 * The close button requests a fresh balance and pops the fragment directly.
 */
package com.mitevan.view;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.UserProfile;

public class BuyCreditOnlineFragment extends BaseFragment {
    ImageView cancelImgView;
    WebView webView;
    TextView balanceTxtView;

    public static BuyCreditOnlineFragment newInstance() {
        BuyCreditOnlineFragment fragment = new BuyCreditOnlineFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_credit_online_fragment, null, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        balanceTxtView = (TextView) view.findViewById(R.id.log_balance);
        // Formatted to two decimals in the default locale, so a balance of 12.5 shows as "12.50".
        balanceTxtView.setText(String.format("%.2f", UserProfile.loggedInAccount.balance));
        String string = "https://www.credit-portal.example/#credit";
        Log.e("USERNUMBER TO DISPLAY", UserProfile.loggedInAccount.userNumber);
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the loaded page.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new AppWebViewClient((ProgressBar) view.findViewById(R.id.loading)));
        // Example: a user number of "12345" gives the body "credit_mobile_number=345".
        String postData = "credit_mobile_number=" + UserProfile.loggedInAccount.userNumber.substring(2);
        Base64.encode(postData.getBytes(), Base64.DEFAULT);
        Log.e("USERNUMBER TO DISPLAY", postData);
        try {
            // The form string is converted with the platform default charset and sent as the POST
            // body of the request to the page.
            webView.postUrl(string, postData.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelImgView = (ImageView) view.findViewById(R.id.close);
        cancelImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebserviceController.getInstance().getBalance();
                hostActivityInterface.popBackStack(false);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Stepping back through the page history before popping keeps the user in the fragment
        // while they go back through the site.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            hostActivityInterface.popBackStack(false);
        }
        return true;
    }

    @Override
    public String getTagText() {
        return "BuyCreditOnlineFragment";
    }

        public void onEmojiLoaded() {

    }

    /**
     * Hides the given progress bar once a page has finished loading, and keeps every link inside
     * this WebView.
     */
    public class AppWebViewClient extends WebViewClient {
        private ProgressBar progressBar;

        public AppWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            // Made visible at construction, so the bar shows from the first postUrl until
            // onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every clicked link itself rather than handing
            // it to another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
