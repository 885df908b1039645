/*
 * Robolectric tests of the screen that hosts the server's web pages. Each test logs in a fresh
 * account and opens the screen on a page of the test cloud. It then plays the page's part by
 * calling the JavaScript bridge or the activity's callbacks directly. Results are read back from
 * what the shadowed WebView last loaded, from started intents and from toasts. scriptArgument
 * decodes the "Javascript:" URLs the screen loads to call page functions, so what a page function
 * would receive can be compared.
 */
package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.rest.model.AddMoreDataModel;

import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class WebBusinessActivityTest {
    /**
     * Set once in cloud() and shared by all tests; each test registers its own account because the
     * app is stopped after every test.
     */
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /** The page's bridge, called as the page's script calls it. */
    @Test
    public void thePageDrivesTheScreenThroughItsBridge() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Wendy");
        TestAccounts.login(service, phone);
        // The page is served over HTTPS from the local test cloud, on the port the running server
        // reports.
        String url = "https://127.0.0.1:" + server.port() + "/page/cloudMeetingRoom/";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebBusinessActivity.class)
                .putExtra(WebBusinessActivity.WEB_BUSINESS_URL, url).putExtra(WebBusinessActivity.WEB_BUSINESS_TITLE, "Rooms");
        WebBusinessActivity page = Robolectric.buildActivity(WebBusinessActivity.class, open).setup().get();
        TestCloud.idle();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The bridge is fetched under the name the screen registered it with, as the page's script
        // would see it.
        WebBusinessActivity.JavaScriptInterface bridge =
                (WebBusinessActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("jalrovik");

        // The profile JSON itself is the failure message, so a mismatch shows what the page would
        // receive.
        assertTrue(bridge.getUserProfile(), bridge.getUserProfile().contains("Wendy"));
        bridge.setTitle("My room");
        // The bridge is called as from the page, so the title change is polled for rather than
        // expected at once.
        TestAccounts.await(() -> "My room".equals(((TextView) page.findViewById(R.id.web_title)).getText().toString()));

        // Registers a text action whose click must call the page's onAdd function.
        bridge.setAction("Add", true, "onAdd", WebBusinessActivity.WEB_ACTION_TYPE_TEXT);
        TestAccounts.await(() -> page.findViewById(R.id.web_action_container).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.web_action_container).performClick();
        // The action's click shows up as a load of a "Javascript:" URL that calls the named
        // function with no arguments.
        assertEquals("Javascript:onAdd()", shadowOf(web).getLastLoadedUrl());
        // With a close callback set, the cancel button calls the page's onBack instead of leaving
        // the screen.
        bridge.setCloseCallback("onBack");
        page.findViewById(R.id.web_cancel).performClick();
        assertEquals("Javascript:onBack()", shadowOf(web).getLastLoadedUrl());

        bridge.shareToWeibo(url, "My room", "Join me", "");
        // The share ends in the not-installed toast, checked against the string resource.
        assertEquals(page.getString(R.string.vod_share_no_weibo), ShadowToast.getTextOfLatestToast());

        // forward with true both starts a new web screen on the given URL and finishes this one,
        // as the two asserts check.
        bridge.forward(url + "next", "Next", true);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(url + "next", next.getStringExtra(WebBusinessActivity.WEB_BUSINESS_URL));
        assertTrue(page.isFinishing());
    }

    /**
     * The page opens the device picker with one device already chosen, or with only a mail; the
     * chosen device reaches the page's callback as the JSON it was sent.
     */
    @Test
    public void thePickerOpensWithThePagesChoiceAndHandsBackTheChosen() throws Exception {
        TestAccounts.login(TestCloud.bindApp(), TestAccounts.register(server, "Vera"));
        WebBusinessActivity page = Robolectric.buildActivity(WebBusinessActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebBusinessActivity.class).putExtra(WebBusinessActivity.WEB_BUSINESS_URL, "https://127.0.0.1:" + server.port() + "/page/")).setup().get();
        // The name holds an apostrophe and escaped quotes, to check that they survive both the
        // parse into the picker's model and the JSON sent back.
        page.selectTerminalContact("{\"userGroup\":[{\"id\":\"9001\",\"name\":\"Jo's \\\"Den\\\"\"}]}", "onPick", "Pick");
        Intent picker = shadowOf(page).getNextStartedActivity();
        // The page's choice reaches the picker as preselected models under the same key the picker
        // returns its result in.
        ArrayList<AddMoreDataModel> chosen = picker.getParcelableArrayListExtra("selected_contact_result");
        assertEquals("Jo's \"Den\"", chosen.get(0).getDisplayName());
        // Feeds the picker's result back directly, as the system would; the empty mail list means
        // only the device is returned.
        page.onActivityResult(WebBusinessActivity.SELECT_CONTACT_CODE, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("selected_contact_result", chosen).putStringArrayListExtra("select_mail_contact", new ArrayList<>()));
        // The callback's argument is decoded from the loaded script and parsed, so the name is
        // compared after a full round trip.
        JsonObject handed = JsonParser.parseString(scriptArgument(page, "onPick")).getAsJsonObject();
        assertEquals("Jo's \"Den\"", handed.getAsJsonArray("userGroup").get(0).getAsJsonObject().get("name").getAsString());

        // A choice of only mail addresses opens the picker with those addresses preselected.
        page.selectTerminalContact("{\"mailGroup\":[{\"email\":\"vera@example.com\"}]}", "onPick", "Pick");
        // String.valueOf prints the list in brackets, so a single address gives exactly that text.
        assertEquals("[vera@example.com]", String.valueOf(shadowOf(page).getNextStartedActivity().getStringArrayListExtra("select_mail_contact")));
    }

    /** A change of the recent calls reaches the page's message handler with the calls' names. */
    @Test
    public void theRecentCallsReachThePageWithTheirNames() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        TestAccounts.login(service, TestAccounts.register(server, "Tess"));
        CallRecord call = new CallRecord();
        call.setDailNumber("910000000003");
        // The name mixes an apostrophe, quotes and a percent sign, so it checks that the text
        // survives the script URL's encoding and decoding unchanged.
        call.setDisplayName("Tom's \"Studio\" 100%");
        service.saveCallRecord(call);
        // Waits for the record to be stored in the service before the screen opens; here a remote
        // failure ends the test at once, unlike the wait in openInvitation.
        TestAccounts.await(() -> {
            try {
                return service.getCallRecord().size() == 1;
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });
        WebBusinessActivity page = Robolectric.buildActivity(WebBusinessActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebBusinessActivity.class).putExtra(WebBusinessActivity.WEB_BUSINESS_URL, "https://127.0.0.1:" + server.port() + "/page/")).setup().get();
        TestCloud.idle();
        WebView web = page.findViewById(R.id.web_view);
        ((WebBusinessActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("jalrovik"))
                .setMessageCallback(new String[] {"recentCallUpdate"});
        // The page subscribed to recentCallUpdate through setMessageCallback just before, so the
        // update is passed to its messageHandler function.
        page.updateRecentCall();
        JsonObject message = JsonParser.parseString(scriptArgument(page, "messageHandler")).getAsJsonObject();
        assertEquals("Tom's \"Studio\" 100%", message.getAsJsonArray("data").get(0).getAsJsonObject().get("displayName").getAsString());
    }

    /** The string that the page's function gets from the last script run, decoded as the web view decodes it. */
    private static String scriptArgument(WebBusinessActivity page, String function) {
        // The URL is decoded first, since the argument may be percent-encoded in the loaded URL;
        // for example Javascript:onPick(%22a%22) becomes Javascript:onPick("a").
        String script = Uri.decode(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // On failure the whole script is the message, showing which function was actually called.
        assertTrue(script, script.startsWith("Javascript:" + function + "("));
        // The text between the first '(' and the final ')' is a JSON string literal; Gson unquotes
        // and unescapes it, so "{\"a\":1}" comes back as {"a":1}.
        return new Gson().fromJson(script.substring(script.indexOf('(') + 1, script.length() - 1), String.class);
    }

    /** A link to the server's page stays in the page's view; a link to another site opens in the browser. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        TestAccounts.login(TestCloud.bindApp(), TestAccounts.register(server, "Ulla"));
        String url = "https://127.0.0.1:" + server.port() + "/page/";
        WebBusinessActivity page = Robolectric.buildActivity(WebBusinessActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebBusinessActivity.class).putExtra(WebBusinessActivity.WEB_BUSINESS_URL, url)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // Calls the screen's URL hook as the WebView would for a clicked link; a link under the
        // opening page is loaded in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "cloudMeetingRoom/");
        assertEquals(url + "cloudMeetingRoom/", shadowOf(web).getLastLoadedUrl());
        // A link to another host is not loaded, so the last loaded URL stays the same.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/today");
        assertEquals(url + "cloudMeetingRoom/", shadowOf(web).getLastLoadedUrl());
        // A share link, whose address names a web page, is the app's own and is not loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "valvirex-share://?shareTitle=Room&shareUrl=https%3A%2F%2F127.0.0.1%2Fpage%2F");
        // The share-scheme link is not loaded either; the last URL is still the page's own.
        assertEquals(url + "cloudMeetingRoom/", shadowOf(web).getLastLoadedUrl());
        // The first activity started since the page opened is the view intent for the other site's
        // address.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today", browser.getDataString());
    }
}
