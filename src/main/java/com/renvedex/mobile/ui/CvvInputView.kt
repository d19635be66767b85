/*
 * Wraps the shared input field for card security codes, passing every text change and focus loss
 * to a CvvInputViewModel and turning its callbacks into error display and notifications to
 * inputValidationListener. The view model owns the card type and the expected code length. The
 * view only mirrors that length into the field's maximum length and hint when the view model
 * reports a change. Callers pass the card type through setCardType so the expected length matches
 * the card.
 */
package com.renvedex.mobile.ui

import com.mitevan.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.renvedex.mobile.ui.card.CardValidator
import com.renvedex.mobile.ui.card.model.CardType
import com.renvedex.mobile.ui.common.BaseInputView
import com.renvedex.mobile.ui.model.PaymentInputType

@SuppressLint("ViewConstructor")
class CvvInputView(
    context: Context,
    attrs: AttributeSet?
) : BaseInputView(context, attrs), CvvInputViewModel.CvvInputCallbacks {

    private val viewModel: CvvInputViewModel = CvvInputViewModel(CardValidator(), this)
    private var beforeText = ""

    init {
        initView()
    }

    private fun initView() {
        // Three digits until setCardType leads the view model to report a different length through
        // onCvvLengthChanged.
        setInputMaxLength(3)

        // Numeric keyboard with password masking, so the code is hidden and no suggestions are
        // offered.
        findViewById<TextInputEditText>(R.id.input).inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_NUMBER_VARIATION_PASSWORD


        findViewById<TextInputEditText>(R.id.input).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                beforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke goes through the length check, so an incomplete code clears any
                // error instead of flagging it.
                viewModel.checkForMaxLengthAndValidate(findViewById<TextInputEditText>(R.id.input).text.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<TextInputEditText>(R.id.input).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // On leaving the field the code is validated whatever its length, so a short
                    // entry now shows an error.
                    viewModel.validateCvv(findViewById<TextInputEditText>(R.id.input).text.toString())
                }
            }
    }

    override fun getLabelText(): String = resources.getString(R.string.pvc_cvv_label)

    override fun getHintText(): String = resources.getString(R.string.pvc_cvv_hint)

    override fun getStartIcon(): Drawable? =
        ContextCompat.getDrawable(context, R.drawable.ic_padlock)

    fun setCardType(cardType: CardType) {
        viewModel.handleCardType(cardType)
    }

    override fun onCvvValid(input: String) {
        resetError()
        inputValidationListener?.onInputValid(
            PaymentInputType.CVV,
            input
        )
    }

    override fun onCvvInvalid(showError: Boolean) {
        if (showError) {
            // With showError false the input is still reported invalid to the listener; the flag
            // only decides whether the message appears.
            setError(R.string.pvc_input_error_text)
        } else
            resetError()
        inputValidationListener?.onInputInvalid(PaymentInputType.CVV)
    }

    override fun onCvvLengthChanged(maxLength: Int) {
        // Acts only on a real change, so repeated reports of the same length leave the field and
        // its current error state alone.
        if (maxLength != getInputMaxLength()) {
            setInputMaxLength(maxLength)
            findViewById<TextInputEditText>(R.id.input).hint = when (maxLength) {
                4 -> resources.getString(R.string.pvc_cvv_4_digits_hint)
                else -> resources.getString(R.string.pvc_cvv_hint)
            }
            // Text already typed is rechecked under the new length, and an empty field is reported
            // invalid without an error message.
            if (findViewById<TextInputEditText>(R.id.input).text.toString().isNotEmpty()) {
                viewModel.validateCvv(findViewById<TextInputEditText>(R.id.input).text.toString())
            } else onCvvInvalid(false)
        }
    }
}
