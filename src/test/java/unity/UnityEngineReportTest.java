/*
 * Checks that, after GamebaseUnityPlugin.setEngineInformation, GamebaseJsonUtil.optString reports
 * a JSON-null field to Unity only once per key. UnityPlayer.UnitySendMessage prints each message
 * as "gameObject.method: message", so setUp redirects System.out into a byte buffer and tearDown
 * restores it.
 */
package unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.unity.communicator.GamebaseUnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The gamebase:// side's link to Unity (GamebaseUnityPlugin.setEngineInformation): what the plugins report reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public class UnityEngineReportTest {
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebaseUnityPlugin.setEngineInformation();
        out = System.out;
        // Autoflush pushes each println into the buffer as soon as it is printed.
        System.setOut(new PrintStream(unity, true));
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    @Test
    public void nullFieldIsReportedToUnityOncePerKey() throws Exception {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
        JSONObject json = new JSONObject().put("nickname", JSONObject.NULL).put("message", "hi");
        GamebaseJsonUtil.optString(json, "nickname");
        GamebaseJsonUtil.optString(json, "nickname");
        assertEquals("hi", GamebaseJsonUtil.optString(json, "message"));
        // Only lines for the PLUGIN_TYPE game object count: two reads of the null "nickname" give
        // one report, and the non-null "message" read gives none.
        String[] sent = java.util.Arrays.stream(unity.toString().split("\n"))
                .filter(line -> line.startsWith("PLUGIN_TYPE.")).toArray(String[]::new);
        assertEquals(1, sent.length);
        assertTrue(sent[0], sent[0].startsWith("PLUGIN_TYPE.OnLogReport: ") && sent[0].contains("key: nickname"));
    }
}
