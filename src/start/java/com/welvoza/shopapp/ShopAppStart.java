/*
 * Runs the app's WebActivity under Robolectric against ShopServer and reports what its first
 * screen shows. launch starts the server, sets up the activity and calls waitUntil, which drains
 * the main looper until the categories, the menu and a first page are in place; other tests reuse
 * both methods. The start test then reads the spinner, the expandable menu and the WebView's last
 * request, and draws the window into a PNG.
 */
package com.welvoza.shopapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.welvoza.shopapp.activity.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import shopstub.ShopServer;

/**
 * The app's start here: WebActivity launched in Robolectric (the Android host) against the shop's
 * stand-in server. It prints what the screen holds and writes target/shopapp-start.png.
 * Run it with: mvn -q test -Dtest=ShopAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopAppStart {

    /** Starts the stand-in server and WebActivity, and waits until the settings and the menu have loaded. */
    public static ActivityController<WebActivity> launch(android.content.Intent intent) throws Exception {
        // Started before the activity is built, so the requests made during setup find the server
        // answering.
        ShopServer.start();
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity activity = controller.get();
        Spinner spinner = activity.findViewById(R.id.type_select);
        ExpandableListView menu = activity.findViewById(R.id.menu_list);
        // All three must hold: the category adapter, the menu adapter and a first URL loaded into
        // the WebView. waitUntil gives up at its deadline without failing, so callers still assert
        // what they need.
        waitUntil(() -> spinner.getAdapter() != null && menu.getExpandableListAdapter() != null
                && shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl() != null);
        return controller;
    }

    /** Runs the main looper, where background tasks post their results, until the condition holds (10 s at most). */
    public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // One idle before the first check, so results that are already posted count even when the
        // condition then holds at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The pause gives background threads time to post; each pass then runs whatever they
            // posted on the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        WebActivity activity = launch(null).get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        System.out.println("Page loaded: " + web.getLastLoadedUrl() + " with headers " + web.getLastAdditionalHttpHeaders());

        Spinner spinner = activity.findViewById(R.id.type_select);
        StringBuilder categories = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Joins names with ", " and puts none before the first: items A, B, C print as "A, B,
            // C".
            categories.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
        }
        System.out.println("Categories: " + categories);

        ExpandableListAdapter menu = ((ExpandableListView) activity.findViewById(R.id.menu_list)).getExpandableListAdapter();
        System.out.println("Menu (shown by the MENU button):");
        for (int g = 0; g < menu.getGroupCount(); g++) {
            StringBuilder children = new StringBuilder();
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                // The first child follows " > " and the rest follow ", "; a group with no children
                // prints its label alone.
                children.append(c == 0 ? " > " : ", ").append(((com.welvoza.shopapp.util.ItemMenu) menu.getChild(g, c)).getName());
            }
            // With no view to reuse, a new group view is built only to read its label text.
            View group = menu.getGroupView(g, false, null, (ExpandableListView) activity.findViewById(R.id.menu_list));
            System.out.println("  " + ((android.widget.TextView) group.findViewById(R.id.group_txt)).getText() + children);
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window size; Bitmap.createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if the target directory does
        // not exist.
        File png = new File("target/shopapp-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }
}
