package install;

/**
 * Stand-in for the ONE store module's installer listener (see OneStoreInstaller).
 */
public interface InstallListener {
    void onInstallResult(InstallResult result);
}
