/*
 * Goes through the credit tab in one logged-in session whose steps share state. The 0.50 balance
 * that bundleWithCredit leaves is what bundleByCard and payAsYouGo check stays unchanged, and the
 * bundle bought there is refused when bought again. Every wait uses settleUntil on a piece of text
 * and returns the screen description for the assertion messages. payByCard fills in the card
 * screen and waits for the return to BlaBlaHome; text reads a TextView by its id name.
 */
package com.mitevan.view.buycredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.mitevan.AppDriver;
import com.mitevan.controller.TransactionsController;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.BillingUtilities.GoogleBillingUtilities.Purchase;
import com.mitevan.view.BlaBlaHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The "My credit" tab from the launcher, through the stub backend: its bundles and rates, a bundle bought with the
 * account's credit after a promo code, card payments that the gateway declines, Google Play that isn't there, and a
 * store purchase that the test itself reports paid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyCreditTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void buysCreditAndBundles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.logIn("1001011001", "Laila");
        app.click("buy_credit");
        String tab = app.settleUntil("UK 200", 10000);
        assertTrue(tab, tab.contains("Egypt 60") && tab.contains("World 100") && tab.contains("UK 200") && tab.contains("$3.00/month"));
        bundleWithCredit();
        bundleByCard();
        payAsYouGo();
    }

    /** The welcome credit is too low for UK 200 until a promo code that the stub knows halves its price. */
    private void bundleWithCredit() {
        app.click("buy_button", "UK 200");
        app.click("blabla_credit");
        assertTrue(app.describe(), app.settleUntil("[toast]", 10000).contains("[toast] Your balance is too low for this bundle"));
        app.click("show_promo_code_title");
        app.type("promo_code", "NOSUCHCODE");
        app.settleUntil("not valid", 10000);
        assertEquals("This promo code is not valid", text("error_message"));
        // An invalid code leaves the bundle at its full price of $3.0.
        assertEquals("$3.0", text("blabla_credit_price_value"));
        app.type("promo_code", "HALFPRICE");
        app.settleUntil("$1.5", 10000);
        // The known code halves the price, from $3.0 to $1.5.
        assertEquals("$1.5", text("blabla_credit_price_value"));
        app.click("blabla_credit");
        String done = app.settleUntil("(dialog)", 10000);
        assertTrue(done, done.contains("Transaction successful"));
        // The credit left is 0.50, so the welcome credit was 2.00: too low for $3.0, but enough
        // for $1.5.
        assertEquals("0.50", UserProfile.loggedInAccount.balance);
        app.click("md_buttonDefaultPositive");
        assertEquals("Credit: $0.50", text("toolbar_credit"));
        // the stub holds the bundle now: it can't be bought again
        app.click("buy_button", "UK 200");
        app.click("visa");
        assertTrue(app.describe(), app.settleUntil("[toast]", 10000).contains("[toast] This bundle is already active"));
        app.click("back");
    }

    /** The card gateway declines: the bundle's payment is left pending and nothing is charged. */
    private void bundleByCard() {
        app.click("buy_button", "Egypt 60");
        app.click("visa");
        payByCard();
        assertTrue(app.describe(), app.settleUntil("(dialog)", 10000).contains("Your transaction is pending"));
        // Still 0.50, since the declined card charged nothing.
        assertEquals("0.50", UserProfile.loggedInAccount.balance);
        app.click("md_buttonDefaultPositive");
        app.click("back");
    }

    private void payAsYouGo() throws Exception {
        app.click("tabItemView", "Pay as you go");
        app.click("searchIcon");
        String rates = app.settleUntil("United States", 10000);
        assertTrue(rates, rates.contains("Egypt") && rates.contains("12¢ ~  41 min") && rates.contains("United States")
                && rates.contains("1¢ ~  500 min"));
        app.click("open_menu");
        app.click("buy_button", "$29.99");
        assertEquals("$4.99", text("credit_value"));
        app.click("visa");
        payByCard();
        assertTrue(app.describe(), app.settleUntil("[toast]", 10000).contains("[toast] Payment not received"));
        assertEquals("0.50", UserProfile.loggedInAccount.balance);
        // Without Google Play, the in-app button only shows a toast; the store's part is played by
        // the test below.
        app.click("in_app_purchase");
        assertTrue(app.describe(), app.settleUntil("[toast]", 10000).contains("[toast] In-app purchase is not available right now"));
        // the test plays Google Play: its order is paid, and the purchase reaches the app as the store hands it on
        AppDriver.stubPaid("GPA.1001011001-1");
        // makePurchase gets the product and the pending bundle that BlaBlaHome kept from the
        // choice made above, plus a Purchase built from the store's JSON and a signature.
        TransactionsController.getInstance().makePurchase((double) BlaBlaHome.selectedProduct, BlaBlaHome.pendingBundle,
                new Purchase("{\"orderId\":\"GPA.1001011001-1\",\"productId\":\"5\",\"purchaseTime\":" + System.currentTimeMillis() + "}", "signature"));
        app.click("back");
        // The credit rises by the 5 of this product, from 0.50 to 5.50.
        app.settleUntil("Credit: $5.50", 10000);
        assertEquals("5.50", UserProfile.loggedInAccount.balance);
        assertEquals("Credit: $5.50", text("toolbar_credit"));
    }

    /** Types a card into the card-payment screen and pays; the app is back from it once the gateway answered. */
    private void payByCard() {
        // The screen description must begin with the card activity's name, and the wait lasts
        // until its pay button shows.
        assertTrue(app.describe(), app.settleUntil("[pay_button]", 10000).startsWith("CardPaymentActivity"));
        app.type("card_number_input", "4111111111111111");
        app.type("expiry_date_input", "12/30");
        app.type("cvv_input", "123");
        app.click("pay_button");
        assertTrue(app.describe(), app.settleUntil("BlaBlaHome", 10000).startsWith("BlaBlaHome"));
    }

    /**
     * Reads the text of the view with this id name in the current activity, as a plain String.
     */
    private String text(String idName) {
        return ((TextView) app.view(idName)).getText().toString();
    }
}
