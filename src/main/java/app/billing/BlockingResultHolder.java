package app.billing;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.google.billing.BillingException;

/**
 * Holds the results returned by the asynchronous method call.<br/>
 * 비동기 메소드 호출로 돌아온 결과를 저장합니다.
 */
class BlockingResultHolder<T> {
    private final long timeoutMs;
    private final Object lock = new Object();
    private BillingResult errorCode;
    private T value;

    BlockingResultHolder() {
        this(0);
    }

    BlockingResultHolder(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Waits for a result, which is asynchronously obtained.<br/>
     * 비동기로 얻어진 결과를 기다립니다.
     *
     * @return A returned result.
     * @throws BillingException If no result arrived ({@link BillingResponses#noResponse}) or the result is an error code other than success.
     * @throws InterruptedException if the current thread has been interrupted.
     */
    T awaitResult() throws BillingException, InterruptedException {
        // The wait runs only while no result has been set, so a result that arrived before this
        // call is not missed.
        synchronized (lock) {
            if (this.errorCode == null) {
                // A timeout of 0 means waiting until notified, with no time limit. A wakeup can
                // also end the wait early, so errorCode is checked again below.
                lock.wait(timeoutMs);
            }
        }

        // Reading into a local keeps the null check and the error check on the same value.
        BillingResult errorCode = this.errorCode;
        if (errorCode == null) {
            // Still null after the wait means timeout or spurious wakeup, which is reported as
            // noResponse.
            throw new BillingException(BillingResponses.noResponse);
        }
        if (BillingUtils.isError(errorCode)) {
            throw new BillingException(this.errorCode);
        }
        return value;
    }

    void setResult(BillingResult errorCode, T value) {
        synchronized (lock) {
            // Both fields are set under the lock before notifyAll, so a woken waiter sees the code
            // and the value together.
            this.errorCode = errorCode;
            this.value = value;
            lock.notifyAll();
        }
    }
}
