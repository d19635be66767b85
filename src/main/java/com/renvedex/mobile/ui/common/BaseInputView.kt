/*
 * Provides an abstract labelled text-input widget for payment forms. It inflates a label, a
 * TextInputLayout container and a TextInputEditText, then fills the label, hint and start icon
 * from XML attributes or from values the subclass supplies. Public setters restyle those child
 * views and set or clear an error, which tints the input with the colour last passed to
 * setErrorTextColor. Instance state skips normal per-child saving: the view freezes only itself
 * and packs its children's states plus an error flag into SavedState. On restore, an error comes
 * back with a fixed message.
 */
package com.renvedex.mobile.ui.common

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mitevan.R
import com.renvedex.mobile.ui.model.PaymentInputType
import com.renvedex.mobile.ui.utils.restoreChildViewStates
import com.renvedex.mobile.ui.utils.saveChildViewStates

abstract class BaseInputView : LinearLayout, PaymentView {
    /**
     * Defaults to 0 until setErrorTextColor runs; setError applies it as the input's background
     * tint.
     */
    private var errorTintColor: Int = 0
    private lateinit var labelText: String
    /**
     * Owners set this to receive results; nothing in this class calls it, so subclasses decide
     * when onInputValid or onInputInvalid fire.
     */
    internal var inputValidationListener: InputValidationListener? = null

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        // Attaches the layout's children to this view so that the findViewById calls below and in
        // every setter resolve within it; this must come before setupAttributes.
        LayoutInflater.from(context).inflate(R.layout.view_payment_input, this, true)
        orientation = VERTICAL
        // Label, hint and icon are set only when XML attributes exist; the single-argument
        // constructor passes null and so skips them.
        attrs?.let { setupAttributes(it) }
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        // Freezes only this view, not its children: views inflating the same layout share child
        // ids, so per-child saving into the shared container would let one instance overwrite
        // another's. Child states travel inside SavedState instead.
        dispatchFreezeSelfOnly(container)
    }

    override fun onSaveInstanceState(): Parcelable? {
        return SavedState(super.onSaveInstanceState()).apply {
            // The error flag is captured so the error display survives; the error text itself is
            // not stored.
            childrenStates = saveChildViewStates()
            hasError = hasError()
        }
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        // Mirrors dispatchSaveInstanceState so children are not thawed from the container, where
        // their states were never written.
        dispatchThawSelfOnly(container)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            state.childrenStates?.let {
                restoreChildViewStates(it)
            }
            // Reapplies the error with the fixed input-error string, so a different message passed
            // to setError is replaced by this one after restore.
            if (state.hasError) {
                setError(R.string.pvc_input_error_text)
            }
        } else {
            // Values that are not SavedState go straight to the superclass unchanged.
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Fallback label used when XML gives no labelText; it is shown with a trailing asterisk.
     */
    abstract fun getLabelText(): String

    abstract fun getHintText(): String

    abstract fun getStartIcon(): Drawable?

    private fun setupAttributes(attrs: AttributeSet) {
        // Reads the BaseInputView styleable; each XML value overrides the matching abstract
        // getter, and the typed array is recycled at the end.
        with(context.obtainStyledAttributes(attrs, R.styleable.BaseInputView, 0, 0)) {
            // sets default label text unless one is specified
            labelText = getString(R.styleable.BaseInputView_labelText) ?: getLabelText()
            findViewById<TextView>(R.id.label).apply {
                // The label gets a coloured asterisk appended, so "Card number" becomes "Card
                // number *" with only the last character tinted.
                text = getAsteriskSpannable(labelText, ContextCompat.getColor(context, R.color.colorAsterisk))
            }

            // sets default hint text unless one is specified
            findViewById<TextInputEditText>(R.id.input).hint =
                getString(R.styleable.BaseInputView_hintText) ?: getHintText()

            findViewById<TextInputEditText>(R.id.input).apply {
                // Places the subclass's icon at the start edge of the input; a null icon leaves no
                // drawable.
                setCompoundDrawablesWithIntrinsicBounds(getStartIcon(), null, null, null)
            }

            recycle()
        }
    }

    fun setTextColor(@ColorInt tintColor: Int) {
        findViewById<TextInputEditText>(R.id.input).setTextColor(tintColor)
    }

    fun setTextSize(textSize: Float) {
        // The size is taken in raw pixels, not scaled sp.
        findViewById<TextInputEditText>(R.id.input).setTextSize(COMPLEX_UNIT_PX, textSize)
    }

    fun setBackgroundShape(shape: Drawable) {
        findViewById<TextInputEditText>(R.id.input).background = shape
    }

    fun setHintTextColor(@ColorInt tintColor: Int) {
        findViewById<TextInputEditText>(R.id.input).setHintTextColor(tintColor)
    }

    /**
     * Sets only the container's bottom margin and zeroes the other three. The params are cast to
     * LinearLayout.LayoutParams, so the container's parent must use them, and reassigning them
     * makes the new margin take effect.
     */
    fun setSpacing(margin: Int) {
        (findViewById<TextInputLayout>(R.id.inputContainer).layoutParams as LayoutParams).apply {
            setMargins(0, 0, 0, margin)
        }.also {
            findViewById<TextInputLayout>(R.id.inputContainer).layoutParams = it
        }
    }

    fun setLabelTextColor(@ColorInt tintColor: Int) {
        findViewById<TextView>(R.id.label).setTextColor(tintColor)
    }

    fun setLabelTextSize(textSize: Float) {
        findViewById<TextView>(R.id.label).setTextSize(COMPLEX_UNIT_PX, textSize)
    }

    /**
     * Sets only the label's bottom margin, zeroing the other three, and reassigns the params so
     * the change takes effect.
     */
    fun setLabelTextSpacing(margin: Int) {
        (findViewById<TextView>(R.id.label).layoutParams as LayoutParams).apply {
            setMargins(0, 0, 0, margin)
        }.also {
            findViewById<TextView>(R.id.label).layoutParams = it
        }
    }

    fun setErrorTextColor(@ColorInt tintColor: Int) {
        findViewById<TextInputLayout>(R.id.inputContainer).setErrorTextColor(ColorStateList.valueOf(tintColor))
        // Stored so that later setError calls tint the input with the same colour.
        errorTintColor = tintColor
    }

    fun setError(@StringRes errorMessage: Int) {
        with(findViewById<TextInputLayout>(R.id.inputContainer)) {
            error = resources.getString(errorMessage)
            // Hides the container's error icon, leaving only the message and the tinted
            // background.
            errorIconDrawable = null
        }
        findViewById<TextInputEditText>(R.id.input).backgroundTintList = ColorStateList.valueOf(errorTintColor)
    }

    fun resetError() {
        findViewById<TextInputLayout>(R.id.inputContainer).error = null
        // A null tint list drops the error tint and returns the background to its untinted look.
        findViewById<TextInputEditText>(R.id.input).backgroundTintList = null
    }

    private fun hasError(): Boolean {
        // An error counts as present only when the container's error text is non-null and
        // non-empty; the null set by resetError makes this false.
        return !findViewById<TextInputLayout>(R.id.inputContainer).error.isNullOrEmpty()
    }

    fun setInputMaxLength(maxLength: Int) {
        // Replaces every existing input filter with a single length filter; for example, 4 limits
        // entry to four characters.
        val filterArray = arrayOfNulls<InputFilter>(1)
        filterArray[0] = LengthFilter(maxLength)
        findViewById<TextInputEditText>(R.id.input).filters = filterArray
    }

    fun getInputMaxLength(): Int {
        // Returns the limit of the first LengthFilter found, or 0 when the input has no
        // LengthFilter.
        findViewById<TextInputEditText>(R.id.input).filters.forEach {
            if (it is LengthFilter) {
                return it.max
            }
        }
        return 0
    }

    private fun getAsteriskSpannable(text: String, @ColorInt tintColor: Int): Spannable {
        // For "CVV" the string becomes "CVV *" (length 5), and the span covers index 4 to 5, which
        // is the asterisk alone.
        val stringBuilder = SpannableString("$text *")
        stringBuilder.setSpan(
            ForegroundColorSpan(tintColor),
            stringBuilder.length - 1,
            stringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return stringBuilder
    }

    /**
     * Typed callbacks for owners; the PaymentInputType identifies which field reported.
     */
    interface InputValidationListener {
        fun onInputValid(inputType: PaymentInputType, input: String)
        fun onInputInvalid(inputType: PaymentInputType)
    }

    /**
     * Carries the children's states and the error flag alongside the superclass state.
     */
    class SavedState : BaseSavedState {
        var childrenStates: SparseArray<Parcelable?>? = null
        var hasError: Boolean = false

        constructor(superState: Parcelable?) : super(superState)

        constructor(source: Parcel) : super(source) {
            childrenStates = source.readSparseArray(javaClass.classLoader)
            // Fields must be read in the same order writeToParcel wrote them: child states first,
            // then the boxed error flag.
            hasError = source.readValue(javaClass.classLoader) as Boolean
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeSparseArray(childrenStates)
            out.writeValue(hasError)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which Parcelable unmarshalling looks up
             * by reflection.
             */
            @JvmField
            @Suppress("UNUSED")
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(source: Parcel): SavedState {
                        return SavedState(source)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
