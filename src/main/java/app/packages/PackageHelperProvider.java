/*
 * Hands out one lazily created, process-wide PackageHelper. The first caller's context fixes it,
 * preferring that context's application context; contexts passed later are ignored.
 */
package app.packages;

import android.content.Context;

public class PackageHelperProvider {
    private static final PackageHelperProvider instance = new PackageHelperProvider();

    private PackageHelper helper = null;

    public static PackageHelper getHelper(Context context) {
        return instance.getOrCreateHelper(context);
    }

    public final synchronized PackageHelper getOrCreateHelper(Context context) {
        // Synchronized, so concurrent first calls still create only one helper.
        if(helper == null) {
            if((context.getApplicationContext() != null)) {
                context = context.getApplicationContext();
            }
            helper = new PackageHelper(context);
        }

        return helper;
    }
}
