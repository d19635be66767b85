/*
 * Fetches the account info on the io scheduler and applies it to the logged-in account. A response
 * that passes checkResponse goes to updateAccountInfo. That method clears the stored bundles,
 * refreshes the profile when asked to, and hands the new bundles to BundlesController. Profile
 * changes are written on the background thread and then announced on the main looper. One shared
 * instance comes from getInstance.
 */
package com.mitevan.data.api

import android.os.Build
import android.os.Handler
import android.os.Looper

import com.mitevan.controller.BundlesController
import com.mitevan.controller.UserController
import com.mitevan.controller.WebserviceController
import com.mitevan.data.api.model.AccountInfoResponse
import com.mitevan.data.room.model.ActiveBundle
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.Log
import com.mitevan.utilities.NotificationCenter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ReactiveWebservice private constructor() : BaseWebservice<ReactiveWebserviceInterface>() {
    override val service: ReactiveWebserviceInterface = getService(ReactiveWebserviceInterface::class.java)

    /**
     * The instance is created the first time Loader is touched, which is the first getInstance
     * call.
     */
    private object Loader {
        val instance = ReactiveWebservice()
    }

    /**
     * A reason of 0 refreshes both the profile and the bundles; any other value refreshes only the
     * bundles.
     */
    fun getAccountInfo(reason: Int) {
        val disposable = CompositeDisposable()
        // doOnError comes before retry(5), so each failed network attempt is logged. The call is
        // resubscribed up to five more times, six attempts in all.
        val d : Disposable =
                service.getAccountInfo(Build.VERSION.RELEASE,commonParameters())
                        .doOnError { e -> Log.exception(e) }
                        .retry(5)
                        .map {
                            // checkResponse throws for a server id other than "0". Because map
                            // comes after retry, that error is not retried and reaches only the
                            // subscribe error handler.
                            checkResponse(it)
                        }
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess {
                            // Runs on the io scheduler; the listener callbacks are posted to
                            // the main thread.
                            updateAccountInfo(it,reason)
                        }
                        .toCompletable()
                        .subscribe(
                                { disposable.clear() },
                                { error -> Log.exception(error) }
                        )
        // The composite holds this one subscription and is cleared only in the completion
        // callback.
        disposable.add(d)
    }

    private fun updateAccountInfo(accountInfoResponse: AccountInfoResponse,reason:Int) {
        // The stored bundles for this account are deleted for every reason, so the list passed on
        // below replaces them rather than merging.
        ActiveBundle.deleteAllBundles(UserProfile.loggedInAccount.id)
        if (reason == 0) {
            val value = accountInfoResponse.value
            updateProfile(value)
            BundlesController.getInstance().updateActiveBundlesAndWifi(accountInfoResponse.value.bundles)
        } else {
            BundlesController.getInstance().updateActiveBundlesAndWifi(accountInfoResponse.value.bundles)
        }
    }

    /**
     * The shared loggedInAccount is filled and saved before the post at the end, so listeners see
     * the updated fields.
     */
    private fun updateProfile(account: AccountInfoResponse.Info) {
        UserProfile.loggedInAccount.userName = account.fullName
        UserProfile.loggedInAccount.city = account.city
        UserProfile.loggedInAccount.address = account.address
        UserProfile.loggedInAccount.email = account.email
        UserProfile.loggedInAccount.balance = account.balance
        UserProfile.loggedInAccount.currency = account.currency
        // Only the exact string "1" gives true; "0", "true" or "" give false.
        UserProfile.loggedInAccount.referralTaken = account.hasReferral == "1"
        UserProfile.loggedInAccount.showAds = account.showAds == "1"

        UserProfile.loggedInAccount.pushNotification = getNotificationStatus(account.pushNotification)
        UserProfile.loggedInAccount.otherProductsNotification = getNotificationStatus(account.otherProductsNotification)
        UserProfile.loggedInAccount.textNotification = getNotificationStatus(account.textNotification)
        UserProfile.loggedInAccount.emailNotification = getNotificationStatus(account.emailNotification)
        UserProfile.loggedInAccount.blablaNotification = getNotificationStatus(account.connectNotification)

        UserProfile.loggedInAccount.updateUserProfile()
        // Fills the profile's currency signs from its currency.
        UserController.getInstance().getCurrencySign()

        Handler(Looper.getMainLooper()).post {
            for (i in WebserviceController.getInstance().viewListeners.indices) {
                WebserviceController.getInstance().viewListeners[i].OnReceiveAccountInfoResponse(account)
            }

            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedAccountInfo)
        }
    }

    /**
     * "NOT_ASSIGNED" and "false" give "false"; anything else, such as "1" or "", gives "true".
     */
    private fun getNotificationStatus(status: String): String {
        return when (status) {
            "NOT_ASSIGNED", "false" -> "false"
            else -> "true"
        }
    }

    companion object {
        @Synchronized
        fun getInstance(): ReactiveWebservice {
            return Loader.instance
        }
    }
}
