/*
 * Walks two accounts through referral credit against the stub backend, using the shared link that
 * the first account produces to check what the second one sees. The stub must know the friend's
 * account before the first user claims a code, and the link text captured at the start is reused
 * after the accounts switch. Claims are tried in this order: an unknown code, the user's own code,
 * then the friend's.
 */
package com.mitevan.view.freecredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.mitevan.AppDriver;
import com.mitevan.data.room.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The free-credit tab: the user's referral code and link, shared through the share sheet; a
 * friend's code entered on the promo-code screen goes to the stub, which refuses codes that no
 * account has and rewards the others as its catalog says; the friend sees the referral in the
 * rewards, and the shared link gives its code to the stub when the friend opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCreditTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void sharesTheReferralLinkAndTakesAFriendsCode() throws Exception {
        AppDriver.stubAccount("201001013002");
        app.logIn("1001013001", "Dina");
        app.click("free_credit");
        String code = ((TextView) app.view("shareCode")).getText().toString();
        assertFalse(app.describe(), code.isEmpty());
        app.click("shareCode");
        // The last handed-out intent is the share-sheet chooser; the share intent itself is
        // carried in its EXTRA_INTENT.
        Intent shared = app.handedOut.get(app.handedOut.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken as the last space-separated word of the shared text.
        Uri link = Uri.parse(text.substring(text.lastIndexOf(' ') + 1));
        // The shared link carries, in its "link" query parameter, the referral URL with the code
        // shown on screen.
        assertEquals(text, "https://www.referral-app.example/Referral?code=" + code, link.getQueryParameter("link"));

        app.openLink("https://www.referral-app.example/PromoCode");
        app.type("enter", "+201001013099");
        app.click("claim");
        // A code that no stub account has is refused with the stub's own message.
        assertEquals("Invalid referral", ShadowToast.getTextOfLatestToast());
        app.type("enter", "+201001013001");
        app.click("claim");
        // The user's own number is refused with the app's wrong-code message.
        assertEquals(app.activity().getString(com.mitevan.R.string.referals_wrong_code), ShadowToast.getTextOfLatestToast());
        app.type("enter", "+201001013002");
        app.click("claim");
        assertEquals(app.describe(), "+201001013001", ((TextView) app.view("promoCode")).getText().toString());
        // The balance checked is the welcome credit plus the catalog's referral reward.
        assertEquals("the welcome credit and the referral reward of the catalog", "3.00", UserProfile.loggedInAccount.balance);

        app.click("back");
        app.click("open_menu");
        app.pick("menu_list", "Settings");
        app.click("logoutTitle");
        // Confirms the logout dialog, so the next logIn starts from the login screen as the
        // friend.
        app.click("md_buttonDefaultPositive");
        app.logIn("1001013002", "Hany");
        app.click("free_credit");
        app.click("see_rewards");
        // The friend's rewards list shows the referrer's normalised number and a value ending in
        // 1.00.
        assertEquals(app.describe(), "201001013001", ((TextView) app.view("friend_name")).getText().toString());
        assertTrue(app.describe(), ((TextView) app.view("value")).getText().toString().endsWith("1.00"));
        // Opening the shared link as the friend shows the referrer's name and code in the welcome
        // text.
        app.openLink(link.toString());
        assertEquals(app.describe(), "Dina invited you with the code " + code + ". Enjoy your free credit!",
                ((TextView) app.view("welcome_desc")).getText().toString());
    }
}
