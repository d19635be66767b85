/*
 * Rejects a phone field whose text is empty once spaces are removed, replacing the message with
 * "Required"; anything else passes.
 */
package com.mitevan.view.login;

import androidx.annotation.NonNull;

import com.rengwuxian.materialedittext.validation.METValidator;

public class PhoneNumberValidator extends METValidator {

    PhoneNumberValidator(String msg)
    {
        super(msg);
    }

    @Override
    public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
        if(text.toString().trim().replace(" ","").isEmpty()) {
            setErrorMessage("Required");
            return false;
        }
        return true;
    }
}
