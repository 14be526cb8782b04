/*
 * Carries one purchase result: the ErrorInfo fields copied from the given result, plus the
 * purchase item, which is null when only an error is passed.
 */
package iap.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;

/**
 * The result of one purchase: success with the verified purchase, or the error.
 */
public class PurchaseData extends ErrorInfo {
    private final PurchaseItem purchase;

    public PurchaseData(@NonNull ErrorInfo result, @Nullable PurchaseItem purchase) {
        super(result);
        this.purchase = purchase;
    }

    public PurchaseData(@NonNull ErrorInfo result) {
        this(result, null);
    }

    /**
     * Takes the exception's result and leaves the purchase null.
     */
    public PurchaseData(@NonNull IapException exception) {
        this(exception.getResult(), null);
    }

    @Nullable
    public PurchaseItem getPurchase() {
        return purchase;
    }
}
