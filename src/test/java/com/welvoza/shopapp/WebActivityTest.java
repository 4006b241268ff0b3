/*
 * Drives WebActivity through its UI under Robolectric: startup from ShopServer's settings, the
 * left menu, footer buttons, category and keyword search, link filtering in the WebViewClient,
 * browser links, login cookies, page loading and the back key. start() fills the shared fields
 * (controller, activity, WebView, its shadow and client) that tap, click and shown read, so it
 * must run first in any test that uses them. The WebView shadow only records requests, so the
 * helpers act in place of the engine: tap() calls the client as a tapped link would, and shown()
 * pushes the loaded page into history.
 */
package com.welvoza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.welvoza.shopapp.activity.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.DebuggingWebView.class)
public class WebActivityTest {
    /**
     * The top-page URL the app opens; the other shop pages are built on it.
     */
    private static final String SHOP = "https://www.picturebook-shop.example/shopapp/";
    /**
     * Name of the header the app adds to its requests; its value is expected to be "shop-app".
     */
    private static final String ACCESSED = "X-WELVOZA-ACCESSED-SYSTEM";
    /**
     * Header that carries the outside link when the NoAccess page is opened in its place.
     */
    private static final String EXURL = "X-WELVOZA-APP-EXURL";

    /**
     * Set by start() and shared by the helpers below; null until then.
     */
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private WebView webView;
    private ShadowWebView web;
    private WebViewClient client;

    /** ShadowWebView ignores remote debugging; this one keeps what the app asked for. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Null until the app calls the method; a Boolean rather than a boolean, so "never called"
         * can be told apart.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Before
    public void runTasksInOrder() {
        // AsyncTask work runs when it is started and its result is handed on at the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Uses ShopAppStart.launch, which waits for the categories, the menu and the first page, then
     * caches the views every test uses.
     */
    private void start(Intent intent) throws Exception {
        controller = ShopAppStart.launch(intent);
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
        web = shadowOf(webView);
        client = web.getWebViewClient();
    }

    private SharedPreferences loginCookie() {
        // The preferences file where the app keeps the two login cookies, under CookieToken and
        // CookieToken2.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginCookie", Context.MODE_PRIVATE);
    }

    /**
     * A main-frame GET with a user gesture and no headers, the way a tapped link arrives.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** A tapped link as the WebView engine handles it: the client is asked, then told of the page it starts. */
    private void tap(String url) {
        // true means the client handled the link itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(url)));
        String page = web.getLastLoadedUrl();
        // The engine would now report that page as started; a client that loaded yet another URL
        // here would fail the check below.
        client.onPageStarted(webView, page, null);
        assertEquals("the client opens the link's page itself", page, web.getLastLoadedUrl());
    }

