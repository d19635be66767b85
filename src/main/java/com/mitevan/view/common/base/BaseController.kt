/*
 * Gives each Conductor screen a common base that inflates its layout, runs a one-time onCreate
 * hook and hides the keyboard on attach, detach and back. The parent activity is cached in
 * onAttach, and until then callers fall back to the controller's live activity. Navigation is
 * forwarded to the host BaseConductorActivity, so that host type is required. String helpers
 * return an empty string instead of failing when no context is available.
 */
package com.mitevan.view.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.mitevan.data.room.model.AddressBookContact
import com.mitevan.data.room.model.Contact
import com.mitevan.utilities.AndroidUtilities
import com.bluelinelabs.conductor.Controller
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.UnknownFormatConversionException
import work.beltran.conductorviewmodel.ViewModelController

abstract class BaseController : ViewModelController {


    protected abstract val layout: Int
    /**
     * Stays true for the controller's lifetime, so onCreate runs on the first inflation only, not
     * when the view is rebuilt after being destroyed.
     */
    private var created = false

    val supportFragmentManager: FragmentManager
        get() = getParentActivity<AppCompatActivity>().supportFragmentManager

    val context: Context?
        get() = applicationContext

    // Falls back to the current activity until it is cached in [onAttach], as [getParentActivity] does.
    protected var parentActivity: AppCompatActivity? = null
        /**
         * The JVM name avoids a clash with the generic getParentActivity method, which has the
         * same erased signature.
         */
        @JvmName("getCachedParentActivity") get() = field ?: activity as AppCompatActivity?


    var contact: Contact = Contact()
        set(value) {
            field = value
        }

    var addressBookContact: AddressBookContact = AddressBookContact("", "", "", false, 0)
        set(value) {
            field = value
        }


    /**
     * The bundle is handed to Conductor so the arguments survive controller recreation.
     */
    protected constructor(args: Bundle?) : super(args)
    constructor() : super(null) {}

    // Called once, the first time the view is created
    protected open fun onCreate() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view =
            LayoutInflater.from(container.context).inflate(layout, container, false)
        if (!created) {
            onCreate()
            created = true
        }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        AndroidUtilities.hideKeyboard(activity)
        parentActivity = activity as AppCompatActivity
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        AndroidUtilities.hideKeyboard(activity)
    }

    open fun onBackPressed() {
        AndroidUtilities.hideKeyboard(activity)
        // If the router refuses the pop with an IllegalStateException, the back press is silently
        // ignored.
        try {
            router.popCurrentController()
        } catch (ex: IllegalStateException) {

        }


    }

    fun getString(id: Int): String {
        // Yields an empty string when the controller has no application context yet.
        return applicationContext?.getString(id) ?: ""
    }

    fun getString(id: Int, vararg formatArgs: Any?): String {
        var result = ""
        try {
            applicationContext?.getString(id, *formatArgs)?.let {
                result = it
            }
        } catch (fe: UnknownFormatConversionException) {
            // Only this format error is caught and reported to Crashlytics, leaving the result
            // empty; other exceptions propagate.
            FirebaseCrashlytics.getInstance().recordException(fe)
        }
        return result
    }

    open fun startScreen(controller: Controller, animationType: AnimationType) {
        // Throws a ClassCastException if the host activity is not a BaseConductorActivity.
        getParentActivity<BaseConductorActivity>().startScreen(controller,animationType)
    }


    /**
     * Falls back to the current activity until it is cached in [onAttach].
     */
    fun <T : AppCompatActivity> getParentActivity(): T {
        // The cast is unchecked, so a wrong T fails only where the result is used.
        if (parentActivity == null) {
            return activity as T
        }
        return parentActivity as T
    }

}
