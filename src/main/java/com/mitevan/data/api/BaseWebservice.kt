/*
 * Base for Retrofit API clients: a subclass exposes its service, built by getService with the
 * RxJava2 adapter or by getCoroutineService with the coroutine Deferred adapter, both rooted at
 * ServerConfig.API_SERVER plus "webservices/". Each build creates a fresh OkHttp client whose
 * interceptor adds a user-agent header and rewrites response bodies, and whose logger prints
 * bodies only in debug builds. commonParameters builds the form fields that requests carry: device
 * id, app version, language, a random nonce and, for a logged-in account, the user number with a
 * SHA-1 of nonce and password.
 */
package com.mitevan.data.api

import android.content.pm.PackageManager
import com.mitevan.BuildConfig
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.DeviceIdGenerator
import com.mitevan.utilities.Log
import com.mitevan.utilities.ServerConfig
import com.mitevan.utilities.Utils
import com.mitevan.view.BlaBlaApplication
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

abstract class BaseWebservice<T> {
    private val host: String = ServerConfig.API_SERVER

    /**
     * Nothing is cached: every call builds a new OkHttpClient and Retrofit instance.
     */
    fun getService(k: Class<T>): T {
        val logging = HttpLoggingInterceptor()
        if (BuildConfig.BUILD_TYPE == "debug")
            logging.level = HttpLoggingInterceptor.Level.BODY
        else
            logging.level = HttpLoggingInterceptor.Level.NONE
        val httpClient = OkHttpClient.Builder()
        // Added before the logger, so the logger sees the request with the user-agent header and
        // the raw response before this interceptor rewrites it.
        httpClient.addInterceptor(ParametersInterceptor())
        httpClient.addInterceptor(logging)
        // Connect fails after 10 s, while a slow response may take up to 100 s to read.
        httpClient.connectTimeout(10, TimeUnit.SECONDS)
        httpClient.readTimeout(100, TimeUnit.SECONDS)
        val builder = Retrofit.Builder()
        // No separator is inserted, so API_SERVER must end with "/" for endpoint paths to resolve
        // under webservices/.
        builder.baseUrl("${host}webservices/")
        builder.client(httpClient.build())
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        return builder.build().create(k)
    }

    /**
     * Same as getService except for the call adapter, which allows interface methods that return
     * Deferred.
     */
    fun getCoroutineService(k: Class<T>): T {
        val logging = HttpLoggingInterceptor()
        if (BuildConfig.BUILD_TYPE == "debug")
            logging.level = HttpLoggingInterceptor.Level.BODY
        else
            logging.level = HttpLoggingInterceptor.Level.NONE
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(ParametersInterceptor())
        httpClient.addInterceptor(logging)
        httpClient.connectTimeout(10, TimeUnit.SECONDS)
        httpClient.readTimeout(100, TimeUnit.SECONDS)
        val builder = Retrofit.Builder()
        builder.baseUrl("${host}webservices/")
        builder.client(httpClient.build())
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.addCallAdapterFactory(CoroutineCallAdapterFactory())
        return builder.build().create(k)
    }

    protected fun commonParameters(): HashMap<String, String> {
        val params = HashMap<String, String>()

        // A new 6-character nonce per call makes hashedPassword differ between requests even for
        // the same password.
        val nonce = Utils.randomString(6)

        // Credentials are added only for a logged-in account; otherwise the map holds just device,
        // version and language fields.
        if (UserProfile.loggedInAccount != null) {
            val hashedPassword = getHash(nonce)
            params["username"] = UserProfile.loggedInAccount.userNumber
            // If SHA-1 is unavailable, "-1" is sent in place of the hash.
            params["hashedPassword"] = hashedPassword ?: "-1"
        }
        params["nonce"] = nonce
        // A null device id is sent as an empty field rather than being left out.
        params["deviceId"] = getDeviceSerialNumber() ?: ""
        params["deviceType"] = "android"
        params["currentVersion"] = getCurrentVersion()
        params["lang"] = AndroidUtilities.getCurrentLang()
        return params
    }

    /**
     * Implemented by subclasses; the builders above take the interface class to create it.
     */
    abstract val service: T

    /**
     * Adds the user-agent header and, because reading the body consumes it, returns a response
     * rebuilt with a new body made from the same text.
     */
    private class ParametersInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val requestBuilder = originalRequest.newBuilder()
                    .addHeader("user-agent", "blabla-connect-app")

            val request = requestBuilder.build()
            val response: Response = chain.proceed(request)
            val responseBody: ResponseBody? = response.body
            if (responseBody != null) {
                // string() reads the whole body into memory and consumes it, so the response must
                // be rebuilt with a new body in both branches below.
                val body: String = responseBody.string()
                val type: MediaType? = responseBody.contentType()
                // If "id":"0" appears anywhere in the body, the text is passed on unchanged.
                val pattern = Pattern.compile("\"id\":\"0\"", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
                if (pattern.matcher(body).find()) {
                    // the original body has been consumed, so pass the same content on in a new one
                    return response.newBuilder().body(body.toResponseBody(type)).build()
                } else {
                    // Otherwise every "value":"", fragment is deleted, e.g.
                    // {"a":1,"value":"","b":2} becomes {"a":1,"b":2}; a fragment not followed by a
                    // comma stays.
                    val pattern2 = Pattern.compile("\"value\":\"\",", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
                    val matcher2 = pattern2.matcher(body)
                    val fixedBody = matcher2.replaceAll("")
                    val newBody = fixedBody.toResponseBody(type)
                    return response.newBuilder().body(newBody).build()
                }
            }
            // Only responses without a body pass through untouched.
            return response
        }

    }

    companion object {
        /**
         * Hash input is the nonce, a colon and the stored password, e.g. nonce "ab12cd" with
         * password "pw" hashes "ab12cd:pw"; returns null when SHA-1 is unavailable.
         */
        private fun getHash(nonce: String): String? {
            var hashedPassword: String? = null
            try {
                hashedPassword = Utils.sha1(nonce + ":" + UserProfile.loggedInAccount.password)
            } catch (e: NoSuchAlgorithmException) {
                Log.exception(e)
            }

            return hashedPassword
        }

        private fun getDeviceSerialNumber(): String? {
            return DeviceIdGenerator.getDeviceId()
        }

        /**
         * Returns the installed versionName, or an empty string if the package lookup fails.
         */
        private fun getCurrentVersion(): String {
            val pm: PackageManager = BlaBlaApplication.getInstance().getPackageManager()
            try {
                val pInfo = pm.getPackageInfo(BlaBlaApplication.getInstance().getPackageName(), 0)
                return pInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                Log.exception(e)

                return ""
            }

        }


    }
}
