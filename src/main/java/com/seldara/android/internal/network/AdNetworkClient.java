/*
 * Builds the Retrofit AdApiService used for ad downloads, event URLs and the wall URL. Every
 * request whose URL starts with baseUrl is rewritten by an OkHttp interceptor to carry device,
 * app, locale and identity query parameters plus a User-Agent header, then passed to an optional
 * second interceptor held in a field. The service is built lazily once and then shared. Extra
 * query fields can be swapped in at any time and are read again on each request.
 */
package com.seldara.android.internal.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import com.seldara.android.internal.AppConfig;
import com.seldara.android.internal.AppSession;
import com.seldara.android.internal.Memoizer;
import com.seldara.android.internal.PackageDetails;
import com.seldara.android.internal.data.Data;
import com.seldara.android.internal.identity.AdIdentityProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class AdNetworkClient {
    private final AdIdentityProvider adIdentity;
    /**
     * volatile so that the double-checked creation in getApiService publishes a fully built
     * service to other threads.
     */
    private volatile AdApiService apiService;
    private final String baseUrl;
    private final Context context;
    /**
     * Only ever replaced as a whole by setExtraFields, never changed in place, so a reader can
     * take one reference and iterate it.
     */
    private volatile Map<String, String> extraFields;
    private Interceptor interceptor;
    private final AppSession session;

    public AdNetworkClient(Context context, AppSession appSession, String baseUrl) {
        this.context = context.getApplicationContext();
        this.session = appSession;
        this.baseUrl = baseUrl;
        this.adIdentity = new AdIdentityProvider(context);
    }

    private HttpUrl.Builder appendQueryParams(HttpUrl.Builder builder) {
        AppConfig config = AppConfig.get(this.context);
        PackageDetails details = PackageDetails.get(this.context);
        // The advertising id is sent only when tracking is enabled, but the enabled flag and
        // seldara_uid are always sent.
        boolean trackingEnabled = this.adIdentity.isAdTrackingEnabled();
        if (trackingEnabled) {
            builder.setQueryParameter("gaid", this.adIdentity.getAdvertisingId());
        }
        builder.setQueryParameter("ad_tracking_enabled", Boolean.toString(trackingEnabled));
        builder.setQueryParameter("seldara_uid", this.adIdentity.getUserId());
        builder.setQueryParameter("appid", Integer.toString(config.appId)).setQueryParameter("platform", "Android").setQueryParameter("sdk_type", "Android").setQueryParameter("osversion", Build.VERSION.RELEASE).setQueryParameter("device", Build.MODEL).setQueryParameter("devicename", details.getDeviceName()).setQueryParameter("sdk_version", "2.5.0").setQueryParameter("pkg_id", details.packageName).setQueryParameter("pkg_rev", details.packageRevision).setQueryParameter("app_version", details.appVersion).setQueryParameter("display_w", Integer.toString(details.displayWidth)).setQueryParameter("display_h", Integer.toString(details.displayHeight)).setQueryParameter("display_d", Float.toString(details.displayDensity)).setQueryParameter("language_code", Locale.getDefault().getISO3Language()).setQueryParameter("timezone", details.getTimezone()).setQueryParameter("carrier_name", details.getCarrierName()).setQueryParameter("app_session_id", this.session.getSessionId());
        // The volatile field is read once into a local, so one request sees a single snapshot even
        // if setExtraFields runs meanwhile.
        Map<String, String> map = this.extraFields;
        if (map != null) {
            if (config.verboseLogging) {
                Log.i("SeldaRa", "Sending extra fields: " + map);
            }
            // Extras are set last, and setQueryParameter replaces any existing value with the same
            // name, so an extra such as "platform" overrides the standard value.
            for (Map.Entry entry : map.entrySet()) {
                builder.setQueryParameter((String) entry.getKey(), (String) entry.getValue());
            }
        }
        return builder;
    }

    private Response interceptWith(Interceptor.Chain chain) throws IOException {
        Interceptor interceptor = this.interceptor;
        // With no interceptor set, the request passes through unchanged.
        return interceptor != null ? interceptor.intercept(chain) : chain.proceed(chain.request());
    }

    public AdApiService getApiService() {
        if (this.apiService == null) {
            synchronized (this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two services.
                if (this.apiService == null) {
                    this.apiService = new Retrofit.Builder().baseUrl(this.baseUrl).addConverterFactory(MoshiConverterFactory.create(Data.getMoshi())).client(new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
                        final Memoizer<String, Context> userAgentCache = new Memoizer<>(context -> getUserAgent(context));

                        private String getUserAgent(Context context) {
                            // WebSettings.getDefaultUserAgent exists from API 17; on older
                            // devices, or if it throws, the JVM's http.agent property is used
                            // instead.
                            if (Build.VERSION.SDK_INT >= 17) {
                                try {
                                    return WebSettings.getDefaultUserAgent(context);
                                } catch (Exception e) {
                                }
                            }
                            return System.getProperty("http.agent");
                        }

                        // Only requests to the API base URL get the device parameters and the user agent
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request request = chain.request();
                            HttpUrl url = request.url();
                            // Matching is a plain string-prefix test on the full URL, so requests
                            // to other hosts are sent untouched.
                            if (url.toString().startsWith(AdNetworkClient.this.baseUrl)) {
                                request = request.newBuilder().url(AdNetworkClient.this.appendQueryParams(url.newBuilder()).build()).header("User-Agent", this.userAgentCache.get(AdNetworkClient.this.context)).build();
                            }
                            return chain.proceed(request);
                        }
                    }).addInterceptor(chain -> interceptWith(chain)).build()).build().create(AdApiService.class);
                }
            }
        }
        return this.apiService;
    }

    /**
     * Fire-and-forget; the result is ignored. It goes through getApiService, so the service is
     * created on first use if needed.
     */
    public void sendEvent(String url) {
        getApiService().trackUrl(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable th) {
            }
        });
    }

    public synchronized void setExtraFields(Map<String, String> map) {
        // The map is copied, so later changes to the caller's map don't reach requests; a null map
        // makes HashMap's constructor throw NullPointerException.
        this.extraFields = new HashMap<>(map);
    }

    public String buildWallUrl(String salt) {
        // The wall URL gets the same parameters as API requests, but it is returned as a string
        // and does not pass through the interceptors.
        return appendQueryParams(HttpUrl.parse(this.baseUrl).newBuilder().addPathSegment("wall").setQueryParameter("salt", salt).setQueryParameter("location", "sdk")).toString();
    }
}
