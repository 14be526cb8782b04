package unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.cynovio.android.unity.core.UnityBridge;
import com.pridalio.android.gamebase.unity.communicator.GamebaseUnityPlugin;
import com.pridalio.android.gamebase.unity.communicator.UnityMessageReceiver;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.logcollector.LogCollectorServer;

/** The two Unity bridges as Unity calls them: gamebase:// schemes (UnityMessageReceiver) and toast:// requests (UnityBridge). */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebaseUnityPlugin.setEngineInformation();
        UnityMessageReceiver.initialize("com.pridalio.android.gamebase.plugin.GamebaseUtilPlugin");
        UnityMessageReceiver.initialize("com.pridalio.android.gamebase.plugin.GamebaseNetworkPlugin");
        out = System.out;
        System.setOut(new PrintStream(unity, true));
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    private static String message(String scheme, String jsonData) throws Exception {
        return new JSONObject().put("scheme", scheme).put("handle", 7).put("jsonData", jsonData)
                .put("gameObjectName", "Game").put("responseMethodName", "OnReply").toString();
    }

    @Test
    public void alertEventRepliesToUnityWhenClicked() throws Exception {
        UnityMessageReceiver.getAsync(message("gamebase://showAlertEvent", "{\"title\":\"T\",\"message\":\"M\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        assertEquals("", unity.toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String sent = unity.toString().trim();
        assertTrue(sent, sent.startsWith("Game.OnReply: "));
        JSONObject reply = new JSONObject(sent.substring("Game.OnReply: ".length()));
        assertEquals("gamebase://showAlertEvent", reply.getString("scheme"));
        assertEquals(7, reply.getInt("handle"));
        assertTrue(reply.isNull("gamebase"));
    }

    @Test
    public void alertEventWithBadDataRepliesParseError() throws Exception {
        UnityMessageReceiver.getAsync(message("gamebase://showAlertEvent", "not json"));
        JSONObject reply = new JSONObject(unity.toString().trim().substring("Game.OnReply: ".length()));
        assertEquals(4, new JSONObject(reply.getString("gamebase")).getInt("code"));
    }

    @Test
    public void toastShowsOnlyKnownDurations() throws Exception {
        UnityMessageReceiver.getAsync(message("gamebase://showToastWithType", "{\"message\":\"hello\",\"duration\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        UnityMessageReceiver.getAsync(message("gamebase://showToastWithType", "{\"message\":\"other\",\"duration\":5}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void networkSchemesAnswerSync() throws Exception {
        JSONObject connected = new JSONObject(UnityMessageReceiver.getSync(message("gamebase://isConnected", "")));
        assertTrue(connected.getBoolean("isConnected"));
        String type = UnityMessageReceiver.getSync(message("gamebase://getType", ""));
        assertTrue(type, Integer.parseInt(type) >= 0);
    }

    private static JSONObject request(String uri, JSONObject payload) throws Exception {
        JSONObject request = new JSONObject().put("uri", uri)
                .put("header", new JSONObject().put("transactionId", "t-" + uri.hashCode()));
        if (payload != null) {
            request.put("payload", payload);
        }
        return new JSONObject(UnityBridge.request(request.toString()));
    }

    @Test
    public void coreBridgeSetsAndGetsUserId() throws Exception {
        assertTrue(request("toast://core/setUserId", new JSONObject().put("userId", "gamer-1"))
                .getJSONObject("header").getBoolean("isSuccessful"));
        JSONObject reply = request("toast://core/getUserId", null);
        assertEquals("gamer-1", reply.getJSONObject("payload").getString("userId"));
        assertEquals("t-" + "toast://core/getUserId".hashCode(), reply.getJSONObject("header").getString("transactionId"));

        JSONObject header = request("toast://core/setUserId", new JSONObject()).getJSONObject("header");
        assertEquals(1, header.getInt("resultCode")); // INVALID_PARAMETER: no userId
    }

    @Test
    public void unknownActionAnswersNotSupported() throws Exception {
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
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            Bundle metaData = info.applicationInfo.metaData != null ? info.applicationInfo.metaData : new Bundle();
            metaData.putString("cynovio_logger_collector_url", server.baseUrl());
            metaData.putString("cynovio_logger_settings_url", server.baseUrl());
            info.applicationInfo.metaData = metaData;

            JSONObject log = new JSONObject().put("type", "NORMAL").put("level", "info").put("message", "from unity");
            assertEquals(101, request("toast://logger/proj-u/log", log).getJSONObject("header").getInt("resultCode"));
            assertTrue(request("toast://logger/proj-u/initialize", new JSONObject().put("projectKey", "proj-u")
                    .put("serviceZone", "REAL").put("setting", "DEFAULT")).getJSONObject("header").getBoolean("isSuccessful"));
            assertTrue(request("toast://logger/proj-u/log", log).getJSONObject("header").getBoolean("isSuccessful"));

            String body = null;
            for (int i = 0; i < 50 && !"from unity".equals(body); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                JSONObject received = server.takeLog(200);
                body = received != null ? received.optString("body") : null;
            }
            assertEquals("from unity", body);
        } finally {
            server.shutdown();
        }
    }
}
