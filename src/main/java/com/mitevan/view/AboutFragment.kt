/*
 * Shows the about screen. The base controller produces the view, and initView then wires the close
 * icon to back navigation and the social, web and terms items to external pages through
 * ChromeManager. It also writes the app version into its text view. Link opening and the version
 * lookup both do nothing while the fragment has no attached activity, because each reads activity
 * first and returns when it is null. The version text is built from the package's versionName and
 * versionCode, joined with a dot after a "V " prefix.
 */
package com.mitevan.view

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.mitevan.R
import com.mitevan.utilities.Log
import com.mitevan.view.common.base.BaseController

class AboutFragment : BaseController() {
    private var versionNumber: TextView? = null



    override val layout: Int get() {
        return R.layout.about_fragment
    }


    /**
     * initView must run after super.onCreateView, because it looks up children of the view that
     * call returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)

        initView(view)

        return view
    }

    private fun initView(view: View) {
        val close = view.findViewById<AppCompatImageView>(R.id.close)
        close.setOnClickListener { onBackPressed() }
        val fb = view.findViewById<AppCompatImageView>(R.id.facebook)
        fb.setOnClickListener { openLink("http://www.facebook.com/ExampleApp") }
        val tw = view.findViewById<AppCompatImageView>(R.id.twitter)
        tw.setOnClickListener { openLink("http://twitter.com/ExampleApp") }
        val gp = view.findViewById<AppCompatImageView>(R.id.gplus)
        gp.setOnClickListener { openLink("https://plus.google.com/000000000000000000000") }
        val web = view.findViewById<AppCompatImageView>(R.id.web)
        web.setOnClickListener { openLink("http://www.app-site.example/") }
        val termsConditions = view.findViewById<TextView>(R.id.terms_conditions)
        termsConditions.setOnClickListener {openLink( "https://www.app-site.example/terms-and-conditions")}
        setVersionNumber(view)

    }

    /**
     * Reads activity at tap time, so a tap after detachment is dropped instead of passing a null
     * context.
     */
    private fun openLink(url: String?) {
        val activity: Activity? = activity
        if (activity != null) {
            ChromeManager.openLink(activity, url)
        }
    }

    /**
     * For example, versionName N with versionCode C shows "V N.C".
     */
    private fun setVersionNumber(view: View) {
        val activity: Activity? = activity
        if (activity != null) {
            val pm = activity.packageManager
            var pInfo: PackageInfo? = null

            try {
                // Flags 0 ask for no optional package details; the name and code fields are filled
                // regardless.
                pInfo = pm.getPackageInfo(activity.packageName, 0)
                val versionName = pInfo.versionName
                val versionCode = pInfo.versionCode
                val versionText = "V $versionName.$versionCode"
                view.findViewById<TextView>(R.id.versionNumber).text = versionText
            } catch (e: PackageManager.NameNotFoundException) {
                // On failure the exception is logged and the version view keeps whatever text the
                // layout gave it.
                Log.exception(e)
            }

        }
    }
}
