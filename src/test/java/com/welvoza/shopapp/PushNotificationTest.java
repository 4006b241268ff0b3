/*
 * Feeds messages to MyFirebaseMessagingService by hand, reads the notification it posts, then
 * delivers that notification's tap intent to a running WebActivity. A shop URL is expected to open
 * as it is. An outside URL is expected to open through the NoAccess page on ShopServer, with the
 * link carried in a header.
 */
package com.welvoza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.welvoza.shopapp.activity.WebActivity;
import com.welvoza.shopapp.util.MyFirebaseMessagingService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final String PAGE = "https://www.picturebook-shop.example/shopapp/shopapp_theme_top.asp";

    private Notification receive(MyFirebaseMessagingService service, String notificationBody, String targetUrl) {
        // The data map always carries the same title and body; notificationBody is the
        // notification part, and null stands for a data-only message.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "お知らせ", "body", "データの本文", "target_url", targetUrl), notificationBody));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under id 123456, and a later notification with the same id replaces
        // the earlier one, so this returns the latest.
        return shadowOf(manager).getNotification(123456);
    }

    @Test
    public void messageBecomesNotificationThatOpensItsUrl() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Notification notification = receive(service, "新刊が入りました", PAGE);
        // The title is fixed; it is not taken from the data's title.
        assertEquals("Welvoza Shop", shadowOf(notification).getContentTitle().toString());
        assertEquals("新刊が入りました", shadowOf(notification).getContentText().toString());
        // A copy of the intent held by the PendingIntent, so that it can be delivered later as a
        // new intent.
        Intent tap = new Intent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(PAGE, tap.getStringExtra(WebActivity.PUSH_URL));

        // A data-only message has no notification part: its data body is shown.
        Notification dataOnly = receive(service, null, "https://other.example/sale");
        assertEquals("データの本文", shadowOf(dataOnly).getContentText().toString());
        // The outside URL is still passed on unchanged in PUSH_URL; the activity decides where it
        // leads.
        Intent external = shadowOf(dataOnly.contentIntent).getSavedIntent();
        assertEquals("https://other.example/sale", external.getStringExtra(WebActivity.PUSH_URL));

        // Tapped while the app runs: a shop page opens in the app, any other through the NoAccess page.
        ActivityController<WebActivity> app = ShopAppStart.launch(null);
        ShadowWebView web = shadowOf((WebView) app.get().findViewById(R.id.web_view));
        // newIntent hands the intent to the activity that is already running, as a tap on the
        // notification would.
        app.newIntent(tap);
        assertEquals(PAGE, web.getLastLoadedUrl());
        app.newIntent(external);
        // The NoAccess page lives on the local server, at the port kept in its system property.
        assertEquals("http://localhost:" + System.getProperty(ShopServer.PORT_PROPERTY) + "/shopapp/shopapp_noaccess.asp", web.getLastLoadedUrl());
        assertEquals("https://other.example/sale", web.getLastAdditionalHttpHeaders().get("X-WELVOZA-APP-EXURL"));
    }
}
