/*
 * Base activity that ties each screen to two app-wide notification sources and gives empty
 * defaults for their callbacks. It registers with BlaBlaService as an emoji listener from onCreate
 * to onDestroy, but with WebserviceController only between onStart and onStop, so webservice
 * results reach it only while it is started. Each start also cancels UserController's close-app
 * task. Subclasses override just the callbacks they handle.
 */
package com.mitevan.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import com.mitevan.controller.EmojiListener;
import com.mitevan.controller.UserController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.controller.WebserviceListener;
import com.mitevan.data.api.model.AccountInfoResponse;
import com.mitevan.data.api.model.WebservicesResponse;

public abstract class AbstractFragmentActivity extends BaseActivity implements WebserviceListener, EmojiListener {

	/**
	 * Created in onCreate on the main thread; onPause posts the delayed keyboard hide through it.
	 */
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		BlaBlaService.addEmojiListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BlaBlaService.removeEmojiListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		UserController.getInstance().cancelCloseAppTask();
		WebserviceController.getInstance().addWebServiceViewListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so a stopped activity gets no webservice
		// callbacks through this class.
		WebserviceController.getInstance().removeWebServiceViewListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hide the soft keyboard shortly after the activity loses focus
		mHandler.postDelayed(() -> {
            // The decor view's token stands for the whole window, so the keyboard closes whichever
            // view held focus; with no input service the step is skipped.
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }, 100);
	}

	/**
	 * Empty defaults: a subclass overrides only the webservice and emoji callbacks it needs.
	 */
	@Override
	public void OnReceiveTopupResponse(WebservicesResponse res, Object object) {
		
	}

	@Override
	public void OnReceiveBlaBlaTopupResponse(WebservicesResponse res, Object object) {
		
	}

	@Override
	public void OnReceiveRateResponse() {
		
	}

	@Override
	public void OnReceiveUpdateInfoResponse() {
		
	}

	@Override
	public void OnReceiveAccountInfoResponse(AccountInfoResponse.Info info) {
		
	}

	@Override
	public void OnReceiveBalanceResponse(String resp) {
		
	}

	@Override
	public void OnReceiveCountriesResponse() {
		
	}

	@Override
	public void OnReceiveOperatorsResponse() {
		
	}

	@Override
	public void OnReceiveProductsResponse() {
		
	}

	@Override
	public void OnReceiveInAppPurchaseResponse(int response, String purchaseToken) {
		
	}
	
	
	@Override
	public void onEmojiLoaded() {
		
	}

	@Override
	public void onStickerLoaded() {
		
	}
}
