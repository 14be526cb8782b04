package iap.purchase;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Listeners of the in-app purchase service.
 */
public final class IapListeners {
    private IapListeners() {
    }

    /**
     * Receives the result of the store setup.
     */
    public interface SetupListener {
        void onResult(@NonNull ErrorInfo result);
    }

    /**
     * Receives the results of purchases made through the store's purchase flow (or promoted
     * from the store), one entry each, on the main thread.
     */
    public interface ResultCallback {
        /**
         * The list holds one PurchaseData per purchase; a failed entry carries its error and no
         * purchase.
         */
        void onPurchaseResults(@NonNull List<PurchaseData> purchases);
    }
}
