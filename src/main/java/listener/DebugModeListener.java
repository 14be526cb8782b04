package listener;

/** Told each time the SDK's debug mode is set (SystemStateManager.setEnabled). */
public interface DebugModeListener {
    /**
     * isDebug is the mode that was just set.
     */
    void onDebugModeChanged(boolean isDebug);
}
