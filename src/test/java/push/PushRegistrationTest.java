/*
 * Tests PushManager's registration calls end to end against a local push server that each test
 * starts on its own and reaches through a system property. Each test initializes PushManager with
 * its own app key, makes asynchronous calls, and turns their callbacks into plain return values
 * with await, which idles Robolectric's main looper until a result arrives. The server is then
 * read back directly to check what was stored or removed. The tests cover registering, querying
 * and unregistering, a query for a token the server has dropped, and registering with no active
 * network.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.push.PushServerStandIn;

/**
 * Registering a token with an agreement, querying it back, and the failure without a
 * token, through PushManager against the push server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    /**
     * Started fresh in every setUp, so registrations never carry over between tests.
     */
    private PushServerStandIn server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        server = new PushServerStandIn();
        // The URL is set before any PushManager call in the tests; tearDown clears it so a later
        // test never sees an earlier test's port.
        System.setProperty("cynovio.push.server_url", server.start());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("cynovio.push.server_url");
        server.shutdown();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper on each round so that callbacks posted to
     * the main thread get to run. A callback that never fires fails the assertion with a message
     * instead of hanging. A callback that stores null is treated the same as one that never fired.
     */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no result before the timeout", result.get());
        return result.get();
    }

    /**
     * Holds both callback arguments so that one AtomicReference can carry them. The Outcome itself
     * is non-null even when the user is null, so await still returns on a failure without a user.
     */
    private static final class Outcome {
        final PushResult result;
        final PushUser user;

        Outcome(PushResult result, PushUser user) {
            this.result = result;
            this.user = user;
        }
    }

    /**
     * Turns the asynchronous registerAgreement call into a blocking one that returns the result
     * and user the callback gave.
     */
    private Outcome register(NotificationAgreement agreement) throws InterruptedException {
        final AtomicReference<Outcome> outcome = new AtomicReference<>();
        PushManager.registerAgreement(context, agreement, new UserResultCallback() {
            @Override
            public void onResult(PushResult result, PushUser pushUser) {
                outcome.set(new Outcome(result, pushUser));
            }
        });
        return await(outcome);
    }

    @Test
    public void registerThenQueryReturnsTheRegisteredAgreement() throws Exception {
        PushManager.initialize("FCM", PushConfig.builder(context, "appkey-register")
                .setCountry("KR").setLanguage("ko").build());

        NotificationAgreement agreement = NotificationAgreement.builder(true)
                .setAdvertisementAllowed(true).setNightAdvertisementAllowed(false).build();
        Outcome registered = register(agreement);
        assertTrue(registered.result.toString(), registered.result.isSuccess());

        // Looks the registration up on the server under the app key and the token the callback
        // returned. This checks that the config's country and language were sent with it.
        JSONObject stored = server.registration("appkey-register", registered.user.getToken());
        assertNotNull(stored);
        assertEquals("KR", stored.getString("country"));
        assertEquals("ko", stored.getString("language"));

        final AtomicReference<Outcome> queried = new AtomicReference<>();
        PushManager.requestDeviceToken(context, new DeviceResultCallback() {
            @Override
            public void onResult(PushResult result, PushUser pushUser) {
                queried.set(new Outcome(result, pushUser));
            }
        });
        // The query has to give back the same token and the same three agreement flags that were
        // registered, including the false night-advertisement flag.
        Outcome query = await(queried);
        assertTrue(query.result.toString(), query.result.isSuccess());
        assertEquals(registered.user.getToken(), query.user.getToken());
        assertTrue(query.user.getAgreement().isNotificationAllowed());
        assertTrue(query.user.getAgreement().isAdvertisementAllowed());
        assertFalse(query.user.getAgreement().isNightAdvertisementAllowed());

        final AtomicReference<PushResult> unregistered = new AtomicReference<>();
        PushManager.unregister(context, new StringResultCallback() {
            @Override
            public void onResult(PushResult result, String token) {
                unregistered.set(result);
            }
        });
        assertTrue(await(unregistered).isSuccess());
        // After a successful unregister, the server no longer has an entry for that token.
        assertNull(server.registration("appkey-register", registered.user.getToken()));
    }

    @Test
    public void queryOfATokenTheServerNoLongerHasReportsNotRegistered() throws Exception {
        // Read back from the property that setUp set, so the DELETE reaches the same server that
        // PushManager uses.
        String url = System.getProperty("cynovio.push.server_url");
        PushManager.initialize("FCM", PushConfig.builder(context, "appkey-removed")
                .setCountry("KR").setLanguage("ko").build());
        Outcome registered = register(NotificationAgreement.allAllowed());
        assertTrue(registered.result.isSuccess());
        // Another client removes the registration on the server (40401 from then on).
        java.net.HttpURLConnection delete = (java.net.HttpURLConnection) new java.net.URL(url
                + "/push/v2.0/appkeys/appkey-removed/tokens?pushType=FCM&token=" + registered.user.getToken()).openConnection();
        // Sent straight to the server without going through PushManager, so the client still holds
        // the token while the server has dropped it.
        delete.setRequestMethod("DELETE");
        assertEquals(200, delete.getResponseCode());

        final AtomicReference<PushResult> queried = new AtomicReference<>();
        PushManager.requestDeviceToken(context, new DeviceResultCallback() {
            @Override
            public void onResult(PushResult result, PushUser pushUser) {
                queried.set(result);
            }
        });
        // The query for the dropped token has to fail with code 105.
        assertEquals(105, await(queried).getCode());
    }

    @Test
    public void registeringWithoutATokenFailsWithTheProviderError() throws Exception {
        PushManager.initialize("FCM", PushConfig.builder(context, "appkey-no-token")
                .setCountry("KR").setLanguage("ko").build());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With this shadow setting, the connectivity manager reports no active network. Under that
        // condition the test expects registration to fail with code 101 and to return no user.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Outcome outcome = register(NotificationAgreement.allAllowed());

        assertFalse(outcome.result.isSuccess());
        assertEquals(101, outcome.result.getCode());
        assertNull(outcome.user);
    }
}
