/*
 * Opens send credit from the drawer and tries three transfers against the stub: too large, to an
 * unknown number, and valid. It then checks the balance on both sides and the recent-transfers
 * list. The friend's account is created in the stub before sending, and its returned password lets
 * the test query the friend's balance directly from the stub.
 */
package com.mitevan.view.sendcredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.AppDriver;
import com.mitevan.R;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Send credit from the drawer, through the stub backend's transfers, to the recent transfers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendCreditTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void movesCreditToAnotherAccountAndRefusesTooMuchOrAnUnknownNumber() throws Exception {
        app.logIn("1001012001", "Nour");
        String friendPassword = AppDriver.stubAccount("201001012002");
        app.click("open_menu");
        app.pick("menu_list", app.activity().getString(R.string.send_credit));
        // A new account starts with no transfers, so the list shows its empty view.
        assertEquals(app.activity().getString(R.string.no_recent_transfers), app.text("empty_view"));
        app.click("send_credit_button");

        send("+201001012002", "5"); // the welcome credit is 2.00
        assertEquals(app.activity().getString(R.string.transaction_failed), app.text("md_title"));
        assertEquals("Your balance is too low for this transfer", app.text("md_content"));
        app.click("md_buttonDefaultPositive");

        send("+201001012099", "1");
        assertEquals(app.activity().getString(R.string.webservice_invalid_number), app.text("md_title"));
        assertEquals(app.activity().getString(R.string.not_blabla_contact), app.text("md_content"));
        app.click("md_buttonDefaultPositive");

        send("+201001012002", "1");
        assertEquals(app.activity().getString(R.string.transaction_successful), app.text("md_title"));
        app.click("md_buttonDefaultPositive");
        assertEquals("1.00", UserProfile.loggedInAccount.balance);
        // 2.00 welcome credit minus the 1.00 sent leaves 1.00, in both the profile and the
        // toolbar.
        assertEquals("Credit: $1.00", app.text("toolbar_credit"));
        // Signs with nonce n and the SHA-1 of "n:" plus the password; the friend's 2.00 welcome
        // credit plus 1.00 received gives 3.00.
        assertEquals("3.00", AppDriver.stub("getBalance", "username=201001012002&nonce=n&hashedPassword="
                + Utils.sha1("n:" + friendPassword)).getString("value"));

        // The refused transfer above the balance is kept as failed; the unknown number never reached a transfer.
        RecyclerView list = (RecyclerView) app.view("transfersList");
        // Two rows: the successful 1 and the failed 5.
        assertEquals(2, list.getAdapter().getItemCount());
        // Joining every cell behind a "|" lets the checks below match the amount and status as
        // neighbouring cells.
        String rows = AppDriver.texts(list).stream().map(t -> t.getText().toString()).reduce("", (a, b) -> a + "|" + b);
        assertTrue(rows, rows.contains("|$1|" + app.activity().getString(R.string.transaction_success) + "|"));
        assertTrue(rows, rows.contains("|$5|" + app.activity().getString(R.string.transaction_failed) + "|"));
        assertTrue(rows, rows.contains("201001012002"));
    }

    /** Types a number and an amount and confirms. */
    private void send(String number, String amount) {
        // The amount field is typed with a leading $.
        app.type("phone", number);
        app.type("value", "$" + amount);
        app.click("send");
        // Confirms the app's confirmation dialog; the settle lets the stub's answer arrive and its
        // result dialog appear.
        app.click("md_buttonDefaultPositive");
        app.settle(2000);
    }
}
