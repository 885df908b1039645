package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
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
        String url = "https://127.0.0.1:" + server.port() + "/page/cloudMeetingRoom/";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebBusinessActivity.class)
                .putExtra(WebBusinessActivity.WEB_BUSINESS_URL, url).putExtra(WebBusinessActivity.WEB_BUSINESS_TITLE, "Rooms");
        WebBusinessActivity page = Robolectric.buildActivity(WebBusinessActivity.class, open).setup().get();
        TestCloud.idle();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebBusinessActivity.JavaScriptInterface bridge =
                (WebBusinessActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("jalrovik");

        assertTrue(bridge.getUserProfile(), bridge.getUserProfile().contains("Wendy"));
        bridge.setTitle("My room");
        TestAccounts.await(() -> "My room".equals(((TextView) page.findViewById(R.id.web_title)).getText().toString()));

        bridge.setAction("Add", true, "onAdd", WebBusinessActivity.WEB_ACTION_TYPE_TEXT);
        TestAccounts.await(() -> page.findViewById(R.id.web_action_container).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.web_action_container).performClick();
        assertEquals("Javascript:onAdd()", shadowOf(web).getLastLoadedUrl());
        bridge.setCloseCallback("onBack");
        page.findViewById(R.id.web_cancel).performClick();
        assertEquals("Javascript:onBack()", shadowOf(web).getLastLoadedUrl());

        bridge.shareToWeibo(url, "My room", "Join me", "");
        assertEquals(page.getString(R.string.vod_share_no_weibo), ShadowToast.getTextOfLatestToast());

        bridge.forward(url + "next", "Next", true);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(url + "next", next.getStringExtra(WebBusinessActivity.WEB_BUSINESS_URL));
        assertTrue(page.isFinishing());
    }

    /** The page opens the device picker with one device already chosen and no mails. */
    @Test
    public void thePickerOpensWithThePagesChosenDevice() throws Exception {
        TestAccounts.login(TestCloud.bindApp(), TestAccounts.register(server, "Vera"));
        WebBusinessActivity page = Robolectric.buildActivity(WebBusinessActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebBusinessActivity.class).putExtra(WebBusinessActivity.WEB_BUSINESS_URL, "https://127.0.0.1:" + server.port() + "/page/")).setup().get();
        page.selectTerminalContact("{\"userGroup\":[{\"id\":\"9001\",\"name\":\"Room\"}]}", "onPick", "Pick");
        ArrayList<AddMoreDataModel> chosen = shadowOf(page).getNextStartedActivity().getParcelableArrayListExtra("selected_contact_result");
        assertEquals("Room", chosen.get(0).getDisplayName());
    }

    /** A link to the server's page stays in the page's view; a link to another site opens in the browser. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        TestAccounts.login(TestCloud.bindApp(), TestAccounts.register(server, "Ulla"));
        String url = "https://127.0.0.1:" + server.port() + "/page/";
        WebBusinessActivity page = Robolectric.buildActivity(WebBusinessActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebBusinessActivity.class).putExtra(WebBusinessActivity.WEB_BUSINESS_URL, url)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "cloudMeetingRoom/");
        assertEquals(url + "cloudMeetingRoom/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/today");
        assertEquals(url + "cloudMeetingRoom/", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today", browser.getDataString());
    }
}
