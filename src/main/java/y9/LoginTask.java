package y9;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import iap.purchase.IapLogger;

/**
 * This class handles the login task.
 */
class LoginTask extends LoginBaseTask<Void> {

    /**
     * Creates an instance of {@link LoginTask}.
     *
     * @param googleApi The google api.
     * @param userInfo  The user information.
     */
    LoginTask(@NonNull GoogleIapApi googleApi, @Nullable IapAccount userInfo) {
        super(googleApi, "LOGIN", userInfo);
    }

    /**
     * All the login work is in executeLogin. This task always returns null.
     */
    @Override
    public Void call() throws IapException {
        IapLogger.debug("GoogleIapTask", "Execute the login task.");
        reprocessAllPurchases();
        return null;
    }
}
