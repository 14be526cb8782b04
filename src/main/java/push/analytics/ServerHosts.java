/*
 * Host names for the service zones, each built at class load by StringHelper.unscramble from two
 * fixed string parts.
 */
package push.analytics;

import app.text.StringHelper;

public class ServerHosts {
    public static final String firstHost = StringHelper.unscramble("ntfcto-tt-lh.p.hcodevc.o", "oiiainsasapaainnlusriecm");
    public static final String secondHost = StringHelper.unscramble("ntfcto-tt-eaainnlusriecm", "oiiainsasbt.p.hcodevc.o");
    public static final String defaultHost = StringHelper.unscramble("ntfcto-tt.p.hcodevc.o", "oiiainsasainnlusriecm");
}
