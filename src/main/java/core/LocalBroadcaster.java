/*
 * Process-local publish/subscribe built on IntentFilter matching. A lazily created singleton holds
 * receiver-filter pairs, and sendBroadcast posts onReceive to the main looper, with the
 * application context, for every match. Registration and matching share the instance lock, while
 * delivery happens after sendBroadcast has returned. Registrations are only ever added, so a
 * receiver stays listed for the life of the singleton.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts between the client libraries (such as the user-id change the push
 * library listens to): receivers get matching intents on the main thread.
 */
public final class LocalBroadcaster {
    private static LocalBroadcaster instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private LocalBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context fixes the instance; later calls ignore their argument.
     */
    public static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new LocalBroadcaster(appContext != null ? appContext : context);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registrations.add(new Registration(receiver, filter));
    }

    /**
     * Returns whether any receiver matched the intent.
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        // Matches are copied out under the lock so a concurrent registerReceiver cannot change the
        // list mid-iteration, and the lock is not held while posting.
        synchronized (this) {
            for (Registration registration : registrations) {
                // match returns a negative code on a mismatch, and the last argument is only a log
                // tag. A receiver registered twice with matching filters gets the intent twice.
                if (registration.filter.match(intent.getAction(), intent.getType(), intent.getScheme(),
                        intent.getData(), intent.getCategories(), "LocalBroadcaster") >= 0) {
                    targets.add(registration.receiver);
                }
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(context, intent);
                }
            });
        }
        // A true result means at least one delivery was queued, not that any receiver has run yet.
        return !targets.isEmpty();
    }

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
