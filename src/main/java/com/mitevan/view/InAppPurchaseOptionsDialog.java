/*
 * Lists the prices as dialog rows; a tap sets the product at the same index on BlaBlaHome and asks
 * the home to start the purchase.
 */
package com.mitevan.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.mitevan.R;

/**
 * The credit that can be bought in the app's store, one row an amount: the chosen one is bought
 * through the home's Google Play purchase, as on the pay-as-you-go screen (store products are the
 * whole amounts, one more than the prices shown, for example 5 for 4.99).
 */
public class InAppPurchaseOptionsDialog extends DialogFragment {

    /**
     * Kept index-aligned with PRICES: the third row, 19.99, buys product 20.
     */
    private static final int[] PRODUCTS = {5, 10, 20, 30};
    private static final String[] PRICES = {"4.99", "9.99", "19.99", "29.99"};

    public BlaBlaHome homeObject;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.buy_credit_title)
                .setItems(PRICES, (dialog, which) -> {
                    BlaBlaHome.setSelectedProduct(PRODUCTS[which], "");
                    // homeObject must be set before the dialog is shown, because the tap calls it
                    // directly.
                    homeObject.onPurchaseItemSelected();
                })
                .create();
    }
}
