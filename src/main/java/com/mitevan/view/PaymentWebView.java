/*
 * Hosts a payment page: a fragment built from a bundle, a target URL and a payment type POSTs a
 * form body with the user's number and the bundle's price and id into a WebView. The form field
 * names depend on paymentType. The progress bar is hidden when a page finishes loading, and
 * closing refreshes the balance before leaving.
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

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.BlaBlaBundle;
import com.mitevan.model.UserProfile;

import java.io.Serializable;

public class PaymentWebView extends BaseFragment implements Serializable{
    BlaBlaBundle bundle;
    WebView webView;
    String url;
    public static final int CREDIT_CARD = 0;
    public static final int ONE_CARD = 1;
    public static final int CASH_U = 2;
    int paymentType = CREDIT_CARD;
    ImageView cancelImgView;

    /**
     * Arguments travel in the fragment's Bundle so onCreate can read them back after recreation;
     * the bundle object must be Serializable for putSerializable.
     */
    public static PaymentWebView newInstance(BlaBlaBundle bundle, String url,int paymentType) {
        Bundle infoBundle = new Bundle();
        infoBundle.putSerializable("bundle", bundle);
        infoBundle.putString("url",url);
        infoBundle.putInt("paymentType",paymentType);
        PaymentWebView fragment = new PaymentWebView();
        fragment.setArguments(infoBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = (BlaBlaBundle) getArguments().getSerializable("bundle");
        url = getArguments().getString("url");
        paymentType = getArguments().getInt("paymentType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_webview, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new AppWebViewClient((ProgressBar) view.findViewById(R.id.loading)));
        String postData = "";
        // Each payment type uses its own field prefix with the same four fields; for example
        // CREDIT_CARD with price 5 and id 12 gives
        // makeNetworkPayment=''&&networkMobileNumber=<number>&&networkPaymentValue=5&&networkBundleId=12.
        // An unmatched type leaves the body empty.
        if(paymentType == CREDIT_CARD) {
            // substring(2) drops the first two characters of userNumber, so the number must have
            // at least two characters.
            postData = "makeNetworkPayment=" + "''" + "&&networkMobileNumber=" +
                    UserProfile.loggedInAccount.userNumber.substring(2) + "&&networkPaymentValue="
                    + bundle.price + "&&networkBundleId=" + bundle.id;
        } else if(paymentType == ONE_CARD) {
            postData = "makeOneCardPayment=" + "''" + "&&oneCardMobileNumber=" +
                    UserProfile.loggedInAccount.userNumber.substring(2) + "&&oneCardPaymentValue="
                    + bundle.price + "&&oneCardBundleId=" + bundle.id;
        } else if(paymentType == CASH_U) {
            postData = "makeCashUPayment=" + "''" + "&&cashUMobileNumber=" +
                    UserProfile.loggedInAccount.userNumber.substring(2) + "&&cashUPaymentValue="
                    + bundle.price + "&&cashUBundleId=" + bundle.id;
        }
        Base64.encode(postData.getBytes(), Base64.DEFAULT);
        Log.i("USERNUMBER TO DISPLAY", postData);

        try {
            // postUrl sends these bytes as the POST body, encoded in the platform's default
            // charset.
            webView.postUrl(url, postData.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelImgView = (ImageView)view.findViewById(R.id.close);
        cancelImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance is requested again before leaving, because the payment may have
                // changed it.
                WebserviceController.getInstance().getBalance();
                hostActivityInterface.popBackStack(false);
            }
        });
    }

    @Override
    public String getTagText() {
        return "PaymentWebView";
    }

        public void onEmojiLoaded() {

    }

    /**
     * Back steps through the WebView history first and leaves the fragment only when no history is
     * left; returning true marks the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            hostActivityInterface.popBackStack(false);
        }
        return true;
    }

    public class AppWebViewClient extends WebViewClient {
        private ProgressBar progressBar;

        /**
         * The bar becomes visible when the client is constructed and is hidden when the first page
         * finishes; later navigations do not show it again.
         */
        public AppWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load the URL itself, once.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view,url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
