package install;

/**
 * Stand-in for the ONE store module's install result (see OneStoreInstaller).
 */
public class InstallResult {
    private final boolean success;
    private final String message;

    public InstallResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
