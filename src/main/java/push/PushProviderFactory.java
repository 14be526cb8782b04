package push;

import android.content.Context;

/**
 * Makes the token source of a push type. Only FCM is available here; ADM needs Amazon's device
 * messaging library, which this build does not have.
 */
final class PushProviderFactory {
    private PushProviderFactory() {
    }

    /**
     * Comparing against the literal makes a null type fall through to the exception instead of
     * failing on a null dereference.
     */
    static PushProvider create(Context context, String pushType) {
        if ("FCM".equals(pushType)) {
            return new FcmPushProvider(context);
        }
        // Any other type, including null, throws rather than returning null.
        throw new IllegalStateException("No push provider for " + pushType + ".");
    }
}
