/*
 * Runs a card payment through the payment SDK's PaymentTransactionManager and reports progress and
 * outcome as RenveDexDataHolder values on renveDexLiveData. Callers first sign a payload into jwt
 * with generateJwt and collect the card number, expiry and CVV through updateData; deposit then
 * builds a session from that state and runs it on a main-dispatcher coroutine. When the SDK needs
 * an Activity, requireActivity posts a continuation on activityRequest that an observer must
 * resume. Web results return through onActivityClosed into the shared ActivityResultProvider.
 * processResult and evaluateResponse then turn the SDK response into a final holder carrying
 * either an error message or a transaction reference.
 */
package com.mitevan.view.buycredit.renvedex.viewmodel

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mitevan.utilities.DeviceIdGenerator
import com.mitevan.view.BlaBlaApplication
import com.mitevan.view.buycredit.renvedex.entities.PayLoad
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvedex.mobile.core.PaymentSession
import com.renvedex.mobile.core.models.JwtResponse
import com.renvedex.mobile.core.models.api.response.ResponseErrorCode
import com.renvedex.mobile.core.models.api.response.TransactionResponse
import com.renvedex.mobile.core.services.transaction.ActivityResultProvider
import com.renvedex.mobile.core.services.transaction.Error
import com.renvedex.mobile.core.services.transaction.PaymentTransactionManager
import com.renvedex.mobile.core.ui.WebActivityResult
import com.renvedex.mobile.core.util.ResponseParser
import com.renvedex.mobile.ui.model.PaymentInputType
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys
import java.util.Date
import javax.crypto.SecretKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class RenveDexViewModel : ViewModel(), CoroutineScope {
    /**
     * Stays empty until generateJwt runs, so generateJwt must be called before deposit.
     */
    internal var jwt: String = ""
    /**
     * Parent of every coroutine this scope launches; pairing it with Dispatchers.Main keeps the
     * LiveData value writes on the main thread.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val renveDexLiveData = MutableLiveData<RenveDexDataHolder>()
    /**
     * An observer must resume each posted continuation with an Activity, or the executeSession
     * call in deposit never returns.
     */
    val activityRequest = MutableLiveData<Continuation<Activity>>()
    private var cardNumber = ""
    private var cvv = ""
    private var expiryDate = ""
    private var accessKey = ""
    /**
     * Replaced on every deposit; while it is null, onActivityClosed has no effect.
     */
    private var currentActivityResultProvider: ActivityResultProvider? = null

    private fun createSession(paymentTransactionManager: PaymentTransactionManager): PaymentSession {
        // The jwt is passed as a lambda, so the SDK reads its value only when it asks for it.
        return paymentTransactionManager.createSession({ jwt }, cardNumber, expiryDate, cvv)
    }

    // Suspends until an observer of activityRequest resumes the continuation with an Activity.
    private suspend fun requireActivity(): Activity = suspendCoroutine { continuation ->
        activityRequest.value = continuation
    }

    fun deposit(paymentTransactionManager: PaymentTransactionManager) = launch(coroutineContext) {
        // The loading state is posted before the SDK call so the UI can show progress while the
        // session runs.
        renveDexLiveData.value = RenveDexDataHolder(isLoading = true, errorMessage = "")
        // A fresh provider per run means that results from onActivityClosed reach only the session
        // that is currently running.
        currentActivityResultProvider = ActivityResultProvider()
        val session = createSession(paymentTransactionManager)
        // The activity supplier is synchronous, so runBlocking holds it until the activityRequest
        // observer resumes the continuation.
        val executeSessionResult =
                paymentTransactionManager.executeSession(session, { runBlocking { requireActivity() } }, currentActivityResultProvider)

        processResult(executeSessionResult)
    }

    fun generateJwt(payLoad: PayLoad, merchantUsername: String, accessKey: String) {
        this.accessKey = accessKey
        val keyBytes: ByteArray = accessKey.toByteArray()
        // The raw bytes of the access key become the HMAC key; for HS256 the jjwt library rejects
        // keys shorter than 32 bytes.
        val key: SecretKey = Keys.hmacShaKeyFor(keyBytes)
        val gson = Gson().newBuilder().create()
        val payLoadJson = gson.toJson(payLoad)
        val mapType = object : TypeToken<Map<String, Any>>() {}.type
        // The round trip through JSON turns the payload into a plain map that the JWT serializer
        // writes as a nested object; Gson reads numbers here as Double, so an amount of 100
        // becomes 100.0.
        val payLoadMap: Map<String, Any> = gson.fromJson(payLoadJson, mapType)

        // The header carries typ JWT, iss is merchantUsername, the payload sits under the
        // "payload" claim, and iat is the current time, all signed with HS256.
        this.jwt = Jwts.builder()
                .setHeader(Jwts.header().setType("JWT"))
                .setIssuer(merchantUsername)
                .claim("payload", payLoadMap)
                .signWith(key, SignatureAlgorithm.HS256)
                .setIssuedAt(Date())
                .compact()
    }

    fun onActivityClosed(result: WebActivityResult) {
        // This hands the closed web activity's result to the provider that executeSession was
        // given.
        currentActivityResultProvider?.result = result
    }

    /**
     * Each call overwrites the stored field, and input types other than PAN, expiry and CVV are
     * ignored.
     */
    fun updateData(paymentInputType: PaymentInputType, input: String) {
        when (paymentInputType) {
            PaymentInputType.PAN -> cardNumber = input
            PaymentInputType.ExpiryDate -> expiryDate = input
            PaymentInputType.CVV -> cvv = input
            else -> Unit
        }
    }

    private fun processResult(response: PaymentTransactionManager.Response) {
        // Any error ends the flow with a non-loading holder; only responses without an error reach
        // evaluateResponse.
        response.error?.let { error ->
            when (error) {
                is Error.SafetyError -> {
                    Log.d("trust_payment", "SafetyError $response")
                    renveDexLiveData.value = RenveDexDataHolder(isLoading = false, errorMessage = response.error.toString())
                }
                is Error.InitializationFailure -> {
                    val jwtResp = ResponseParser.parse(error.jwt)
                    Log.d("trust_payment", "InitializationFailure $jwtResp")
                    // The message comes from the first response in the error's JWT; when parsing
                    // yields null, toString produces the text "null".
                    val error = jwtResp?.responses?.first()?.errorMessage
                    renveDexLiveData.value = RenveDexDataHolder(isLoading = false, errorMessage = error.toString())
                }
                is Error.ThreeDSFailure -> {
                    Log.d("trust_payment", "ThreeDSFailure $response")
                    renveDexLiveData.value = RenveDexDataHolder(isLoading = false, errorMessage = response.error.toString())
                }
                else -> {
                    Log.d("trust_payment", "Other $response")
                    renveDexLiveData.value = RenveDexDataHolder(isLoading = false, errorMessage = response.error.toString())
                }
            }
            // This return keeps evaluateResponse from running for a failed response.
            return
        }

        evaluateResponse(response)
    }

    private fun evaluateResponse(response: PaymentTransactionManager.Response) {
        val jwtsList: List<JwtResponse>? = ResponseParser.parse(response.responseJwtList)

        // All responses from every returned JWT are combined into one list, in order.
        val flattenedTransactionResponse: List<TransactionResponse>? = jwtsList?.flatMap { it.responses }

        // The first response that is not Ok decides the failure. Its reference is the first
        // non-null one anywhere in the list, for example: [ok with "r1", failed with no reference]
        // reports the failed message with "r1".
        flattenedTransactionResponse?.firstOrNull { it.errorCode != ResponseErrorCode.Ok }?.let { failedResponse ->
            val transactionReference: String? = flattenedTransactionResponse.firstOrNull { it.transactionReference != null }?.transactionReference
            renveDexLiveData.value = RenveDexDataHolder(isLoading = false, errorMessage = failedResponse.errorMessage, transactionReference = transactionReference)
            return
        }
        // On success, only the first response's reference is reported, and it is null if parsing
        // returned null.
        val transactionReference: String? = flattenedTransactionResponse?.get(0)?.transactionReference

        Log.d("trust_payment", "my transaction reference==> $transactionReference")
        Log.d("trust_payment", "Returned response ==> $flattenedTransactionResponse")
        renveDexLiveData.value = RenveDexDataHolder(isLoading = false, errorMessage = "", transactionReference = transactionReference)
    }

    val deviceType: String
        get() = "android"

    val deviceId: String
        get() = DeviceIdGenerator.getDeviceId()

    /**
     * Returns the app's versionName, or an empty string after logging if the package info lookup
     * fails.
     */
    val currentVersion: String get() = BlaBlaApplication.getInstance().run {
        return try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            com.mitevan.utilities.Log.exception(e)
            ""
        }
    }
}
