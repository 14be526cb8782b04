package iap.purchase;

/**
 * The shared success result.
 */
public final class DefaultResults {
    /**
     * ErrorInfo.success() returns this one instance every time, and its fields are final.
     */
    public static final ErrorInfo SUCCESS = new ErrorInfo(0, "Success.", null);

    private DefaultResults() {
    }
}
