/*
 * Sends the app's HTTP requests through one lazily created Volley queue, with caching off and no
 * retries. Each string response is first checked as JSON. An id of "31" sets the outdated-version
 * flag in preferences, tells the controller listener and stops delivery; any other parsed response
 * clears the flag before it reaches the caller. The listener is set once, when getInstance first
 * creates the singleton.
 */
package com.mitevan.controller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mitevan.data.api.model.WebservicesResponse;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.Log;
import com.mitevan.view.BlaBlaApplication;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class WebserviceManager {

    private static WebserviceManager webserviceManager;
    private RequestQueue mRequestQueue;
    private WebserviceControllerListener webserviceControllerListener;

    private WebserviceManager() {

    }

    /**
     * The listener given on the first call is kept and later arguments are ignored.
     * MyStringRequest reads this static instance, so getInstance must run before any response
     * arrives.
     */
    public static synchronized WebserviceManager getInstance(WebserviceControllerListener controllerListener) {
        if (webserviceManager == null) {
            webserviceManager = new WebserviceManager();
            webserviceManager.webserviceControllerListener = controllerListener;
        }
        return webserviceManager;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(BlaBlaApplication.getInstance().getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Long polls time out after 45 seconds and other requests after 1,200,000 ms (20 minutes);
     * with 0 retries, a timeout fails the request at once.
     */
    public <T> void addToRequestQueue(Request<T> req, boolean longPoll) {
        req.setShouldCache(false);
        if (longPoll) {
            req.setRetryPolicy(new DefaultRetryPolicy(45000,
                    0,
                    (float) 1.0));
        } else {
            req.setRetryPolicy(new DefaultRetryPolicy(1200000,
                    0,
                    (float) 1.0));
        }
        getRequestQueue().add(req);
    }

    public static class MyStringRequest extends StringRequest {
        public MyStringRequest(int method, String url, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected void deliverResponse(String response) {
            try {
                // Empty or null bodies, and bodies Gson can't parse, skip the version check; a
                // parse error is only logged, and the body is still delivered.
                if (response != null && !response.equals("")) {
                    WebservicesResponse webservicesResponse = new Gson().fromJson(response, WebservicesResponse.class);
                    if (webservicesResponse != null) {
                        // "31" marks an outdated app version; the response is not delivered then
                        if (webservicesResponse.id != null && webservicesResponse.id.equals("31")) {
                            BlaBlaPreferences.getInstance().setOldVersion(true);
                            webserviceManager.webserviceControllerListener.onReceiveOldVersion(true);
                            return;
                        }
                        BlaBlaPreferences.getInstance().setOldVersion(false);
                        webserviceManager.webserviceControllerListener.onReceiveOldVersion(false);
                    }
                }
            } catch (Exception e) {
                Log.normal(e.getMessage());
            }
            super.deliverResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A fresh map holding only the user-agent header, which replaces the request's default
            // headers.
            Map<String, String> headers = new HashMap<>();
            headers.put("user-agent", "blabla-connect-app");

            return headers;
        }
    }
}
