/*
 * Collects a phone number and an amount, validates them, asks for confirmation and hands the
 * transfer to SendCreditViewModel. Watchers on both fields keep the send button enabled only while
 * each field holds something. A send click runs the checks in processTransfer, which sets the
 * processTransfer flag just before the confirm dialog opens. The same positive-button handler is
 * wired to every alert, but it only calls sendCredit while that flag is true. LiveData from the
 * view model fills the fields and drives the result dialogs and the progress dialog.
 */
package com.mitevan.view.sendcredit

import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.mitevan.R
import com.mitevan.data.room.model.UserProfile
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.ConnectionDetector
import com.mitevan.view.AlertOkDialog
import com.mitevan.view.AlertPositiveNegativeDialog
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.contactscreen.ContactsScreen
import com.rengwuxian.materialedittext.MaterialEditText

/**
 * The optional bundle carries the preset phone and amount that initView reads back through args.
 */
class SendCreditScreen(bundle: Bundle?=null) : BaseController(bundle) {
    companion object {

        /**
         * Null arguments are stored as null, and initView then treats them as absent.
         */
        fun newInstance(phone: String? = null, amount: String? = null): SendCreditScreen {
            Bundle().apply {
                putString("phoneNumber", phone)
                putString("amount", amount)
                return SendCreditScreen(this)
            }
        }

    }

    /**
     * Filled by updateUi from the view model's data and used as the amount prefix in the
     * confirmation message.
     */
    private var currency: String? = null

    internal lateinit var sendCreditViewModel: SendCreditViewModel
    override val layout = R.layout.send_credit_screen


    override fun onCreate() {
        super.onCreate()
        // Created here so that the view model already exists when onAttach observes it and
        // initView calls setData.
        sendCreditViewModel = viewModelProvider().get(SendCreditViewModel::class.java)
    }

    /**
     * The watchers are installed before initView fills the fields, so any text set there already
     * updates the send button's state.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        initToolbar(view)
        initSendButton(view)
        initPhoneListener(view)
        view.initView()
        observe()

    }

    private fun initPhoneListener(view: View) {
        view.findViewById<MaterialEditText>(R.id.phone).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val value = view.findViewById<MaterialEditText>(R.id.value).text.toString().trim()
                // Only digits are counted, so a value field holding just the currency sign prefix
                // gives 0 and keeps the button disabled, while "$12" gives 2.
                val valueLength = value.replace("[^0-9]".toRegex(), "").trim().length

                val phone = view.findViewById<MaterialEditText>(R.id.phone).text.toString().trim()
                val phoneLength = phone.length

                setSendButton(view, phoneLength, valueLength)
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }

    private fun initSendButton(view: View) {
        // Puts a watcher on the value field that does the same work as the phone watcher, so
        // editing either field re-evaluates the send button.
        view.findViewById<MaterialEditText>(R.id.value).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val value = view.findViewById<MaterialEditText>(R.id.value).text.toString().trim()
                val valueLength = value.replace("[^0-9]".toRegex(), "").trim().length

                val phone = view.findViewById<MaterialEditText>(R.id.phone).text.toString().trim()
                val phoneLength = phone.length

                setSendButton(view, phoneLength, valueLength)
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }

    /**
     * The button is enabled only when both counts are positive, so the default of 0 disables it.
     */
    internal fun setSendButton(view: View, phoneNumber: Int = 0, value: Int = 0) {
        if (phoneNumber > 0 && value > 0) {
            view.findViewById<Button>(R.id.send).isEnabled = true
            view.findViewById<Button>(R.id.send).isClickable = true
        } else {
            view.findViewById<Button>(R.id.send).isEnabled = false
            view.findViewById<Button>(R.id.send).isClickable = false
        }
    }


