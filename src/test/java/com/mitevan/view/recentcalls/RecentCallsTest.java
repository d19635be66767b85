/*
 * Builds a call history from three sources: a stub catalog with more welcome credit so a bundle
 * can be bought, direct Room inserts that mirror the app's call records, and a mini call uploaded
 * through its controller. The test then checks the recent-calls tab's order, grouping, bundle
 * strip, search and details. It ends by deleting each row through its menu until the empty state
 * shows. Calls are stored with increasing times, because the list's expected order depends on it.
 */
package com.mitevan.view.recentcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevan.AppDriver;
import com.mitevan.R;
import com.mitevan.controller.GSMVoiceMessageController;
import com.mitevan.data.api.CoroutineWebservice;
import com.mitevan.data.room.model.Call;
import com.mitevan.utilities.ServerConfig;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The recent-calls tab with calls and a mini call stored as the app stores them: newest first and
 * grouped, with the active bundle from the stub backend; the search, one number's details, and
 * deleting every row down to the empty state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentCallsTest {
    /**
     * One hour in milliseconds, used to date the older calls.
     */
    private static final long HOUR = 3600_000L;
    private final AppDriver app = new AppDriver();

    @Test
    public void listsCallsNewestFirstAndOpensTheirDetails() throws Exception {
        // enough welcome credit for the cheapest bundle
        Path catalog = Files.createTempFile("catalog", ".tsv");
        // Copies the stub catalog with only the welcomeCredit setting row replaced by 5.00; every
        // other line is kept as is.
        Files.write(catalog, Files.readAllLines(Path.of("stubs/catalog.tsv")).stream()
                .map(line -> line.startsWith("setting\twelcomeCredit\t") ? "setting\twelcomeCredit\t5.00" : line).toList());
        // The stub is started on the port of the app's configured API server, so the app reaches
        // it without any other change.
        AppDriver.startStub(URI.create(ServerConfig.API_SERVER).getPort(), catalog.toString());
        app.logIn("1001007001", "Rana");
        // a bundle bought with credit as the bundle screens buy one, and the account info that brings it to the app
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> CoroutineWebservice.Companion.getInstance().makeBundleSubscriptionByBlaBlaCredit("23", "", done));
        // Fetching account info after the purchase brings the new bundle into the app's state.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> CoroutineWebservice.Companion.getInstance().getAccountInfo(1, done));
        long now = System.currentTimeMillis();
        storeCall("201001007003", now - 48 * HOUR);
        storeCall("201001007002", now - 24 * HOUR);
        // a mini call as the mini-call screens send one; then the latest call
        GSMVoiceMessageController.getInstance().uploadGSMVoiceMessage("/rec.m4a", new Date(), "201001007004", "5", null, null, "0.10");
        // Gives the mini-call upload time to finish before the latest call is stored, so its time
        // falls between the two calls of 201001007002.
        app.settle(1000);
        storeCall("201001007002", System.currentTimeMillis());
        app.click("keyPad");
        app.click("recent");
        // Expected: 201001007002 first, with its two calls grouped as "(2)" under its latest time,
        // then the mini call, then the 48-hour-old call.
        assertEquals(Arrays.asList("(2) +201001007002", "+201001007004", "+201001007003"), titles());
        List<String> bundles = new ArrayList<>();
        AppDriver.texts(app.view("activeBundleRecyclerView")).forEach(text -> bundles.add(text.getText().toString()));
        // The active-bundle strip must show the bundle's minutes and this exact text among its
        // views.
        assertTrue(bundles.toString(), bundles.contains("200 mins") && bundles.contains("\uD83C\uDDEC\uD83C\uDDE7"));

        app.click("searchIcon");
        app.type("search", "1001007003");
        app.settle(1000);
        // Searching by the digits keeps the matching number and drops the others.
        assertTrue(titles().toString(), titles().contains("+201001007003") && !titles().contains("(2) +201001007002"));
        app.click("exit_img");
        // Leaving the search restores all three rows.
        assertEquals(3, titles().size());

        app.pick("recentList", "(2) +201001007002");
        assertEquals("+201001007002", ((TextView) app.view("blabla_contact_name")).getText().toString());
        ViewGroup history = (ViewGroup) app.view("callHistoryList");
        // The grouped row opens both calls to that number, each shown as outgoing.
        assertEquals(2, history.getChildCount());
        for (int i = 0; i < history.getChildCount(); i++) {
            assertTrue(((TextView) history.getChildAt(i).findViewById(R.id.time)).getText().toString().startsWith("Outgoing"));
        }

        app.click("back");
        // titles() is read once before the loop, so deleting rows does not change what the loop
        // goes through.
        for (String title : titles()) {
            app.pick("recentList", title);
            app.click("menuIcon");
            app.menu("delete_calls");
            app.confirm();
        }
        // With every row deleted, the make-a-call view and the empty-state text show.
        assertEquals(View.VISIBLE, app.view("make_acall").getVisibility());
        assertTrue(app.describe(), app.describe().contains("Your calls and mini calls show here."));
    }

    /** Stores a call as CallController.makeCall does, made at this time. */
    private static void storeCall(String number, long at) {
        Call call = new Call();
        call.contact = number;
        call.direction = 1;
        call.date = new Date(at);
        call.status = 4;
        call.callType = 0;
        call.insert();
    }

    /** The titles of the list's rows, top down (the date rows have none). */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ViewGroup rows = (ViewGroup) app.view("recentList");
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Date rows have no contact_name view, so findViewById returns null and they are
            // skipped.
            TextView title = rows.getChildAt(i).findViewById(R.id.contact_name);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
