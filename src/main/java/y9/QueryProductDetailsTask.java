/*
 * Runs setupBilling with the given listener under the method name "SETUP" after a ThreadChecker
 * check, and returns nothing.
 */
package y9;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import util.ThreadChecker;
import iap.purchase.IapListeners;

/**
 * The task that setups the SDK.
 */
class QueryProductDetailsTask extends GoogleIapTask<Void> {
    private final IapListeners.SetupListener listener;

    QueryProductDetailsTask(GoogleIapApi iapService, IapAccount account, IapListeners.SetupListener l) {
        super(iapService, "SETUP", account);

        this.listener = l;
    }

    @Override
    public Void call() throws IapException {
        // If this check throws, setupBilling is never reached.
        ThreadChecker.check();
        setupBilling(listener);
        return null;
    }
}
