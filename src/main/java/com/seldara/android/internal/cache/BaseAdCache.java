/*
 * Base for ad caches that download URLs through AdNetworkClient into local files and keep metadata
 * in a named SharedPreferences file. Subclasses build the file path from buildCacheKey, call
 * downloadToFile, then record what they stored through getPreferences.
 */
package com.seldara.android.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.URLUtil;

import com.seldara.android.internal.FileUtils;
import com.seldara.android.internal.Logger;
import com.seldara.android.internal.network.AdNetworkClient;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import okio.BufferedSource;

import retrofit2.Response;

public abstract class BaseAdCache {
    private final AdNetworkClient apiClient;
    private final String cacheName;
    protected final Context context;

    BaseAdCache(Context context, AdNetworkClient apiClient, String cacheName) {
        // Only the application context is kept, so the cache does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        this.apiClient = apiClient;
        this.cacheName = cacheName;
    }

    // URL-safe Base64 of the url, followed by the file name guessed from it
    static String buildCacheKey(String url) {
        // Equal URLs always map to the same key, so downloadToFile's existence check acts as a
        // cache hit for a URL fetched before.
        return Base64.encodeToString(url.getBytes(), 11) + "_" + URLUtil.guessFileName(url, (String) null, (String) null);
    }

    SharedPreferences getPreferences() {
        // The FileUtils background-thread check runs before each preferences access; mode 0 is
        // MODE_PRIVATE.
        FileUtils.checkBackgroundThread();
        return this.context.getSharedPreferences(this.cacheName, 0);
    }

    /**
     * An existing file counts as already cached and is never fetched again, so a partial file left
     * from a failed write is deleted.
     */
    boolean downloadToFile(String url, File file) {
        Response<ResponseBody> response;
        if (file.exists()) {
            return true;
        }
        try {
            // execute() runs the request synchronously on the calling thread; an IOException is
            // logged and treated the same as an unsuccessful response.
            response = this.apiClient.getApiService().downloadUrl(url).execute();
        } catch (IOException e) {
            Logger.logException("Could not fetch " + url, e);
            response = null;
        }
        if (response == null || !response.isSuccessful()) {
            Logger.log("Could not fetch " + url);
            return false;
        }
        BufferedSource source = response.body().source();
        try {
            FileUtils.writeToFile(source, file);
            return true;
        } catch (IOException e) {
            Logger.logException("Could not cache url " + url, e);
            file.delete();
            return false;
        } finally {
            // The body source is closed on every path, whether the write succeeds or fails.
            FileUtils.closeQuietly(source);
        }
    }
}
