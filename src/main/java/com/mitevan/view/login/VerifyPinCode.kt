/*
 * Screen where the user enters a six-digit SMS code to finish phone login. The code can be typed
 * or read from an SMS through the SMS User Consent flow: startSmsUserConsent, the receiver
 * registered in onStart, onActivityResult and onReadSMS. A hidden pinCode field holds the whole
 * code, and its watcher copies one digit into each of six display boxes. verify sends the code
 * either to the backend through UserController or to Firebase phone auth, depending on whether a
 * Firebase verification id was passed in. Backend outcomes are handled in didReceivedNotification
 * on the main thread, and a 60 s countdown gates the resend link.
 */
package com.mitevan.view.login

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mitevan.R
import com.mitevan.controller.UserController
import com.mitevan.data.api.model.LoginVerifyResponse
import com.mitevan.utilities.Log
import com.mitevan.utilities.NotificationCenter
import com.mitevan.utilities.sms.SmsBroadcastReceiver
import com.mitevan.view.AlertOkDialog
import com.mitevan.view.BaseFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken

import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Registers as a NotificationCenter delegate in onCreateView and unregisters in onDestroyView, so
 * notifications reach it only while its view exists.
 */
class VerifyPinCode : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Digits of the number without a leading plus. The plus is added when it is shown and when it
     * is passed to Firebase.
     */
    private var mobileNumber: String? = null
    private var counter: TextView? = null
    private var timeProgress: ProgressBar? = null
    private var countDownTimer: CountDownTimer? = null
    private var mobileNumberTextView: TextView? = null
    private var nextButton: Button? = null
    private var nextButtonFlat: Button? = null
    private var handler: Handler? = null
    private var pin1: EditText? = null
    private var pin2: EditText? = null
    private var pin3: EditText? = null
    private var pin4: EditText? = null
    private var pin5: EditText? = null
    private var pin6: EditText? = null
    /**
     * Holds the full code. pin1 to pin6 only mirror its characters through setFields.
     */
    private var pinCode: EditText? = null
    /**
     * Resend token from the first Firebase send. onCodeSent replaces it, so each resend uses the
     * newest token.
     */
    private var token: PhoneAuthProvider.ForceResendingToken?=null
    /**
     * Firebase verification id. When it is null or blank, verify takes the backend path instead of
     * Firebase.
     */
    private var fireBaseVerification: String? = null
    private var countryCode: String? = null
    private var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All four values are read only when arguments exist, so a fragment built without
        // newInstance keeps them null and never starts SMS consent listening.
        if (arguments != null) {
            mobileNumber = arguments?.getString("mobileNumber")
            countryCode = arguments?.getString("countryIso")
            fireBaseVerification = arguments?.getString("fireBaseVerification")
            // newInstance stores this key only for a non-null token, so this stays null when no
            // token was given.
            token = arguments?.getParcelable("resendToken")
            startSmsUserConsent()
        }
        // Main-looper handler that didReceivedNotification uses to run its dialog and fragment
        // work on the UI thread, whatever thread posts the notification.
        handler = Handler(Looper.getMainLooper())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the removals in onDestroyView. Registering here rather than in onCreate ties
        // observation to the view's lifetime.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loginVerified)
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.verifyGoogleLogin)
        if (activity != null) {
            (activity as LoginHostActivity).hideBack(false)
            (activity as LoginHostActivity).setCurrentScreenProgress(50)
        }
        // Inflated with no parent and attachToRoot false, so the fragment manager attaches the
        // view itself.
        return inflater.inflate(R.layout.verify_pin_code, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        counter = view.findViewById(R.id.counter)
        timeProgress = view.findViewById(R.id.time_progress)
        mobileNumberTextView = view.findViewById(R.id.mobile_number)
        nextButton = view.findViewById(R.id.next)
        // Both next buttons start disabled. The pinCode watcher enables them only once six
        // characters are present.
        nextButton?.isEnabled = false
        nextButtonFlat = view.findViewById(R.id.next_flat)
        nextButtonFlat?.isEnabled = false
        nextButton?.setOnClickListener { verify() }
        nextButtonFlat?.setOnClickListener { verify() }
        mobileNumberTextView?.text = "+$mobileNumber"
        pin1 = view.findViewById(R.id.txt1)
        pin2 = view.findViewById(R.id.txt2)
        pin3 = view.findViewById(R.id.txt3)
        pin4 = view.findViewById(R.id.txt4)
        pin5 = view.findViewById(R.id.txt5)
        pin6 = view.findViewById(R.id.txt6)
        pinCode = view.findViewById(R.id.pin_code)
        // Must run after the two next buttons are found, because the layout listener toggles their
        // visibility.
        initializeKeyBoardListener(view)

        // Resend stays disabled until the countdown's onFinish enables it.
        view.findViewById<TextView>(R.id.resend).isEnabled = false
        checkLoginMethod(view)

        pin1?.isFocusableInTouchMode = true

        // Splits pinCode into the six boxes on every change. For example, text "482" gives boxes
        // "4","8","2","","","". A length above 6 matches no case and leaves the boxes unchanged.
        pinCode?.addTextChangedListener(object : TextWatcher {
           override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                when (pinCode?.text.toString().length) {
                    0 -> setFields("", "", "", "", "", "")
                    1 -> setFields(
                        pinCode?.text.toString(),
                        "",
                        "",
                        "",
                        "",
                        ""
                    )
                    2 -> setFields(
                        pinCode?.text.toString().substring(0, 1),
                        pinCode?.text.toString().substring(1, 2),
                        "",
                        "",
                        "",
                        ""
                    )
                    3 -> setFields(
                        pinCode?.text.toString().substring(0, 1),
                        pinCode?.text.toString().substring(1, 2),
                        pinCode?.text.toString().substring(2, 3),
                        "",
                        "",
                        ""
                    )
                    4 -> setFields(
                        pinCode?.text.toString().substring(0, 1),
                        pinCode?.text.toString().substring(1, 2),
                        pinCode?.text.toString().substring(2, 3),
                        pinCode?.text.toString().substring(3, 4),
                        "",
                        ""
                    )
                    5 -> setFields(
                        pinCode?.text.toString().substring(0, 1),
                        pinCode?.text.toString().substring(1, 2),
                        pinCode?.text.toString().substring(2, 3),
                        pinCode?.text.toString().substring(3, 4),
                        pinCode?.text.toString().substring(4, 5),
                        ""
                    )
                    6 -> setFields(
                        pinCode?.text.toString().substring(0, 1),
                        pinCode?.text.toString().substring(1, 2),
                        pinCode?.text.toString().substring(2, 3),
                        pinCode?.text.toString().substring(3, 4),
                        pinCode?.text.toString().substring(4, 5),
                        pinCode?.text.toString().substring(5, 6)
                    )
                }
            }

            override fun afterTextChanged(editable: Editable) {
                // Only an exact length of 6 enables the buttons. Any other length, including over
                // 6, disables them.
                if (pinCode?.text.toString().length == 6) {
                    enableNextButton(view,true)
                }
                else {
                    enableNextButton(view,false)
                }
            }
        })
        pin1?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Colors the underline of a box only when it holds a non-whitespace character. The
                // other five watchers do the same for their boxes.
                if (pin1?.text.toString().trim { it <= ' ' }.length > 0) pin1?.setBackgroundResource(
                    R.drawable.under_line_colored
                ) else pin1?.setBackgroundResource(R.drawable.under_line)
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        pin2?.addTextChangedListener(object : TextWatcher {
            var before2: String? = null
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                before2 = charSequence.toString()
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (pin2?.text.toString().trim { it <= ' ' }.length > 0) pin2?.setBackgroundResource(
                    R.drawable.under_line_colored
                ) else pin2?.setBackgroundResource(R.drawable.under_line)
            }

            override fun afterTextChanged(editable: Editable) {}

        })
        pin3?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (pin3?.text.toString().trim { it <= ' ' }.length > 0) pin3?.setBackgroundResource(
                    R.drawable.under_line_colored
                ) else pin3?.setBackgroundResource(R.drawable.under_line)
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        pin4?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (pin4?.text.toString().trim { it <= ' ' }.length > 0) pin4?.setBackgroundResource(
                    R.drawable.under_line_colored
                ) else pin4?.setBackgroundResource(R.drawable.under_line)
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        pin5?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (pin5?.text.toString().trim { it <= ' ' }.length > 0) pin5?.setBackgroundResource(
                    R.drawable.under_line_colored
                ) else pin5?.setBackgroundResource(R.drawable.under_line)
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        pin6?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (pin6?.text.toString().trim { it <= ' ' }.length > 0) pin6?.setBackgroundResource(
                    R.drawable.under_line_colored
                ) else pin6?.setBackgroundResource(R.drawable.under_line)
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // Boxes 2 to 6 cannot be edited directly. They are filled only by setFields.
        pin2?.isEnabled = false
        pin3?.isEnabled = false
        pin4?.isEnabled = false
        pin5?.isEnabled = false
        pin6?.isEnabled = false
        pin1?.requestFocus()

        // Counts 60 s in 1 s ticks and drives both the text counter and the progress bar.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                progressTimer(millisUntilFinished)

                // Whole seconds left, truncated. For example, 42500 ms becomes 42 and the counter
                // shows "00:42".
                val seconds = millisUntilFinished / 1000
                if (seconds >= 60) {
                    counter?.text = "01:" + (seconds - 60)
                } else {
                    counter?.text = "00:$seconds"
                }
            }

            override fun onFinish() {
                counter?.text = "00:00"
                // Sets the bar to 6000, the end value that progressTimer approaches as time runs
                // out.
                timeProgress?.progress = 6000
                view.findViewById<TextView>(R.id.resend).setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.colorPrimary
                    )
                )
                view.findViewById<TextView>(R.id.resend).isEnabled = true
            }
        }.start()
        view.findViewById<TextView>(R.id.resend).setOnClickListener {
            // Disabled and greyed again at once, so repeated taps cannot fire several resends
            // before the timer restarts.
            getView()!!.findViewById<TextView>(R.id.resend).isEnabled = false
            getView()!!.findViewById<TextView>(R.id.resend)
                .setTextColor(Color.parseColor("#A5A5A5"))
            resendFireBasePinCode()

            // Calling start on the same timer restarts the full 60 s count, and onFinish
            // re-enables resend.
            countDownTimer?.start()
        }
    }

    /**
     * Initialized at construction, before any view exists. Only onCodeSent does anything: it
     * records the new id and token for the next verify or resend.
     */
    private val verifyCallBack = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {}
        override fun onVerificationFailed(e: FirebaseException) {
            Log.exception(e)
        }
        override fun onCodeSent(verificationId: String, token: ForceResendingToken) {
            fireBaseVerification = verificationId
            // Qualified with the fragment, because inside this override the name token refers to
            // the callback parameter, not the field.
            this@VerifyPinCode.token = token
        }
    }

    /**
     * Passing the stored resend token asks Firebase to send a new SMS for the same number, with a
     * 60 s timeout. onCodeSent stores the new verification id and token, so verifyFireBaseAuth
     * uses the id of the latest SMS.
     */
    private fun resendFireBasePinCode() {

        // The activity is cast to LoginHostActivity, so this needs the fragment to be attached to
        // that host.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            "+$mobileNumber",
            60,
            TimeUnit.SECONDS,
            activity as LoginHostActivity,
            verifyCallBack,
            token /*forceResendingToken*/
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes both observers registered in onCreateView, so a detached view gets no more
        // dialog or navigation calls.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loginVerified)
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.verifyGoogleLogin)
    }

    /**
     * Shows progress first. Every later path is meant to hide it: didReceivedNotification for the
     * backend, and completeSignIn or wrongPin for Firebase.
     */
    fun verify() {
        (hostActivityInterface as LoginHostActivity).showProgress(true)
        // A blank Firebase id means the code was issued by the backend, so it is checked there
        // with the number and country code.
        if(fireBaseVerification.isNullOrBlank())
            UserController.getInstance().loginVerify(
                mobileNumber,
                countryCode,
                pinCode?.text.toString().trim { it <= ' ' })
        else
            verifyFireBaseAuth()
    }

    private fun verifyFireBaseAuth() {
        // The elvis fallback only satisfies the non-null parameter. verify calls this only when
        // the id is not blank.
        val credential: PhoneAuthCredential = PhoneAuthProvider.getCredential(fireBaseVerification?:"", pinCode?.text.toString().trim { it <= ' ' })
        completeSignIn(credential)
    }

    private fun completeSignIn(credential: PhoneAuthCredential) {

        // On success, fetches a freshly forced ID token and hands it with the number and country
        // to UserController.fireBaseLogin. A failed sign-in is treated as a wrong code.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val user = FirebaseAuth.getInstance().currentUser
                // No current user means no token can be fetched, so progress is hidden here
                // because nothing further would hide it.
                if (user == null) (activity as? LoginHostActivity)?.showProgress(false)
                // Passing true forces a token refresh instead of using a cached one.
                user?.getIdToken(true)?.addOnCompleteListener { it1 ->
                    if (it1.isSuccessful) {
                        val token = it1.result?.token
                        UserController.getInstance().fireBaseLogin(token,mobileNumber,countryCode)
                    } else {
                        (activity as? LoginHostActivity)?.showProgress(false)
                    }
                }
            } else {
                wrongPin()
            }
        }
    }

    /**
     * Runs on every global layout pass of the root view, so the visible next button follows the
     * keyboard as it opens and closes.
     */
    private fun initializeKeyBoardListener(view: View) {

        // The keyboard counts as shown when it covers more than a quarter of the screen
        view.rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            view.rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = view.rootView.height
            // The height hidden by the keyboard. For example, a 2000 px screen with 1400 px
            // visible gives 600, which is above 500, so the flat button shows.
            val keypadHeight = screenHeight - (r.bottom - r.top)
            if (keypadHeight > screenHeight / 4) {
                showFlatButton()
            } else {
                showNormalButton()
            }
        }
    }

    /**
     * The flat button and the normal button are never visible together. enableNextButton keeps
     * their enabled states the same, so either one can call verify.
     */
    private fun showFlatButton() {
        nextButtonFlat?.visibility = View.VISIBLE
        nextButton?.visibility = View.GONE
    }

    private fun showNormalButton() {
        nextButtonFlat?.visibility = View.GONE
        nextButton?.visibility = View.VISIBLE
    }

    /**
     * Reached only from a failed Firebase sign-in. It hides the progress that verify showed and
     * explains the wrong code.
     */
    private fun wrongPin() {

        (activity as LoginHostActivity).showProgress(false)

        val alertOkDialogBuilder: AlertOkDialog.Builder =
            AlertOkDialog.Builder()
        alertOkDialogBuilder.context(activity)
        alertOkDialogBuilder.titleText(getString(R.string.incorrect_pin_code))
        alertOkDialogBuilder.messageText(getString(R.string.make_sure_that_pin_code))
        alertOkDialogBuilder.alertType(1)
        alertOkDialogBuilder.build().show()
    }

    companion object {
        /**
         * Request code that ties the consent activity launched by the receiver to its result in
         * onActivityResult.
         */
        private const val REQUEST_USER_CONSENT = 100

        /**
         * Builds the argument bundle that onCreate reads back under the same keys. The country
         * code is stored under "countryIso".
         */
        fun newInstance(number: String, countryCode: String, verificationId: String, resendingToken: ForceResendingToken?): VerifyPinCode {
            val verifyPinCode = VerifyPinCode()
            val bundle = Bundle()
            bundle.putString("mobileNumber", number)
            bundle.putString("countryIso", countryCode)
            bundle.putString("fireBaseVerification", verificationId)
            // A null token is left out of the bundle, and getParcelable then returns null for it.
            if(resendingToken != null)bundle.putParcelable("resendToken",resendingToken)
            verifyPinCode.arguments = bundle
            return verifyPinCode
        }
    }

    override val tagText: String?
        get() = "VerifyPinCode"

    override fun onStop() {
        super.onStop()
        // Paired with the registration in onStart. A new receiver object is created on each start,
        // and the one from the matching start is removed here.
        activity?.unregisterReceiver(smsBroadcastReceiver)
    }

    override fun onBackPressed(): Boolean {
        return false
    }



    /**
     * Both notification ids share one outcome mapping on the response id. "-2" shows the
     * no-internet dialog, "0" cancels the countdown and moves on to NameFragment, and any other id
     * shows the server's message.
     */
    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        handler?.post {
            // Progress is hidden before branching, so every outcome ends the spinner that verify
            // started.
            if (activity != null) (activity as LoginHostActivity).showProgress(
                false
            )
            if (id == NotificationCenter.loginVerified) {
                // Any exception in the loginVerified branch, such as args being empty or not a
                // LoginVerifyResponse, is logged and not rethrown.
                try {
                    if ((args[0] as LoginVerifyResponse).id == "-2") {
                        val alertOkDialogBuilder: AlertOkDialog.Builder =
                            AlertOkDialog.Builder()
                        alertOkDialogBuilder.context(activity as LoginHostActivity)
                        alertOkDialogBuilder.titleText(getString(R.string.dialog_no_internet))
                        alertOkDialogBuilder.messageText(getString(R.string.you_need_to_connect))
                        alertOkDialogBuilder.alertType(4)
                        alertOkDialogBuilder.build().show()
                    } else if ((args[0] as LoginVerifyResponse).id == "0") {
                        // Cancelled before navigating, so the timer stops touching this screen's
                        // views once the flow has moved on.
                        countDownTimer?.cancel()
                        (activity as LoginHostActivity).addFragment(
                          NameFragment.newInstance() as BaseFragment?, true, false)
                        UserController.getInstance().login(true)
                    } else {
                        val alertOkDialogBuilder: AlertOkDialog.Builder =
                            AlertOkDialog.Builder()
                        alertOkDialogBuilder.context(activity as LoginHostActivity)
                        alertOkDialogBuilder.titleText(getString(R.string.error))
                        alertOkDialogBuilder.messageText((args[0] as LoginVerifyResponse).message)
                        alertOkDialogBuilder.alertType(1)
                        alertOkDialogBuilder.build().show()
                    }
                } catch (e: Exception) {
                    Log.exception(e)
                }
            }
            // Same mapping as loginVerified but without the try/catch, so a failed cast here is
            // not caught in this method.
            if (id == NotificationCenter.verifyGoogleLogin) {
                if ((args[0] as LoginVerifyResponse).id == "-2") {
                    val alertOkDialogBuilder: AlertOkDialog.Builder =
                        AlertOkDialog.Builder()
                    alertOkDialogBuilder.context(activity as LoginHostActivity)
                    alertOkDialogBuilder.titleText(getString(R.string.dialog_no_internet))
                    alertOkDialogBuilder.messageText(getString(R.string.you_need_to_connect))
                    alertOkDialogBuilder.alertType(4)
                    alertOkDialogBuilder.build().show()
                } else if ((args[0] as LoginVerifyResponse).id == "0") {
                    countDownTimer?.cancel()
                    (activity as LoginHostActivity).addFragment(
                        NameFragment.newInstance() as BaseFragment?, true, false)
                    UserController.getInstance().login(true)
                } else {
                    val alertOkDialogBuilder: AlertOkDialog.Builder =
                        AlertOkDialog.Builder()
                    alertOkDialogBuilder.context(activity as LoginHostActivity)
                    alertOkDialogBuilder.titleText(getString(R.string.error))
                    alertOkDialogBuilder.messageText((args[0] as LoginVerifyResponse).message)
                    alertOkDialogBuilder.alertType(1)
                    alertOkDialogBuilder.build().show()
                }
            }
        }
    }

    /**
     * Turns time left into progress that rises from 0 to 6000. For example, 60000 ms left gives
     * 6000 - 6000 = 0, and 30000 ms gives 3000. A null argument gives 6000.
     */
    private fun progressTimer(millisUntilFinished: Long?) {
        val value = 6000 - (millisUntilFinished?.div(10) ?: 0L)
        timeProgress?.progress = value.toInt()
    }

    /**
     * Sets all six boxes in one call. Each setText fires that box's watcher, which updates its
     * underline.
     */
    private fun setFields(num1: String, num2: String, num3: String, num4: String, num5: String, num6: String) {
        pin1?.setText(num1)
        pin2?.setText(num2)
        pin3?.setText(num3)
        pin4?.setText(num4)
        pin5?.setText(num5)
        pin6?.setText(num6)
    }

    /**
     * Returns the first run of six consecutive digits, or an empty string when there is none. For
     * example, "code 482193 expires" gives "482193". A longer digit run yields only its first six
     * digits.
     */
    private fun getTextFromSms(message: String): String {
         var verificationCode = ""
         val pattern = Pattern.compile("(\\d{6})")
         val matcher = pattern.matcher(message)
         if (matcher.find()) {
             verificationCode = matcher.group(0) ?: ""
         }
         return verificationCode
     }

    /**
     * Starts one SMS User Consent listening session. The null sender means no sender filter is
     * applied. Success or failure is only logged, and the SMS itself arrives later through the
     * broadcast receiver.
     */
    private fun startSmsUserConsent() {
        activity?.let {
            val client = SmsRetriever.getClient(it)
            val task = client.startSmsUserConsent(null)
            task.addOnSuccessListener { Log.normal("LISTENING_SUCCESS")
            }
            task.addOnFailureListener { Log.normal("LISTENING_FAILURE") }
        }
    }

    override fun onStart() {
        super.onStart()
        registerToSmsBroadcastReceiver()
    }

    /**
     * Called from onStart. The receiver hands the consent intent it receives to
     * startActivityForResult, so the user must approve sharing before the message reaches
     * onActivityResult.
     */
    private fun registerToSmsBroadcastReceiver() {

        smsBroadcastReceiver = SmsBroadcastReceiver().apply {
            smsBroadcastReceiverListener = (object: SmsBroadcastReceiver.SmsBroadcastReceiverListener{
                override fun onSuccess(intent: Intent?) {
                    intent?. let {
                        startActivityForResult(intent,REQUEST_USER_CONSENT)
                    }
                }

                override fun onFailure() {

                }
            })
        }

        val intentFilter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
        // Passing SmsRetriever.SEND_PERMISSION means only broadcasters holding that permission can
        // deliver to this receiver.
        activity?.registerReceiver(smsBroadcastReceiver,intentFilter,SmsRetriever.SEND_PERMISSION,null)

    }

    /**
     * Keeps both next buttons in the same enabled state, since which one is visible depends only
     * on the keyboard.
     */
    private fun enableNextButton(view: View,enabled : Boolean){
        if(enabled) {
            nextButton?.setBackgroundResource(R.drawable.curved_bg_create_account)
            nextButton?.isEnabled = true
            nextButtonFlat?.setBackgroundColor(ContextCompat.getColor(view.context,R.color.colorPrimary))
            nextButtonFlat?.isEnabled = true
        }
        else {
            nextButton?.setBackgroundResource(R.drawable.curved_bg_create_account_disabled)
            nextButton?.isEnabled = false
            nextButtonFlat?.setBackgroundColor(ContextCompat.getColor(view.context,R.color.disabled_button_color))
            nextButtonFlat?.isEnabled = false
        }
    }

    /**
     * Setting pinCode fires its watcher, which fills the boxes and enables next. An SMS with no
     * six-digit run clears pinCode and does not verify.
     */
    private fun onReadSMS(sms: String?){
        val verificationCode = getTextFromSms(sms?:"")
        pinCode?.setText(verificationCode)
        if(verificationCode.isNotBlank()){
            // The code is known to be exactly six digits here, so these substrings cannot go out
            // of range.
            setFields(verificationCode.substring(0, 1),
                verificationCode.substring(1, 2),
                verificationCode.substring(2, 3),
                verificationCode.substring(3, 4),
                verificationCode.substring(4, 5),
                verificationCode.substring(5, 6))
            // Sends the code without waiting for a tap once a code has been read from the SMS.
            verify()
        }
    }

    /**
     * The resend link is made visible only for the google login type. Otherwise its visibility
     * stays as the layout sets it.
     */
    private fun checkLoginMethod(view: View) {
        val loginMethod = (hostActivityInterface as LoginHostActivity).loginType
        if (loginMethod == LoginHostActivity.LoginType.google) {
            view.findViewById<TextView>(R.id.resend).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only the consent request. A declined consent, or a result with no data, is
        // ignored and the user can still type the code.
        if (requestCode == REQUEST_USER_CONSENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                onReadSMS(message)
            }
        }
    }

}
