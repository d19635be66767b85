/*
 * Holds one web activity result between a setter and a later getter; it stays null until setResult
 * is called.
 */
package com.renvedex.mobile.core.services.transaction;

import com.renvedex.mobile.core.ui.WebActivityResult;

public class ActivityResultProvider {
    private WebActivityResult result;

    public void setResult(WebActivityResult result) {
        this.result = result;
    }

    public WebActivityResult getResult() {
        return result;
    }
}
