/*
 * Volley POST request for a mobile top-up. getParams starts from a new map returned by the
 * controller's getCommonParameters, which carries the signing fields, and adds the product id and
 * the receiving number. The callbacks come from the caller, which also queues the request.
 */
package com.mitevan.controller;

import com.android.volley.Response;

import java.util.Map;

class TopupRequest extends WebserviceManager.MyStringRequest {
    final String productId;
    final String toMobile;
    final WebserviceController controller;

    TopupRequest(WebserviceController controller, int post,
                 String topupURL,
                 Response.Listener<String> stringListener,
                 Response.ErrorListener errorListener,
                 String productId, String toMobile) {
        super(post, topupURL, stringListener, errorListener);
        this.controller = controller;
        this.productId = productId;
        this.toMobile = toMobile;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = controller.getCommonParameters();
        params.put("productId", productId);
        // The receiving number is sent exactly as given, with no "sf" prefix added.
        params.put("number", toMobile);
        return params;
    }
}
