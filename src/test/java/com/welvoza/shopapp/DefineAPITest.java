package com.welvoza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.welvoza.shopapp.util.DefineAPI;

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
        api.get_setting(SHOP + "missing.xml", RuntimeEnvironment.getApplication(),
                (ok, setting) -> { answers.add(ok); answers.add(setting); });
        api.get_setting_json(SHOP + "url_setting.xml", RuntimeEnvironment.getApplication(),
                (ok, data) -> { answers.add(ok); answers.add(data); });
        ShopAppStart.waitUntil(() -> answers.size() == 4);
        assertEquals(4, answers.size());
        assertEquals(false, answers.get(0));
        assertNull(answers.get(1));
        assertEquals(false, answers.get(2));
        assertNull(answers.get(3));
    }
}
