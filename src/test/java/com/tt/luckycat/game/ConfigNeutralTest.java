/*
 * Checks that LuckyCatToBConfigManager falls back to neutral values when init was never called:
 * requests return the shared NetResponse.DEFAULT without sending anything, the ids are empty or
 * zero, and the common params use app id 0.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config manager before any init: neutral values, nothing sent. */
@RunWith(RobolectricTestRunner.class)
public class ConfigNeutralTest {

    @Test
    public void neutralWithoutHostConfig() throws Exception {
        LuckyCatToBConfigManager m = LuckyCatToBConfigManager.getInstance();
        // assertSame requires the very same DEFAULT instance, not just an equal response.
        assertSame(NetResponse.DEFAULT, m.executeGet(1000, "https://h.example/p", null));
        assertSame(NetResponse.DEFAULT, m.executePost(1000, "https://h.example/p", new JSONObject()));
        assertEquals("", m.getDeviceId());
        assertNull(m.getExtraConfig());
        assertFalse(m.isLogin());
        assertEquals(0, m.getUserId());
        assertTrue(m.isRefreshEnabled());
        // getAppId() is 0, so an existing aid becomes "0".
        assertEquals("https://h.example/p?aid=0&x=1", m.addCommonParams("https://h.example/p?aid=13&x=1", true));
        Map<String, String> params = new HashMap<>();
        m.putCommonParams(params, false);
        // The host version fields are still written without a config, as "" and "0", while aid
        // stays absent.
        assertEquals("", params.get("host_version_name"));
        assertEquals("0", params.get("host_version_code"));
        assertFalse(params.containsKey("aid"));
    }
}
