/*
 * Runs the in-call screen. It inflates the layout, takes the view model from the host activity,
 * sends button taps to that view model, and subscribes to its LiveData fields to keep the caller
 * name, timer, cost, button icons and profile picture current. onCreateView has to fetch the view
 * model before setUpView runs, because every click and observer goes through it. The speaker and
 * headset states, the end button and each attach turn the host activity's call sensors on or off.
 * The profile picture starts as a text placeholder and is then replaced from the caller's first or
 * second file location.
 */
package com.mitevan.view.callscreens.fragments

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer

import com.mitevan.R
import com.mitevan.controller.FilesController
import com.mitevan.controller.ImageLoader
import com.mitevan.data.room.model.File
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView
import com.mitevan.view.callscreens.InCallHostActivity
import com.mitevan.view.callscreens.InCallViewModel
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController

class InCallFragment : BaseController() {
    companion object {
        fun newInstance() = InCallFragment()
    }

    /**
     * Null until onCreateView. Every use goes through ?., so while it is null, taps and observer
     * setup do nothing.
     */
    private var viewModel: InCallViewModel? = null
    override val layout: Int
        get() =
            R.layout.in_call_fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val retView = super.onCreateView(inflater, container)
        // Must come before setUpView, which reads this field. The cast throws ClassCastException
        // if the host is not an InCallHostActivity.
        viewModel = (parentActivity as InCallHostActivity).viewModel
        setUpView(retView)
        return retView
    }

    /**
     * Looked up from the current view on each access, so it is null whenever the controller has no
     * view.
     */
    val statusProgressBar: ProgressBar?
        get() = view?.findViewById(R.id.in_call_progress_bar)
    val connectionStatus: TextView?
        get() = view?.findViewById(R.id.connection_status)

    private fun setUpView(view: View) {


        view.findViewById<ImageView>(R.id.speaker).setOnClickListener {
            viewModel?.speakerClicked()
        }

        view.findViewById<ImageView>(R.id.headset).setOnClickListener {
            viewModel?.bluetoothClicked()
        }

        view.findViewById<ImageView>(R.id.mute).setOnClickListener {
            viewModel?.muteClicked()
        }

        // The call sensors are switched off before the view model is asked to end the call.
        view.findViewById<ImageView>(R.id.end).setOnClickListener {
            (parentActivity as InCallHostActivity).deactivateCallSensors()
            viewModel?.endCall()

        }
        // Only finishes the host activity; endCall is not invoked on this path.
        view.findViewById<ImageView>(R.id.dismiss).setOnClickListener {
            (parentActivity as InCallHostActivity).finish()
        }
        setViewModelCallBacks(view)
        // The placeholder is a 50dp by 50dp text drawable built from whatever name and number the
        // LiveData hold now, and either may still be null here.
        val defaultBitmap = ImageLoader.textDrawable(
            viewModel?.callerName?.value, viewModel?.callerNumber?.value,
            AndroidUtilities.dp(50f),
            AndroidUtilities.dp(50f),
            false, false, false
        )
        view.findViewById<RoundedImageView>(R.id.profile_pic).setImageDrawable(defaultBitmap)
    }

    /**
     * Sensors are switched on again on every attach, whatever the speaker or headset state was.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        (parentActivity as InCallHostActivity).activateCallSensors()
    }

    private fun setViewModelCallBacks(view: View) {
        // Observers left by an earlier view of this controller are dropped first, so they do not
        // pile up each time the view is made again (for example after the dial pad closes).
        viewModel?.run { listOf(callerName, callerFirstFileLocation, callerSecFileLocation, isSpeakerActivated, isMicMuted, isBluetoothActivated, durationAndStatus, isBlaBla, callCost).forEach { it.removeObservers(this@InCallFragment) } }
        // Each setter registers one observer on this controller's lifecycle, so the removal just
        // above must run first.
        setUserName(view)
        setUserPictureFirstLocation()
        setUserPictureSecondLocation(view)
        setSpeaker(view)
        setMute(view)
        setHeadSet(view)
        setDurationAndCallStatus(view)
        checkIsBlaBla(view)
        setCallCost(view)
    }

    private fun setUserName(view: View) {
        // Writes each new caller name into user_name. The second-location picture observer later
        // reads the name back from this view.
        val nameObserver = Observer<String> {
            view.findViewById<TextView>(R.id.user_name).text = it
        }
        viewModel?.callerName?.observe(this, nameObserver)
    }

    private fun setDurationAndCallStatus(view: View) {
        viewModel?.durationAndStatus?.observe(this, Observer {
            view.findViewById<TextView>(R.id.call_timer).text = it
        })
    }

    private fun checkIsBlaBla(view: View) {
        viewModel?.isBlaBla?.observe(this, Observer {
            // A null value fails this check like false, so it takes the else branch, which shows
            // the cost and makes the dial pad clickable.
            if (it == true) {
                view.findViewById<TextView>(R.id.call_cost).visibility = View.GONE
                view.findViewById<ImageView>(R.id.dialpad).setImageResource(R.drawable.keypad_lock)
            } else {
                view.findViewById<TextView>(R.id.call_timer).gravity = Gravity.END
                view.findViewById<TextView>(R.id.call_cost).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.dialpad).setImageResource(R.drawable.keypad_on)
                // Only this branch wires the dial pad to open InCallDialPadFragment with a
                // vertical animation.
                view.findViewById<ImageView>(R.id.dialpad).setOnClickListener {
                    startScreen(InCallDialPadFragment.newInstance(), AnimationType.Vertical)
                }
            }
        })
    }

    private fun setUserPictureFirstLocation() {
        viewModel?.callerFirstFileLocation?.observe(this, Observer {
            // Goes through the permission dispatcher. It loads at once if storage permission is
            // held; otherwise it loads only after the user grants it.
            loadProfileImageWithPermissionCheck(it)
        })
    }

    /**
     * The image path is sdCardDirectory joined directly with firstLocalLocation, and the drawable
     * already on profile_pic is passed along as the placeholder. This can run from a later grant
     * callback, so view may be null then.
     */
    fun loadProfileImage(file: File) {
        val firstBitMapFile = FilesController.sdCardDirectory + file.firstLocalLocation
        ImageLoader.loadImage(
            firstBitMapFile, file, view?.findViewById<RoundedImageView>(R.id.profile_pic),
            view?.findViewById<RoundedImageView>(R.id.profile_pic)?.drawable,
            false, 0, applicationContext
        )
    }


    private fun setUserPictureSecondLocation(view: View) {
        viewModel?.callerSecFileLocation?.observe(this, Observer {
            // The name comes from the TextView, so it holds the last value the name observer
            // wrote. A missing number becomes an empty string.
            val callerName = view.findViewById<TextView>(R.id.user_name).text.toString()
            val callerNumber = viewModel?.callerNumber?.value ?: ""
            val defaultBitmap = ImageLoader.textDrawable(
                callerName, callerNumber,
                AndroidUtilities.dp(50f),
                AndroidUtilities.dp(50f),
                false, false, false
            )

            // With no second location, the text placeholder is shown instead of loading an image.
            if (it.secondLocalLocation != null)
                ImageLoader.loadImage(
                    it.secondLocalLocation, contact.file,
                    view.findViewById(R.id.profile_pic),
                    defaultBitmap, true, 0, applicationContext
                )
            else
                view.findViewById<RoundedImageView>(R.id.profile_pic).setImageDrawable(defaultBitmap)
        })
    }

    private fun setSpeaker(view: View) {
        viewModel?.isSpeakerActivated?.observe(this, Observer {
            // Sensors are switched off for null, pressed and inActive, and only unPressed switches
            // them on. For example, turning the speaker on (pressed) disables them, and turning it
            // off (unPressed) enables them again. A null value leaves the icon unchanged.
            when (it) {
                null -> {

                    (parentActivity as InCallHostActivity).deactivateCallSensors()
                }
                InCallViewModel.ButtonStatus.pressed -> {
                    view.findViewById<ImageView>(R.id.speaker).setImageResource(R.drawable.speeker_on)
                    (parentActivity as InCallHostActivity).deactivateCallSensors()

                }
                InCallViewModel.ButtonStatus.inActive -> {
                    view.findViewById<ImageView>(R.id.speaker).setImageResource(R.drawable.speaker_inactive)
                    (parentActivity as InCallHostActivity).deactivateCallSensors()
                }
                InCallViewModel.ButtonStatus.unPressed -> {
                    view.findViewById<ImageView>(R.id.speaker).setImageResource(R.drawable.speeker)
                    (parentActivity as InCallHostActivity).activateCallSensors()
                }
            }
        })
    }

    private fun setMute(view: View) {
        viewModel?.isMicMuted?.observe(this, Observer {
            // A null value leaves the mute icon as it is. Mute states never touch the call
            // sensors.
            when (it) {
                null -> {
                }
                InCallViewModel.ButtonStatus.pressed -> {
                    view.findViewById<ImageView>(R.id.mute).setImageResource(R.drawable.mute_on)
                }
                InCallViewModel.ButtonStatus.inActive -> {
                    view.findViewById<ImageView>(R.id.mute).setImageResource(R.drawable.call_mute_inactive)
                }
                InCallViewModel.ButtonStatus.unPressed -> {
                    view.findViewById<ImageView>(R.id.mute).setImageResource(R.drawable.mute)
                }
            }
        })
    }

    private fun setHeadSet(view: View) {
        viewModel?.isBluetoothActivated?.observe(this, Observer {
            // Only null and pressed switch the sensors off. inActive and unPressed show the same
            // headset icon and both switch the sensors on.
            when (it) {
                null -> {

                    (parentActivity as InCallHostActivity).deactivateCallSensors()
                }
                InCallViewModel.ButtonStatus.pressed -> {
                    view.findViewById<ImageView>(R.id.headset).setImageResource(R.drawable.headset_on)
                    (parentActivity as InCallHostActivity).deactivateCallSensors()

                }
                InCallViewModel.ButtonStatus.inActive -> {
                    view.findViewById<ImageView>(R.id.headset).setImageResource(R.drawable.headset)
                    (parentActivity as InCallHostActivity).activateCallSensors()
                }
                InCallViewModel.ButtonStatus.unPressed -> {
                    view.findViewById<ImageView>(R.id.headset).setImageResource(R.drawable.headset)
                    (parentActivity as InCallHostActivity).activateCallSensors()
                }
            }
        })
    }

    private fun setCallCost(view: View) {
        viewModel?.callCost?.observe(this, Observer {
            view.findViewById<TextView>(R.id.call_cost).text = it
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The base handling runs first. The next call goes to the two-argument extension in the
        // dispatcher, which handles request code 7.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }


    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }
}
