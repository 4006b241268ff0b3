/*
 * Checks how DefineAPI and PostAsyncTask report failure. Answers come back on the main looper, so
 * each test collects them in a list and calls ShopAppStart.waitUntil until the expected count has
 * arrived.
 */
package com.welvoza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.welvoza.shopapp.util.DefineAPI;
import com.welvoza.shopapp.util.PostAsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class DefineAPITest {
    private static final String SHOP = "https://www.picturebook-shop.example/shopapp/";

    @Test
    public void settingsThatCannotBeReadAnswerFailure() throws Exception {
        ShopServer.start();
        List<Object> answers = new ArrayList<>();
        DefineAPI api = new DefineAPI();
        // A file the server cannot give back: the callback must get false and null.
        api.get_setting(SHOP + "missing.xml", RuntimeEnvironment.getApplication(),
                (ok, setting) -> { answers.add(ok); answers.add(setting); });
        // An XML settings file handed to the JSON reader, which is expected to fail on it in the
        // same way.
        api.get_setting_json(SHOP + "url_setting.xml", RuntimeEnvironment.getApplication(),
                (ok, data) -> { answers.add(ok); answers.add(data); });
        // Each callback adds a pair, so a size of 4 means both have answered; both pairs should be
        // (false, null), so the checks hold in either order.
        ShopAppStart.waitUntil(() -> answers.size() == 4);
        assertEquals(4, answers.size());
        assertEquals(false, answers.get(0));
        assertNull(answers.get(1));
        assertEquals(false, answers.get(2));
        assertNull(answers.get(3));
    }

    @Test
    public void aPostThatIsRedirectedIsItsAnswerOnlyWhenRedirectsAreCut() throws Exception {
        // Port 0 takes any free port, and the server is bound on loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context "/" matches every path, so /moved is answered with the same 302.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", "/moved");
            // -1 sends the headers with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/post";
        List<Bundle> answers = new ArrayList<>();
        try {
            // true cuts redirects and false follows them; each task starts only after the previous
            // answer has arrived.
            for (boolean cutRedirect : new boolean[] {true, false}) {
                new PostAsyncTask(RuntimeEnvironment.getApplication(), url,
                        new Handler(message -> answers.add(message.getData())), cutRedirect).execute();
                // Computed before the wait because the lambda needs a fixed target: 1 on the first
                // pass, 2 on the second.
                int count = answers.size() + 1;
                ShopAppStart.waitUntil(() -> answers.size() == count);
            }
        } finally {
            server.stop(0);
        }
        // With redirects cut, the 302 itself is the answer and counts as success; when they are
        // followed they lead to a 302 each time, so no final page comes back and the post fails.
        assertEquals(true, answers.get(0).getBoolean("http_post_success"));
        assertEquals(false, answers.get(1).getBoolean("http_post_success"));
    }
}
