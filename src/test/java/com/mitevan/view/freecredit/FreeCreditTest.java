package com.mitevan.view.freecredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The free-credit tab: the user's referral code and link, shared through the share sheet; a
 * friend's code entered on the promo-code screen goes to the stub, which refuses codes that no
 * account has and rewards the others as its catalog says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCreditTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void sharesTheReferralLinkAndTakesAFriendsCode() throws Exception {
        AppDriver.startStub();
        stubAccount("201001013002");
        app.logIn("1001013001", "Dina");
        app.click("free_credit");
        String code = ((TextView) app.view("shareCode")).getText().toString();
        assertFalse(app.describe(), code.isEmpty());
        app.click("shareCode");
        Intent shared = app.handedOut.get(app.handedOut.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        Uri link = Uri.parse(text.substring(text.lastIndexOf(' ') + 1));
        assertEquals(text, "https://www.referral-app.example/Referral?code=" + code, link.getQueryParameter("link"));

        app.openLink("https://www.referral-app.example/PromoCode");
        app.type("enter", "+201001013099");
        app.click("claim");
        assertEquals("Invalid referral", ShadowToast.getTextOfLatestToast());
        app.type("enter", "+201001013001");
        app.click("claim");
        assertEquals(app.activity().getString(com.mitevan.R.string.referals_wrong_code), ShadowToast.getTextOfLatestToast());
        app.type("enter", "+201001013002");
        app.click("claim");
        assertEquals(app.describe(), "+201001013001", ((TextView) app.view("promoCode")).getText().toString());
        assertEquals("the welcome credit and the referral reward of the catalog", "3.00", UserProfile.loggedInAccount.balance);
    }

    /** Makes an account in the stub, as its PIN login does for a new number. */
    private static void stubAccount(String number) throws Exception {
        post("login", "mobileNumber=" + number);
        for (int i = 0; i < 50 && AppDriver.lastPin(number) == null; i++) {
            Thread.sleep(100);
        }
        post("verifyLogin", "mobileNumber=" + number + "&pinCode=" + AppDriver.lastPin(number) + "&deviceId=test");
    }

    private static void post(String service, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(com.mitevan.utilities.ServerConfig.API_SERVER + "webservices/" + service).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().readAllBytes();
    }
}
