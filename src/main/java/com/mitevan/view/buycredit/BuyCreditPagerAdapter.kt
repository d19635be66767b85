/*
 * Supplies a two-page pager, giving each page's router its root screen only the first time that
 * router is configured.
 */
package com.mitevan.view.buycredit

import com.mitevan.view.buycredit.bundles.ActiveBundlesScreen
import com.mitevan.view.buycredit.payasyougo.screens.PayAsYouGoScreen
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.support.RouterPagerAdapter

class BuyCreditPagerAdapter(host: Controller) : RouterPagerAdapter(host) {

    var host: Controller = host

    override fun configureRouter(router: Router, position: Int) {
        // If the router already has a root, it is left as is, so the page keeps its current screen
        // stack.
        if (!router.hasRootController()) {
            // Any position other than 0 or 1 returns early, so that router gets no root.
            val page = when (position) {

                0 -> RouterTransaction.with(ActiveBundlesScreen())

                1 -> RouterTransaction.with(PayAsYouGoScreen())

                else -> return
            }
            router.setRoot(page)
        }
    }

    override fun getCount(): Int {
        // Must match the positions that configureRouter handles.
        return 2
    }
}
