/*
 * Sends JSON requests to UnityBridge.request, shaped with a uri, a header.transactionId and an
 * optional payload, and checks the JSON replies. The tests cover three paths: a core user-id set
 * and get round trip, an unknown action, and logger actions whose log must reach a local collector
 * server. The logger test points the collector and settings URLs at that server through the app's
 * meta-data, then pumps the main looper while polling the server.
 */
package unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.cynovio.android.unity.core.UnityBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.logcollector.LogCollectorServer;

/** Unity's toast:// requests through UnityBridge and the actions ModuleLoader registers. */
@RunWith(RobolectricTestRunner.class)
public class UnityCoreBridgeTest {
    @Before
    public void setUp() {
        // Robolectric's setup() creates, starts and resumes the activity, so each test begins with
        // a fresh Unity current activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static JSONObject request(String uri, JSONObject payload) throws Exception {
        // The transaction id comes from the uri's hash, so the reply can be matched to its
        // request; the getUserId assertion checks that it is echoed back.
        JSONObject request = new JSONObject().put("uri", uri)
                .put("header", new JSONObject().put("transactionId", "t-" + uri.hashCode()));
        if (payload != null) {
            request.put("payload", payload);
        }
        // The bridge takes and returns JSON as strings, so the reply is parsed back into an
        // object.
        return new JSONObject(UnityBridge.request(request.toString()));
    }

    @Test
    public void coreBridgeSetsAndGetsUserId() throws Exception {
        assertTrue(request("toast://core/setUserId", new JSONObject().put("userId", "gamer-1"))
                .getJSONObject("header").getBoolean("isSuccessful"));
        JSONObject reply = request("toast://core/getUserId", null);
        assertEquals("gamer-1", reply.getJSONObject("payload").getString("userId"));
        assertEquals("t-" + "toast://core/getUserId".hashCode(), reply.getJSONObject("header").getString("transactionId"));

        // A setUserId call with an empty payload is rejected with resultCode 1.
        JSONObject header = request("toast://core/setUserId", new JSONObject()).getJSONObject("header");
        assertEquals(1, header.getInt("resultCode")); // INVALID_PARAMETER: no userId
    }

    @Test
    public void unknownActionAnswersNotSupported() throws Exception {
        // The core scheme is known but the action is not, which gives isSuccessful false and
        // resultCode 2.
        JSONObject header = request("toast://core/noSuchAction", null).getJSONObject("header");
        assertEquals(false, header.getBoolean("isSuccessful"));
        assertEquals(2, header.getInt("resultCode"));
    }

    @Test
    public void loggerActionsReachTheLogger() throws Exception {
        LogCollectorServer server = new LogCollectorServer();
        server.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            // The mutable package info lets the test edit the installed app's meta-data.
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            Bundle metaData = info.applicationInfo.metaData != null ? info.applicationInfo.metaData : new Bundle();
            metaData.putString("cynovio_logger_collector_url", server.baseUrl());
            metaData.putString("cynovio_logger_settings_url", server.baseUrl());
            // The bundle is assigned back because a newly made one is not attached to the package
            // info until it is.
            info.applicationInfo.metaData = metaData;

            JSONObject log = new JSONObject().put("type", "NORMAL").put("level", "info").put("message", "from unity");
            // Order matters: a log sent before initialize answers resultCode 101.
            assertEquals(101, request("toast://logger/proj-u/log", log).getJSONObject("header").getInt("resultCode"));
            assertTrue(request("toast://logger/proj-u/initialize", new JSONObject().put("projectKey", "proj-u")
                    .put("serviceZone", "REAL").put("setting", "DEFAULT")).getJSONObject("header").getBoolean("isSuccessful"));
            assertTrue(request("toast://logger/proj-u/log", log).getJSONObject("header").getBoolean("isSuccessful"));

            String body = null;
            // The loop runs at most 50 rounds. Each round idles the main looper so posted work
            // runs, then waits up to 200 for a log, and it stops once the body matches.
            for (int i = 0; i < 50 && !"from unity".equals(body); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                JSONObject received = server.takeLog(200);
                body = received != null ? received.optString("body") : null;
            }
            assertEquals("from unity", body);
        } finally {
            // Shutting down in finally frees the server even when an assertion fails.
            server.shutdown();
        }
    }
}
