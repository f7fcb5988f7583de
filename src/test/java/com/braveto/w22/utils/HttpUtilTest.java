package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every server URL comes from the one "server_url" setting, read on each call. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void urlsAreBuiltOnTheSetting() {
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "server_url", "http://127.0.0.1:1/srv");
        String base = "http://127.0.0.1:1/srv/";
        assertEquals(base + "api/public/index.php/", HttpUtil.getPHPUrlWithAction(""));
        assertEquals(base + "findHrInfosOfPage.action", HttpUtil.getURLWithActionNameRead("findHrInfosOfPage.action"));
        // the account service's address is a hidden blank: it goes to the setting
        assertEquals(base, HttpUtil.resolve(""));
        assertEquals(base + "users/pin", HttpUtil.resolve("/users/pin"));
        assertEquals("https://example.org/x", HttpUtil.resolve("https://example.org/x"));
    }
}
