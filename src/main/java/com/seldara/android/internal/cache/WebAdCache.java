/*
 * Caches one web ad per cache name. cacheAd downloads the request's URL into the "web-ad-cache"
 * directory, saves a CachedWebAd under webViewKey and stamps the time, and isCacheFresh reports
 * whether that stamp is less than 30 minutes old. getCachedAd returns the last stored ad from
 * memory or from preferences.
 */
package com.seldara.android.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldara.android.internal.FileUtils;
import com.seldara.android.internal.data.AdRequest;
import com.seldara.android.internal.data.CachedWebAd;
import com.seldara.android.internal.network.AdNetworkClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class WebAdCache extends BaseAdCache {
    /**
     * 30 minutes in milliseconds, 1,800,000.
     */
    private static final long cacheDuration = TimeUnit.MINUTES.toMillis(30);
    private CachedWebAd cachedAd;
    private final String timestampKey;
    private final String webViewKey;

    public WebAdCache(Context context, AdNetworkClient adNetworkClient, String name) {
        super(context, adNetworkClient, name);
        this.webViewKey = name + "_web_view_ad";
        this.timestampKey = name + "_timestamp";
    }

    public CachedWebAd cacheAd(AdRequest adRequest) {
        CachedWebAd cachedWebAd = null;
        File file = new File(FileUtils.getCacheDirectory(this.context, "web-ad-cache"), BaseAdCache.buildCacheKey(adRequest.url));
        if (downloadToFile(adRequest.url, file)) {
            cachedWebAd = new CachedWebAd(adRequest, file);
        }
        if (cachedWebAd != null) {
            SharedPreferences preferences = getPreferences();
            cachedWebAd.save(preferences, this.webViewKey);
            this.cachedAd = cachedWebAd;
            // The timestamp is written only after a successful download and save, so a failed
            // fetch leaves the previous freshness window in place.
            preferences.edit().putLong(this.timestampKey, System.currentTimeMillis()).apply();
        }
        return cachedWebAd;
    }

    public boolean isCacheFresh() {
        // With no stored timestamp the default 0 makes this false; a stamp at time T stays fresh
        // until T + 1,800,000 ms.
        return getPreferences().getLong(this.timestampKey, 0) + cacheDuration > System.currentTimeMillis();
    }

    public CachedWebAd getCachedAd() {
        // Loaded once, then kept in memory; cacheAd updates this field when it stores a new ad.
        if (this.cachedAd == null) {
            this.cachedAd = CachedWebAd.load(getPreferences(), this.webViewKey);
        }
        return this.cachedAd;
    }
}
