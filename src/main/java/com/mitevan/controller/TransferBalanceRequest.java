/*
 * Volley POST request that moves balance to another account. getParams takes the controller's
 * common signing parameters and adds the receiver as toUserName and the amount as text.
 */
package com.mitevan.controller;

import com.android.volley.Response;

import java.util.Map;

class TransferBalanceRequest extends WebserviceManager.MyStringRequest {
    final String receiverNumber;
    final String amount;
    final WebserviceController controller;

    TransferBalanceRequest(WebserviceController controller,
                           int post,
                           String blaBlaTransferBalanceURL,
                           Response.Listener<String> stringListener,
                           Response.ErrorListener error,
                           String receiverNumber,
                           String amount) {
        super(post, blaBlaTransferBalanceURL, stringListener, error);
        this.controller = controller;
        this.receiverNumber = receiverNumber;
        this.amount = amount;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = controller.getCommonParameters();
        // The prefix is added without stripping first, so receiverNumber must come without it:
        // "555" becomes "sf555", but "sf555" would become "sfsf555".
        params.put("toUserName", "sf" + receiverNumber);
        params.put("amount", amount);
        return params;
    }
}
