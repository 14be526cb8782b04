/*
 * Checks GamebaseInternalReport against a local LogCollectorServer. setUp writes the collector's
 * URL into the app's manifest metadata and then runs activeApp2. The test builds a report from
 * stability settings parsed from JSON and feeds it five failed initialize results. It then reads
 * what the collector received. The configuration is set on GamebaseSystemInfo before the first
 * result, as initialize does.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.logcollector.LogCollectorServer;

/**
 * The internal report as initialize makes it (with the launching's stability settings): the
 * fifth initialize failure in a row, and only it, reaches the log collector under the report's
 * own project key.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalReportTest {
    private final LogCollectorServer server = new LogCollectorServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The package info may have no metadata Bundle; one is then created and stored back so the
        // keys below land in the app's metadata.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (metaData == null) {
            metaData = new Bundle();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        }
        // The settings URL and the collector URL both point at the same server, so the logger's
        // settings and log requests both reach it.
        metaData.putString("cynovio_logger_collector_url", server.baseUrl());
        metaData.putString("cynovio_logger_settings_url", server.baseUrl());
        // What the SDK's start-up provider does: preferences, system info and language.
        GamebaseCore.getInstance().activeApp2(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initializeFailureIsReportedToTheCollector() throws Exception {
        // The appKey here must come back as the log's projectName, not the game's app id.
        LaunchingStability stability = ValueObject.fromJson(
                "{\"appKey\":\"stability-key\",\"appKeyVersion\":3,\"logLevel\":\"DEBUG\",\"useFlag\":true}",
                LaunchingStability.class);
        GamebaseInternalReport report = new GamebaseInternalReport(RuntimeEnvironment.getApplication(), stability, "real", "SANDBOX");
        GamebaseConfiguration configuration = GamebaseConfiguration.newBuilder("6ypq5kwa", "1.0.0", "GG").build();
        GamebaseSystemInfo.getInstance().setConfiguration(configuration); // as initialize does before its result

        // The report counts the failures (CountRule): the fifth one in a row is sent.
        for (int i = 0; i < 5; i++) {
            // Each result carries only a LAUNCHING_SERVER_ERROR from the GamebaseCore domain.
            report.onValue(new GamebaseCoreDataInitializeResult(configuration, null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", GamebaseError.LAUNCHING_SERVER_ERROR)));
        }

        // The log is sent at WARN with body FAILED_MULTIPLE_TIMES although the stability logLevel
        // is DEBUG. The error code is sent as a string user field.
        JSONObject log = server.takeLog(10000);
        assertNotNull(log);
        assertEquals("stability-key", log.getString("projectName"));
        assertEquals("Init", log.getString("logType"));
        assertEquals("FAILED_MULTIPLE_TIMES", log.getString("body"));
        assertEquals("WARN", log.getString("logLevel"));
        assertEquals(String.valueOf(GamebaseError.LAUNCHING_SERVER_ERROR), log.getJSONObject("_userFields").getString("GBErrorCode"));
        // A null from this second takeLog shows that the five failures produced exactly one log.
        assertNull(server.takeLog(500));
    }
}
