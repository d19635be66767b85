/*
 * Volley POST request that adds one friend by number. Its form body is a fresh map from the
 * controller's getCommonParameters, so the logged-in account must be set before the queue builds
 * the body, plus friendMobileNumber.
 */
package com.mitevan.controller;

import com.android.volley.Response;

import java.util.Map;

class AddFriendRequest extends WebserviceManager.MyStringRequest {
    final String mobileNumber;
    final WebserviceController controller;

    AddFriendRequest(WebserviceController controller,  int post,
                     String addFriendURL,
                     Response.Listener<String> stringListener,
                     Response.ErrorListener errorListener,
                     String mobileNumber) {
        super(post, addFriendURL, stringListener, errorListener);
        this.controller = controller;
        this.mobileNumber = mobileNumber;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = controller.getCommonParameters();
        // Any "sf" is removed before one is added, so the prefix appears exactly once: "123" and
        // "sf123" both become "sf123". replace removes every occurrence, so "12sf3" also ends up
        // as "sf123".
        params.put("friendMobileNumber", "sf"+mobileNumber.replace("sf", ""));
        return params;
    }
}
