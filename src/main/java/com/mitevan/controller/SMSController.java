/*
 * Listens for web-service callbacks and acts only on SMS send results. Its single lazily created
 * instance registers itself with WebserviceController during construction, so no callbacks arrive
 * before the first getInstance call. OnReceiveSmsMessageResponse takes its extra argument as the
 * sent XmppMessage, sets deliveryStatus from the status code and persists the message with update.
 */
package com.mitevan.controller;

import android.content.Context;

import com.mitevan.model.TopUpAdapterArray;
import com.mitevan.model.WebservicesModel.GSMVoiceMessageStatusResponse;
import com.mitevan.model.WebservicesModel.ProfileInfoResponse;
import com.mitevan.model.WebservicesModel.WebservicesResponse;
import com.mitevan.model.XmppMessage;
import com.mitevan.view.BlaBlaApplication;

import java.util.ArrayList;

public class SMSController implements WebserviceListener {
	private static SMSController smsController;
	Context context;

	public static final String MethodTag = "SMSController , Method==> ";

	public static synchronized SMSController getInstance() {
		if (smsController == null)
			smsController = new SMSController(
					BlaBlaApplication.blablaApplication
							.getApplicationContext());

		return smsController;
	}

	private SMSController(Context context) {
		this.context = context;
		// Because the constructor runs once, the listener is registered exactly once.
		WebserviceController.getInstance().addWebServiceViewListener(this);
	}

	/**
	 * Empty handlers such as this one take no action for their responses.
	 */
	@Override
	public void OnReceiveBalanceResponse(String balance) {

	}

	@Override
	public void OnReceiveRateResponse(String rate) {

	}

	@Override
	public void OnReceiveSmsMessageResponse(String statusCode, Object others) {
		// others must be an XmppMessage, and statusCode must be non-null, or the cast or equals
		// call throws.
		final XmppMessage xmppMessaege = (XmppMessage) others;
		// Code "0" gives delivery status 1; every other code, "5" included, gives 3.
		if (statusCode.equals("0"))
			xmppMessaege.deliveryStatus = 1;
		else
			if (statusCode.equals("5"))
				xmppMessaege.deliveryStatus = 3;
			else
				xmppMessaege.deliveryStatus=3;
		xmppMessaege.update();

	}

	@Override
	public void OnReceiveCountriesResponse(ArrayList<TopUpAdapterArray> array) {

	}

	@Override
	public void OnReceiveOperatorsResponse(ArrayList<TopUpAdapterArray> array) {

	}

	@Override
	public void OnReceiveProductsResponse(ArrayList<TopUpAdapterArray> array) {

	}

	@Override
	public void OnReceiveTopupResponse(WebservicesResponse result, Object others) {
		

	}

	@Override
	public void OnReceivevoucherRechargeResponse(WebservicesResponse result,
			Object others) {
		

	}
	
	@Override
	public void OnReceiveBlaBlaTopupResponse(WebservicesResponse result,
			Object others) {
		
		
	}
	
	@Override
	public void OnReceiveAliasResponse(String Alias) {
		
		
	}
	
	private void OnReceiveOldVersion() {
		
		
	}

	@Override
	public void OnReceiveInAppPurchaseResponse(int statusCode,
			String transactionalId) {
		
		
	}

	@Override
	public void onLocationImageDownloaded(String messageId,
			String downloadedImagePath, String coOrdinates) {
		
		
	}

	@Override
	public void OnVoiceMessageStatusResponse(
			ArrayList<GSMVoiceMessageStatusResponse.Results> recordsResulrts) {
		
		
	}

	@Override
	public void OnReceiveAccountInfoResponse(
			ProfileInfoResponse ProfileInfoResponse) {
		
	}

	@Override
	public void OnReceiveFullNameResponse(String userName) {
		
		
	}

	@Override
	public void OnReceiveUpdateInfoResponse(Boolean status) {
		
		
	}

}