    private fun initToolbar(view: View) {
        view.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.send_credit)
        view.findViewById<MaterialEditText>(R.id.phone).setFloatingLabel(0)
        view.findViewById<MaterialEditText>(R.id.value).setFloatingLabel(0)
        view.findViewById<ImageView>(R.id.open_menu).setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.close_icon))
        view.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * onAttach can run more than once for the same controller, so this guard stops a second pair
     * of observers being registered against the same lifecycle owner.
     */
    private var observersAdded = false

    private fun observe() {
        if (observersAdded) return
        observersAdded = true
        // The view can be detached when a value arrives, and the safe call then skips the update.
        sendCreditViewModel.stateHolder.observe(this, Observer { stateHolder ->
            view?.updateUiState(stateHolder)
        })
        sendCreditViewModel.getDataHolder().observe(this, Observer { dataHolder ->
            view?.updateUi(dataHolder)
        })
    }


    private fun View.updateUi(dataHolder: SendCreditViewModel.DataHolder?) {
        // A missing data holder or currency leaves an empty prefix.
        currency = (dataHolder?.currency
                ?: "")
        dataHolder?.phoneNumber?.let {
            findViewById<MaterialEditText>(R.id.phone).setText(it)
            // Moves the cursor to the end of the inserted number.
            findViewById<MaterialEditText>(R.id.phone).setSelection(it.length)
        }
        // The value field always starts with the account's currency sign, so sign "$" with value 5
        // shows "$5", and a null value leaves only the sign.
        if (dataHolder?.value != null) {
            findViewById<MaterialEditText>(R.id.value).setText("${UserProfile.loggedInAccount.currencySign}${dataHolder.value}")
        } else {
            findViewById<MaterialEditText>(R.id.value).setText(UserProfile.loggedInAccount.currencySign)
        }


    }

    /**
     * Set to true only after validation passes and before confirmation. Every other path clears
     * it, so the OK buttons on error dialogs, which share onPositiveButtonClicked, never send
     * anything.
     */
    private var processTransfer: Boolean = false

    private fun View.updateUiState(stateHolder: SendCreditViewModel.StateHolder) {
        // The error codes map to outcomes as follows: 0 is success, 1 is an invalid number, 2 is a
        // failure carrying the server's message and -2 is no connection. Any other code shows no
        // dialog, but the loading state below is still applied.
        when (stateHolder.errorCode) {
            0 -> {
                // The flag and fields are cleared first, so this dialog's positive listener finds
                // processTransfer false and does not send again.
                resetViews(this)
                AlertOkDialog.Builder().context(activity)
                        .positiveListener { onPositiveButtonClicked(this) }
                        .titleText(getString(R.string.transaction_successful))
                        .messageText(getString(R.string.transaction_successful_hint))
                        .alertType(2)
                        .build()
                        .show()
                onBackPressed()

            }
            1 -> {
                processTransfer = false
                AlertOkDialog.Builder().context(activity)
                        .positiveListener { onPositiveButtonClicked(this) }
                        .titleText(getString(R.string.webservice_invalid_number))
                        .messageText(getString(R.string.not_blabla_contact))
                        .alertType(1)
                        .build()
                        .show()
            }
            2 -> {
                AlertOkDialog.Builder().context(activity)
                        .positiveListener { onPositiveButtonClicked(this) }
                        .titleText(getString(R.string.transaction_failed))
                        .messageText(stateHolder.errorMessage)
                        .alertType(1)
                        .build()
                        .show()
            }
            -2 -> {
                AlertOkDialog.Builder().context(activity)
                        .messageText(getString(R.string.no_internet_connection))
                        .alertType(4)
                        .build()
                        .show()
            }
        }
        // A null loading value counts as loading; only an explicit false dismisses the progress
        // dialog.
        if (stateHolder.loading != false) {
            // Any previous dialog is dismissed before its reference is replaced.
            dialog?.apply {
                if (isShowing)
                    dismiss()
            }
            // The dialog is shown as indeterminate and cannot be cancelled, so it only goes away
            // when a later state reports loading false.
            dialog = ProgressDialog.show(activity, "", getString(R.string.loading_please_wait), true,
                    false)
        } else {
            dialog?.apply {
                if (isShowing)
                    dismiss()
            }
        }
    }

    private var dialog: ProgressDialog? = null

    /**
     * Init views after retrieving layout reference
     */
    fun View.initView() {
        val phoneNumber = args.getString("phoneNumber")
        val amount = args.getString("amount")

        // The preset is pushed to the view model only when both the amount and the phone are
        // present, with a "+" added to the phone. For example, "123" and "5" become
        // setData("+123", "5"). Both keys are then removed, so a later attach does not apply them
        // again.
        if (!amount.isNullOrBlank()) {
            if (!phoneNumber.isNullOrBlank()) {
                sendCreditViewModel.setData("+$phoneNumber", amount)
                args.remove("phoneNumber")
                args.remove("amount")
            }
        }


        // The phone number alone is still placed in the field, without the "+", even when no
        // amount was given.
        if ((!phoneNumber.isNullOrEmpty()))
            findViewById<MaterialEditText>(R.id.phone).setText(phoneNumber)
        findViewById<ImageView>(R.id.contact_icon).setOnClickListener {
            val screen = ContactsScreen()
            // A picked contact fills the phone field and is also passed to the view model.
            screen.setOnContactSelected { contact ->
                findViewById<MaterialEditText>(R.id.phone).setText(contact.phoneNumber.toString())
                sendCreditViewModel.setData(contact.phoneNumber.toString())
            }
            screen.isSelectContact(true)
            startScreen(screen, AnimationType.Vertical)
        }
        // The send button's click listener starts the validation chain in processTransfer.
        findViewById<Button>(R.id.send).setOnClickListener { processTransfer(this) }
        setBalance(this)
    }

    private fun processTransfer(v: View) {
        // The flag is cleared first, so if any check below fails and shows an error dialog, its OK
        // button cannot send a transfer.
        processTransfer = false
        val value = v.findViewById<MaterialEditText>(R.id.value).text.toString().trim()
        // Every non-digit is removed, including the currency sign and any separators, so "$1.50"
        // becomes "150".
        val cleanValue = value.replace("[^0-9]".toRegex(), "")
        if (cleanValue.isBlank()) {
            AlertOkDialog.Builder().context(activity)
                    .positiveListener { onPositiveButtonClicked(v) }
                    .titleText(getString(R.string.info_missing))
                    .messageText(getString(R.string.zero_amount))
                    .alertType(1)
                    .build()
                    .show()
        } else {
            // More than four digits is rejected, so "12345" fails while "9999" passes.
            if (cleanValue.trim().length > 4) {
                AlertOkDialog.Builder().context(activity)
                        .positiveListener { onPositiveButtonClicked(v) }
                        .titleText(getString(R.string.error))
                        .messageText(getString(R.string.exceed_max_transfer))
                        .alertType(1)
                        .build()
                        .show()
                return
            }

            // The parse cannot throw here because cleanValue is non-blank and contains only
            // digits. An input of "000" parses to 0.0 and gets the zero-amount message.
            if (cleanValue.toDouble() <= 0.0) {
                AlertOkDialog.Builder().context(activity)
                        .positiveListener { onPositiveButtonClicked(v) }
                        .titleText(getString(R.string.error))
                        .messageText(getString(R.string.zero_amount))
                        .alertType(1)
                        .build()
                        .show()

            } else {
                if (ConnectionDetector.checkNetworkAvailability()) {
                    // All "+" characters are removed before the blank check and the message.
                    // Sending later reads the field again with its "+".
                    val phone = v.findViewById<MaterialEditText>(R.id.phone).text.toString().replace("+", "")

                    if (phone.isBlank()) {
                        AlertOkDialog.Builder().context(activity)
                                .positiveListener { onPositiveButtonClicked(v) }
                                .titleText(getString(R.string.info_missing))
                                .messageText(getString(R.string.webservice_invalid_number))
                                .alertType(1)
                                .build()
                                .show()
                    } else {
                        processTransfer = true
                        // In Arabic the "+" is appended after the number, and otherwise it is
                        // placed before it. The amount is shown with leading zeros stripped, so
                        // with a "$" prefix, "0050" appears as "$50".
                        if (AndroidUtilities.isArabic()) {
                            AlertPositiveNegativeDialog.Builder().context(activity)
                                    .positiveListener { onPositiveButtonClicked(v) }
                                    .negativeListener { processTransfer = false }
                                    .positive(getString(R.string.send))
                                    .negative(getString(R.string.discard))
                                    .titleText(getString(R.string.confirm_transaction))
                                    .messageText(getString(R.string.topup_product_new, "$currency${cleanValue.replaceLeadingZeros()}", phone + "+"))
                                    .alertType(0)
                                    .build()
                                    .show()
                        } else {
                            AlertPositiveNegativeDialog.Builder().context(activity)
                                    .positiveListener { onPositiveButtonClicked(v) }
                                    .negativeListener { processTransfer = false }
                                    .positive(getString(R.string.send))
                                    .negative(getString(R.string.discard))
                                    .titleText(getString(R.string.confirm_transaction))
                                    .messageText(getString(R.string.topup_product_new, "$currency${cleanValue.replaceLeadingZeros()}", "+" + phone))
                                    .alertType(0)
                                    .build()
                                    .show()

                        }
                    }
                } else {
                    AlertOkDialog.Builder().context(activity)
                            .positiveListener { onPositiveButtonClicked(v) }
                            .titleText(getString(R.string.no_internet_connection))
                            .alertType(4)
                            .build()
                            .show()
                }
            }
        }
    }

    /**
     * The fields are read again at confirmation time rather than reusing the values that were
     * checked. The phone goes to the view model as raw field text and the amount as digits only.
     */
    private fun onPositiveButtonClicked(v: View) {
        if (processTransfer) {
            val value = v.findViewById<MaterialEditText>(R.id.value).text.toString().trim()
            val cleanvalue = value.replace("[^0-9]".toRegex(), "")
            sendCreditViewModel.sendCredit(v.findViewById<MaterialEditText>(R.id.phone).text.toString(), cleanvalue)
            // The flag is cleared after the call, so a second positive click does nothing until
            // validation passes again.
            processTransfer = false
        }
    }

    private fun resetViews(v: View) {
        processTransfer = false
        v.findViewById<MaterialEditText>(R.id.phone).setText("")
        v.findViewById<MaterialEditText>(R.id.value).setText("")
    }


    /**
     * Show total available credit
     */
    private fun setBalance(v: View) {
        // The toolbar's credit label is made visible and filled with the formatted balance.
        v.findViewById<TextView>(R.id.toolbar_credit).visibility = View.VISIBLE
        v.findViewById<TextView>(R.id.toolbar_credit).text =
                getString(R.string.credit_title, AndroidUtilities.getFormattedBalance())
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Hides the soft keyboard when the view is torn down.
        AndroidUtilities.hideKeyboard(activity)
    }

    /**
     * Remove zeros in amount like 0003 to 3
     */
    private fun String.replaceLeadingZeros(): String {
        // Only zeros at the start are removed, and an all-zero input such as "000" is turned back
        // into "0" rather than left empty.
        return this.replace("^[0]+".toRegex(), "").let {
            when {
                it.isEmpty() -> {
                    "0"
                }
                else -> {
                    it
                }
            }
        }
    }

}
