// Stand-in for the RenveDex (card gateway) SDK's drop-in payment form, which the vendored part of the
// SDK lacks: fields for the card number, expiry date (MM/YY) and CVV, each reported to the listener as
// it is typed, and a pay button, with ids of the app's resources.
package com.renvedex.mobile.ui.dropin

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.mitevan.R
import com.renvedex.mobile.ui.model.PaymentInputType

class DropInPaymentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    interface DropInPaymentViewListener {
        fun onInputValid(paymentInputType: PaymentInputType, input: String)

        fun onPayButtonClicked()
    }

    private var listener: DropInPaymentViewListener? = null

    init {
        orientation = VERTICAL
        addInput(PaymentInputType.PAN, "Card number", R.id.card_number_input)
        addInput(PaymentInputType.ExpiryDate, "MM/YY", R.id.expiry_date_input)
        addInput(PaymentInputType.CVV, "CVV", R.id.cvv_input)
        addView(Button(context).apply {
            id = R.id.pay_button
            text = "Pay"
            setOnClickListener { listener?.onPayButtonClicked() }
        })
    }

    fun setDropInPaymentViewListener(listener: DropInPaymentViewListener) {
        this.listener = listener
    }

    private fun addInput(type: PaymentInputType, hint: String, viewId: Int) {
        addView(EditText(context).apply {
            id = viewId
            this.hint = hint
            inputType = if (type == PaymentInputType.ExpiryDate) InputType.TYPE_CLASS_DATETIME else InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    listener?.onInputValid(type, s.toString())
                }
            })
        })
    }
}
