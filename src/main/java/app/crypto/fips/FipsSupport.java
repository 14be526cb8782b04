/*
 * Reports whether Tink's FIPS module is available by asking Tink directly.
 */
package app.crypto.fips;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

public final class FipsSupport {
    public static boolean isAvailable() {
        return TinkFipsUtil.fipsModuleAvailable();
    }
}
