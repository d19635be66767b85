/*
 * Handles a press of the resend control on the native challenge screen. It logs the press, builds
 * a request whose Cardinal field comes from "Y", and hands it, wrapped with the screen's
 * access$20800 value, to access$32400. It then passes the screen's access$16900 value back to
 * access$47700.
 */
package com.solretix.a;

import android.view.View;

final class ResendClickListener implements setFontFeatureSettings.init {
    private static int seed = 1;
    private static int checkValue;
    private setTextLocales screen;

    ResendClickListener(setTextLocales screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        setTextMetricsParams logger = setTextMetricsParams.getSDKVersion();
        logger.init("Native Challenge Screen", "Resend challenge pressed", null);
        setCompoundDrawablesWithIntrinsicBounds request = new setCompoundDrawablesWithIntrinsicBounds();
        request.Cardinal = setHorizontallyScrolling.getInstance("Y");
        setTextLocales.access$32400(this.screen, new setTypeface(setTextLocales.access$20800(this.screen), request));
        setTextLocales screen = this.screen;
        setTextLocales.access$47700(screen, setTextLocales.access$16900(screen));
        // (a | b) * 2 - (a ^ b) equals a + b, so with seed 1 this gives 1 + 0x77 = 120, checkValue
        // 120 and i2 0.
        int i = ((seed | 0x77) << 1) - (seed ^ 0x77);
        checkValue = i % 128;
        int i2 = i % 2;
        // Only an odd value reaches the null call below
        if (i2 == 0) {
            return;
        }
        try {
            ((ResendClickListener) null).callSuperHashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    private int callSuperHashCode() {
        return super.hashCode();
    }
}