    private static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        // A null adapter yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The engine records each page that it shows in the WebView's history. */
    private void shown() {
        // Without this, goBack has no entry to return to.
        web.pushEntryToHistory(web.getLastLoadedUrl());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startFillsCategoriesAndMenuAndOpensTopPage() throws Exception {
        // The static field outlives a test, so it is cleared first; assertFalse unboxes it below
        // and throws if the app never set it.
        DebuggingWebView.debugging = null;
        start(null);
        assertEquals(Arrays.asList("すべて", "絵本", "児童書", "おもちゃ"),
                items(((Spinner) activity.findViewById(R.id.type_select)).getAdapter()));
        ExpandableListAdapter menu = ((ExpandableListView) activity.findViewById(R.id.menu_list)).getExpandableListAdapter();
        // Group 0 has two children and group 1 none; the menu test relies on this shape.
        assertEquals(3, menu.getGroupCount());
        assertEquals(2, menu.getChildrenCount(0));
        assertEquals(0, menu.getChildrenCount(1));
        assertEquals(SHOP, web.getLastLoadedUrl());
        assertEquals("shop-app", web.getLastAdditionalHttpHeaders().get(ACCESSED));
        ImageView icon = activity.findViewById(R.id.loading_icon);
        // Glide sets the loading icon in the background, so only its drawable type is checked.
        ShopAppStart.waitUntil(() -> icon.getDrawable() instanceof GlideDrawable);
        assertTrue(icon.getDrawable() instanceof GlideDrawable);
        assertFalse("remote debugging is for debug builds", DebuggingWebView.debugging);
    }

    @Test
    public void startWithTheShopDownStillOpensTheTopPage() throws Exception {
        // Built without launch(), whose wait for both adapters would run its full 10 s here.
        ShopServer.start();
        // Set before the activity is built, so every request made during setup meets a server that
        // is down; cleared in finally so later tests find it up.
        System.setProperty(ShopServer.DOWN_PROPERTY, "true");
        try {
            activity = Robolectric.buildActivity(WebActivity.class).setup().get();
            webView = activity.findViewById(R.id.web_view);
            web = shadowOf(webView);
            ShopAppStart.waitUntil(() -> web.getLastLoadedUrl() != null);
        } finally {
            System.clearProperty(ShopServer.DOWN_PROPERTY);
        }
        assertEquals(SHOP, web.getLastLoadedUrl());
        // No menu could be loaded, yet the top page still opened.
        assertNull(((ExpandableListView) activity.findViewById(R.id.menu_list)).getExpandableListAdapter());
        client = web.getWebViewClient();
        // Both shouldInterceptRequest overloads return null, which leaves the WebView to fetch the
        // page itself.
        assertNull(client.shouldInterceptRequest(webView, request(SHOP)));
        assertNull(client.shouldInterceptRequest(webView, SHOP));
    }

    @Test
    public void startRestoresLoginCookiesAndOpensPushUrl() throws Exception {
        // Saved before start, so the activity has them to put back into CookieManager for the shop
        // URL.
        loginCookie().edit().putString("CookieToken", "Welvoza%5Fnet=abc").putString("CookieToken2", "Welvoza%2EShopTMP=def").commit();
        String pushed = SHOP + "shopapp_ehon01_top.asp";
        // PUSH_URL replaces the top page as the first page shown.
        start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.PUSH_URL, pushed));
        String cookies = CookieManager.getInstance().getCookie(SHOP);
        assertTrue(cookies, cookies.contains("Welvoza%5Fnet=abc") && cookies.contains("Welvoza%2EShopTMP=def"));
        assertEquals(pushed, web.getLastLoadedUrl());
    }

    @Test
    public void leftMenuOpensItsPagesAndHides() throws Exception {
        start(null);
        View menuView = activity.findViewById(R.id.left_menuview);
        ExpandableListView list = activity.findViewById(R.id.menu_list);
        // Hidden until the MENU button shows it.
        assertEquals(View.INVISIBLE, menuView.getVisibility());
        click(R.id.menu_button);
        assertEquals(View.VISIBLE, menuView.getVisibility());

        // A group with children only expands; one with none opens its url.
        list.performItemClick(null, 0, 0);
        assertEquals(SHOP, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, menuView.getVisibility());
        // The pull arrow shows only on a group that has children.
        assertEquals(View.VISIBLE, list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.pull_img).getVisibility());
        assertEquals(View.GONE, list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.pull_img).getVisibility());
        // With group 0 open and its 2 children shown, group 1 sits at flat position 3;
        // getFlatListPosition works this out.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertEquals(SHOP + "shopapp_jidousho_top.asp", web.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, menuView.getVisibility());

        click(R.id.menu_button);
        // Group 0 is still open, so its child 1 is at flat position 2 (group 0 at 0, child 0 at
        // 1).
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        assertEquals(SHOP + "shopapp_EhonSegment_age.asp?akb=01", web.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, menuView.getVisibility());

        click(R.id.menu_button);
        click(R.id.closeview);
        assertEquals(View.INVISIBLE, menuView.getVisibility());
    }

    @Test
    public void footerButtonsOpenTheirPagesAndGoBack() throws Exception {
        start(null);
        // Each shown() call puts the page just loaded into history; after the three buttons it
        // holds the top, order, cart and my-page entries.
        shown();
        click(R.id.footer_history_btn);
        assertEquals(SHOP + "shopping/shopapp_order_ref.asp", web.getLastLoadedUrl());
        shown();
        click(R.id.footer_gage_btn);
        assertEquals(SHOP + "shopping/shopapp_cart_modify.asp", web.getLastLoadedUrl());
        shown();
        click(R.id.footer_mypage_btn);
        assertEquals(SHOP + "my/shopapp_my_top.asp", web.getLastLoadedUrl());
        shown();
        assertEquals("shop-app", web.getLastAdditionalHttpHeaders().get(ACCESSED));
        click(R.id.footer_back_btn);
        // Back moves one entry, from my-page to cart; getUrl reads the history, not the last
        // request.
        assertEquals(SHOP + "shopping/shopapp_cart_modify.asp", webView.getUrl());
        click(R.id.footer_home_btn);
        assertEquals(SHOP, web.getLastLoadedUrl());
    }

    @Test
    public void categoryAndKeywordSearch() throws Exception {
        start(null);
        EditText input = activity.findViewById(R.id.search_text_input);
        ListView suggestions = activity.findViewById(R.id.suggest_list);

        // With the first category still selected, typing brings no suggestions.
        input.setText("ぞう");
        idle();
        assertEquals(0, items(suggestions.getAdapter()).size());

        input.setText("");
        // An empty keyword opens the top page rather than a search.
        click(R.id.search_btn);
        assertEquals(SHOP, web.getLastLoadedUrl());

        Spinner spinner = activity.findViewById(R.id.type_select);
        spinner.setSelection(1);
        idle();
        // The label shows the chosen category's name.
        assertEquals("絵本", ((TextView) activity.findViewById(R.id.type_label)).getText().toString());

        input.setText("えほん");
        idle();
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(Arrays.asList("えほん", "えほんセット", "しかけえほん", "ひっぱりえほん", "でんしゃのえほん", "おやすみえほん"),
                items(suggestions.getAdapter()));
        // Position 1 picks the second suggestion: the search URL carries sel=1 and the keyword
        // URL-encoded as UTF-8, and the list hides.
        suggestions.performItemClick(null, 1, 1);
        String search = SHOP + "shopapp_ehon01.asp?sel=1&K=";
        assertEquals(search + URLEncoder.encode("えほんセット", "UTF-8"), web.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, suggestions.getVisibility());

        // The previous page is marked finished before the next search, as the engine would do.
        client.onPageFinished(webView, web.getLastLoadedUrl());
        input.setText("でんしゃ");
        // Enter in the input starts a search, just as the button does.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(search + URLEncoder.encode("でんしゃ", "UTF-8"), web.getLastLoadedUrl());

        client.onPageFinished(webView, web.getLastLoadedUrl());
        spinner.setSelection(0);
        idle();
        input.setText("かず");
        click(R.id.search_btn);
        // Position 0 gives sel=3 while position 1 gave sel=1, so sel is not the spinner position.
        assertEquals(SHOP + "shopapp_ehon01.asp?sel=3&K=" + URLEncoder.encode("かず", "UTF-8"), web.getLastLoadedUrl());
    }

    @Test
    public void linksAreFilteredBySettings() throws Exception {
        start(null);
        String noAccess = "http://localhost:" + System.getProperty(ShopServer.PORT_PROPERTY) + "/shopapp/shopapp_noaccess.asp";

        // The String overload is handled too, and it loads the link with the app header.
        assertTrue(client.shouldOverrideUrlLoading(webView, SHOP + "shopapp_theme_top.asp"));
        assertEquals(SHOP + "shopapp_theme_top.asp", web.getLastLoadedUrl());
        assertEquals("shop-app", web.getLastAdditionalHttpHeaders().get(ACCESSED));

        // An http link to the shop's host is loaded over https on the same host and path.
        tap("http://picturebook-shop.example/shopapp/shopapp_goods.asp");
        assertEquals("https://picturebook-shop.example/shopapp/shopapp_goods.asp", web.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://picturebook-shop.example/shopapp/shopapp_cart.asp"));
        assertEquals("https://picturebook-shop.example/shopapp/shopapp_cart.asp", web.getLastLoadedUrl());

        // A link on the m. host moves to the top URL's host and /shopapp/ path and keeps its page
        // name.
        tap("http://m.picturebook-shop.example/shopapp_zukan01_top.asp");
        assertEquals(SHOP + "shopapp_zukan01_top.asp", web.getLastLoadedUrl());

        // Any other host opens NoAccess, with the link in the EXURL header and the app header
        // kept.
        tap("https://other.example/page?id=1");
        assertEquals(noAccess, web.getLastLoadedUrl());
        assertEquals("https://other.example/page?id=1", web.getLastAdditionalHttpHeaders().get(EXURL));
        assertEquals("shop-app", web.getLastAdditionalHttpHeaders().get(ACCESSED));

        // External page: the NoAccess page is fetched with both headers and names the link.
        WebResourceResponse page = client.shouldInterceptRequest(webView, request(noAccess));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = page.getData()) {
            in.transferTo(body);
        }
        assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("https://other.example/page?id=1"));
        assertNull(client.shouldInterceptRequest(webView, request(SHOP)));
    }

    @Test
    public void browserLinksAskBeforeLeavingTheApp() throws Exception {
        start(null);
        // The client takes over an empty urlprm but asks nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("browser://urlprm=")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String message = "nativemess=" + URLEncoder.encode("外部サイトを開きます", "UTF-8");
        // The form is urlprm=<url>&&&nativemess=<URL-encoded text>; the dialog shows the decoded
        // text, a newline, then the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("browser://urlprm=https://other.example/info&&&" + message)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("外部サイトを開きます\nhttps://other.example/info", shadowOf(dialog).getMessage().toString());
        // Confirming starts an ACTION_VIEW intent for the URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/info", browser.getDataString());

        // From here Robolectric throws ActivityNotFoundException when no activity can handle an
        // intent, so this custom-scheme URL cannot be opened and a toast is expected.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("browser://urlprm=welvoza://book?id=1")));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("アプリがインストールされていません。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginCookiesAreSavedAndSignOutClearsThem() throws Exception {
        start(null);
        String signIn = SHOP + "shopapp_signin_prc.asp";
        CookieManager cookies = CookieManager.getInstance();
        // Three cookies are set on the sign-in page; only the two login names should be saved.
        cookies.setCookie(signIn, "Welvoza%5Fnet=abc");
        cookies.setCookie(signIn, "Welvoza%2EShopTMP=def");
        cookies.setCookie(signIn, "other=1");
        client.onPageFinished(webView, signIn);
        assertEquals("Welvoza%5Fnet=abc", loginCookie().getString("CookieToken", "").trim());
        assertEquals("Welvoza%2EShopTMP=def", loginCookie().getString("CookieToken2", "").trim());
        // Exactly 2 entries, so other=1 was not kept.
        assertEquals(2, loginCookie().getAll().size());

        // Signing out empties both the cookie store for the shop and the saved preferences.
        tap(SHOP + "shopapp_signout.asp");
        assertNull(cookies.getCookie(signIn));
        assertTrue(loginCookie().getAll().isEmpty());
    }

    @Test
    public void pageFinishedHidesLoadingAndRewritesImages() throws Exception {
        start(null);
        View loading = activity.findViewById(R.id.loadingview);
        client.onPageStarted(webView, SHOP, null);
        // Shown when the page starts and hidden when it finishes.
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(webView, SHOP);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(web.getLastLoadedUrl().contains("imageSrc.replace('http://', '//')"));
    }

    @Test
    public void backKeyGoesBackThenCloses() throws Exception {
        start(null);
        shown();
        click(R.id.footer_mypage_btn);
        shown();
        // The first back goes back one page in history; with no page left, the next one finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(SHOP, webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
