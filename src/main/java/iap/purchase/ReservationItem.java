package iap.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.Reservation;

/**
 * A purchase reserved on the purchase server before the store's purchase flow. The payment
 * sequence names the reservation; the access token is the payment token that later changes
 * the purchase's status.
 */
public class ReservationItem {
    private final Reservation reservation;
    private final String productType;

    /**
     * The product type is not part of the reservation; the caller supplies it.
     */
    public ReservationItem(@NonNull Reservation reservation, String productType) {
        this.reservation = reservation;
        this.productType = productType;
    }

    @Nullable
    public String getPaymentSeq() {
        return reservation.getPaymentSeq();
    }

    @Nullable
    public String getReservationId() {
        // The reservation ID is the payment sequence, the same value getPaymentSeq returns.
        return reservation.getPaymentSeq();
    }

    @Nullable
    public String getPaymentToken() {
        // The payment token is the reservation's access token.
        return reservation.getAccessToken();
    }

    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getProductId() {
        return reservation.getProductId();
    }

    @NonNull
    public String getJson() {
        return reservation.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return getJson();
    }
}
