package features;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The optional features turned on in this process, such as native crash reporting.
 */
public final class FeatureRegistry {
    /**
     * The synchronized set lets features be registered and checked from any thread. Names are
     * matched exactly, case included.
     */
    private static final Set<String> FEATURES = Collections.synchronizedSet(new HashSet<String>());

    private FeatureRegistry() {
    }

    /**
     * Registering a feature again has no effect.
     */
    public static void register(Context context, String feature) {
        FEATURES.add(feature);
    }

    public static boolean isRegistered(String feature) {
        return FEATURES.contains(feature);
    }
}
