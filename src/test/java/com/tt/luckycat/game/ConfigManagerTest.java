/*
 * Checks LuckyCatToBConfigManager after init with the test host's config, whose network layer is
 * wrapped in a recording proxy. setUp installs the proxy, inits the singleton, clears the recorded
 * requests, logs the host in as user 10001 and adds an empty-success route for /p. The tests then
 * read results three ways: the manager's return values, the headers the proxy caught in sent, and
 * the requests that TestHost recorded.
 */
package com.tt.luckycat.game;

import static org.junit.Assert.*;

import com.bytedance.ug.product.luckycat.impl.config.ILuckyCatToBNetworkConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfig;
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager;
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config manager with the test host: aid rule, guard, common headers, login. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * The path /p matches the route added in setUp, so calls to it succeed without a network.
     */
    private static final String URL = "https://reward-api.example/p";
    /**
     * The singleton is shared with every other test in the process, and setUp inits it again
     * before each test.
     */
    private final LuckyCatToBConfigManager m = LuckyCatToBConfigManager.getInstance();
    /** The headers the host's transport was last given. */
    private Map<String, String> sent;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        LuckyCatToBConfig config = TestHost.config();
        ILuckyCatToBNetworkConfig net = config.getNetworkConfig();
        // Every execute* call records its last argument as the header map before delegating, so
        // sent shows exactly what the host was given; a call with null headers sets sent to null.
        config.setNetworkConfig((ILuckyCatToBNetworkConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ILuckyCatToBNetworkConfig.class}, (p, method, args) -> {
                    if (method.getName().startsWith("execute")) sent = (Map<String, String>) args[args.length - 1];
                    return method.invoke(net, args);
                }));
        m.init(RuntimeEnvironment.getApplication(), config);
        TestHost.requests.clear();
        // A non-zero user id is what makes user_id appear in the urls and params below, since
        // ConfigNeutralTest sees none with id 0.
        TestHost.userId = 10001;
        TestHost.routes.put("/p", r -> TestHost.ok(new JSONObject()));
    }

    @Test
    public void aidRule() {
        // Host params first, then an existing aid is corrected and the separators tidied.
        assertEquals(URL + "?aid=1128&x=1&user_id=10001", m.addCommonParams(URL + "?aid=13&x=1", true));
        // The '&' right after '?' and the trailing '&' are removed while aid is corrected.
        assertEquals(URL + "?aid=1128&user_id=10001", m.addCommonParams(URL + "?&aid=13&", true));
        // The url has no aid, so none is added, only user_id.
        assertEquals(URL + "?x=1&user_id=10001", m.addCommonParams(URL + "?x=1", true));
        Map<String, String> params = new HashMap<>();
        params.put("aid", "13");
        params.put("luckycat_tob_version_name", "old");
        // aid is corrected to the configured app id, the version name is overwritten, and user_id
        // is added.
        m.putCommonParams(params, true);
        assertEquals("1128", params.get("aid"));
        assertEquals("3.0.0", params.get("luckycat_tob_version_name"));
        assertEquals("10001", params.get("user_id"));
        params.clear();
        // On an empty map aid stays absent: it is only corrected, never added.
        m.putCommonParams(params, true);
        assertFalse(params.containsKey("aid"));
    }

    @Test
    public void guardAndHeaders() throws Exception {
        // The ftp scheme is refused before sending; the response carries BLOCKED_CODE both as its
        // code and as err_no in its JSON body.
        NetResponse blocked = m.executeGet(1000, "ftp://reward-api.example/p", null);
        assertEquals(NetworkGuard.BLOCKED_CODE, blocked.getCode());
        assertEquals(NetworkGuard.BLOCKED_CODE, new JSONObject(blocked.getContent()).getInt("err_no"));
        // A string that is not a url is refused the same way for a POST.
        assertEquals(NetworkGuard.BLOCKED_CODE, m.executePost(1000, "not a url", new JSONObject()).getCode());
        // No blocked call reached the host's transport.
        assertTrue(TestHost.requests.isEmpty());

        Map<String, String> mine = new HashMap<>();
        mine.put("x-luckycat-aid", "13");
        mine.put("k", "v");
        // Caller headers are kept, a caller's x-luckycat-aid is overwritten with the app id, and
        // the device id header is added.
        assertEquals(200, m.executeGet(1000, URL, mine).getCode());
        assertEquals("v", sent.get("k"));
        assertEquals("1128", sent.get("x-luckycat-aid"));
        assertEquals("did-test", sent.get("x-luckycat-did"));
        // The GET url gets user_id as a query parameter.
        assertEquals("10001", TestHost.last("/p").param("user_id"));
        m.executePost(1000, URL, new JSONObject());
        assertEquals("1128", sent.get("x-luckycat-aid"));
        // The raw GET adds nothing.
        m.executeGet(URL, null);
        // The proxy saw null headers, and no user_id went into the url.
        assertNull(sent);
        assertNull(TestHost.last("/p").param("user_id"));
    }

    @Test
    public void loginThroughHost() {
        // A user id of 0 counts as logged out.
        TestHost.userId = 0;
        assertFalse(m.isLogin());
        // Success adds 1 and failure adds 10, so a count of 1 means exactly one success and no
        // failure; the count is read without waiting, so the callback must have run before login
        // returned.
        int[] told = new int[1];
        m.login(null, "weixin", "", new ILoginCallback() {
            public void loginSuccess() { told[0]++; }
            public void loginFailed(int errCode, String errMsg) { told[0] += 10; }
        });
        assertEquals(1, told[0]);
        assertTrue(m.isLogin());
        // After the host's login the manager reports the id 10001.
        assertEquals(10001, m.getUserId());
    }
}
