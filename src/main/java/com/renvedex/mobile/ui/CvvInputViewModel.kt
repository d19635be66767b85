/*
 * Keeps the current card type and decides, for each CVV string, whether to report it valid,
 * invalid with an error, or invalid quietly, through the CvvInputCallbacks owner.
 */
package com.renvedex.mobile.ui

import com.renvedex.mobile.ui.card.CardInfo
import com.renvedex.mobile.ui.card.CardValidator
import com.renvedex.mobile.ui.card.model.CardType

class CvvInputViewModel(
    private val cardValidator: CardValidator,
    private val cvvInputCallbacks: CvvInputCallbacks
) {

    private var cardType: CardType = CardType.Unknown

    fun handleCardType(cardType: CardType) {
        if (this.cardType != cardType) {
            this.cardType = cardType
            // The length callback fires only when the type actually changes, so repeated identical
            // calls do not reset the view.
            cvvInputCallbacks.onCvvLengthChanged(CardInfo.getCvvLength(cardType))
        }
    }

    fun validateCvv(input: String) {
        if (cardValidator.isCvvValid(input, cardType)) {
            cvvInputCallbacks.onCvvValid(input)
        } else cvvInputCallbacks.onCvvInvalid(true)
    }

    fun checkForMaxLengthAndValidate(input: String) {
        // Input shorter or longer than the card's code length is reported invalid without an
        // error; only a full-length code reaches CardValidator.
        if (input.length == CardInfo.getCvvLength(cardType)) {
            if (cardValidator.isCvvValid(input, cardType)) {
                cvvInputCallbacks.onCvvValid(input)
            } else cvvInputCallbacks.onCvvInvalid(true)
        } else cvvInputCallbacks.onCvvInvalid(false)

    }

    interface CvvInputCallbacks {
        fun onCvvValid(input: String)
        fun onCvvInvalid(showError: Boolean)
        fun onCvvLengthChanged(maxLength: Int)
    }
}
