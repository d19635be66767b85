/*
 * Wraps the shared input field for a card expiry date, reformatting the text on every change into
 * month/year form through ExpiryDateInputViewModel and putting the cursor back where the user
 * expects. Each edit is formatted and written back with the watcher detached. The cursor is then
 * placed by counting the digits and separators that lay to its right before the edit. The view
 * model's callbacks drive error display and inputValidationListener; formatting itself triggers a
 * lenient validation, and losing focus triggers a strict one.
 */
package com.renvedex.mobile.ui

import com.mitevan.R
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
import com.renvedex.mobile.ui.common.BaseInputView
import com.renvedex.mobile.ui.model.PaymentInputType
import com.renvedex.mobile.ui.utils.toInt

class ExpiryDateInputView(
    context: Context,
    attrs: AttributeSet?
) : BaseInputView(context, attrs), ExpiryDateInputViewModel.ExpiryDateInputCallbacks {

    private val viewModel: ExpiryDateInputViewModel =
        ExpiryDateInputViewModel(CardValidator(), this)
    private var beforeText = ""

    init {
        initView()
    }

    private fun initView() {
        // Five characters fit two month digits, the separator and two year digits.
        setInputMaxLength(5)
        findViewById<TextInputEditText>(R.id.input).inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
       
        findViewById<TextInputEditText>(R.id.input).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // The text before the edit is kept so onTextChanged can measure what lay right
                    // of the cursor.
                    beforeText = s.toString()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val formatted = viewModel.formatExpiryDate(s.toString())

                    val selStart = start + before // before is count removed

                    // The formatter puts a deleted separator back, so equal lengths before and
                    // after mean the user removed the '/' itself; for example deleting it from
                    // "12/3" leaves "123", which formats back to "12/3".
                    val isSeparatorDeleted =
                        beforeText.isNotEmpty() && beforeText.length == formatted.length

                    // Counts digits and separators after the edited span in the old text, which is
                    // how many the cursor must keep to its right.
                    val charsCountToRight = getNumberOfChars(
                        beforeText.substring(
                            selStart,
                            beforeText.length
                        )
                    )
                    // Detached while writing the formatted text, since setText would otherwise
                    // re-enter this same watcher.
                    removeTextChangedListener(this)
                    setText(formatted)
                    setSelection(
                        getNewCursorPosition(
                            charsCountToRight,
                            formatted,
                            isSeparatorDeleted
                        )
                    )
                    addTextChangedListener(this)
                }

                override fun afterTextChanged(s: Editable?) {}
            })
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    viewModel.validateExpiryDate(findViewById<TextInputEditText>(R.id.input).text.toString())
                }
            }
        }
    }

    override fun getLabelText(): String = resources.getString(R.string.pvc_expiry_date_label)

    override fun getHintText(): String = resources.getString(R.string.pvc_expiry_date_hint)

    override fun getStartIcon(): Drawable? =
        ContextCompat.getDrawable(context, R.drawable.ic_calendar)

    override fun onExpiryDateValid(input: String) {
        resetError()
        inputValidationListener?.onInputValid(
            PaymentInputType.ExpiryDate,
            input
        )
    }

    override fun onExpiryDateInvalid(showError: Boolean) {
        if (showError) {
            setError(R.string.pvc_input_error_text)
        } else resetError()
        inputValidationListener?.onInputInvalid(PaymentInputType.ExpiryDate)
    }


    /**
     * Gets updated position of the cursor, keeping the same number of digits and separators
     * to its right as before the edit.
     *
     * @param charsCountToRightOfCursor digits and separators to the right of the cursor
     * @param numberString the new string
     * @param separatorDeleted True if a separator was deleted in this manipulation.
     * @return new position of the cursor
     */
    private fun getNewCursorPosition(
        charsCountToRightOfCursor: Int,
        numberString: String,
        separatorDeleted: Boolean
    ): Int {
        var charsToRight = charsCountToRightOfCursor
        var charactersCountToRight = 0

        // Walks from the end until the required number of digits and separators has been passed;
        // for "12/34" with 2 to keep it steps over 2 characters, so with no separator deleted the
        // result is 5 - 2 = 3, just before "34".
        for (c in numberString.reversed()) {
            if (charsToRight == 0) {
                break
            }
            if (c.isDigit() || c == '/') {
                charsToRight--
            }
            charactersCountToRight++
        }

        return numberString.length - charactersCountToRight - separatorDeleted.toInt()
    }

    private fun getNumberOfChars(text: String): Int {
        // A lone '/' counts as zero, so a separator that is the only thing to the right does not
        // hold the cursor in front of it.
        return if (text.length == 1 && text == "/") 0 else text.filter { it.isDigit() || it == '/' }.count()
    }
}
