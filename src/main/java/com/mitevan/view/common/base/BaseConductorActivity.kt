/*
 * Hosts a Conductor router inside an activity, attaching it only when the chosen layout provides a
 * container, and maps each AnimationType to a change handler for pushing screens. Subclasses
 * supply the layout, and controllers reach startScreen here through BaseController. A listener on
 * the router keeps selectedFragment pointing at the controller shown after the latest finished
 * transition. The router must be attached in onCreate before startScreen is called, or the
 * lateinit access throws.
 */
package com.mitevan.view.common.base

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.mitevan.R
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler

abstract class BaseConductorActivity : AppCompatActivity() {

    private val animationDuration = 300L

    lateinit var router: Router

    var selectedFragment: BaseController? = null

    abstract val layoutRes: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces light theme for every activity built on this base, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Reads the abstract property once, so a subclass getter is not evaluated repeatedly.
        val layoutRes = layoutRes

        // A value of -1 means the subclass sets its own content, and no router is attached then.
        if (layoutRes != -1) {
            setContentView(layoutRes)
        }

        // Only these host layouts provide a container for the router
        if (layoutRes == R.layout.conductor_activity || layoutRes == R.layout.incall_host_activity) {
            router = Conductor.attachRouter(
                this,
                findViewById<ChangeHandlerFrameLayout>(R.id.container),
                savedInstanceState
            )
            initSelectedFragment()

        }
    }

    override fun onBackPressed() {
        // The router gets the first chance to consume back, and the activity falls back to default
        // handling when it pops nothing or no router was ever attached.
        if (::router.isInitialized && !router.handleBack()) {
            super.onBackPressed()
        } else if(!::router.isInitialized){
            super.onBackPressed()
        }
    }

    abstract fun getRootController(): RouterTransaction?


    fun startScreen(
        controller: Controller,
        animationType: AnimationType = AnimationType.Horizontal
    ) {
        // NONE and SHARED_ELEMENT fall through to a null handler.
        val changeHandler = when (animationType) {
            AnimationType.Horizontal -> {
                HorizontalChangeHandler(animationDuration)
            }
            AnimationType.Vertical -> {
                VerticalChangeHandler(animationDuration)
            }
            AnimationType.FADE -> {
                VerticalChangeHandler(animationDuration)
            }
            else -> {
                null
            }
        }

        // Using the same handler for push and pop makes going back replay the entering animation
        // in reverse.
        router.pushController(
            RouterTransaction.with(controller)
                .pushChangeHandler(changeHandler)
                .popChangeHandler(changeHandler)
        )
    }

    private fun initSelectedFragment() {
        // The change listener is registered once, right after the router is attached.
        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(
                to: Controller?,
                from: Controller?,
                isPush: Boolean,
                container: ViewGroup,
                handler: ControllerChangeHandler
            ) {
            }

            override fun onChangeCompleted(
                to: Controller?,
                from: Controller?,
                isPush: Boolean,
                container: ViewGroup,
                handler: ControllerChangeHandler
            ) {
                // Every controller placed on this router must extend BaseController, or this cast
                // throws; a null target leaves selectedFragment null.
                selectedFragment = to as BaseController?
            }
        })
    }
}
