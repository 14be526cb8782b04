package com.pridalio.android.gamebase.ui;

/** Which popups the SDK shows by itself; as the game set them in its GamebaseConfiguration. */
public class UIPopupConfiguration {
    public boolean enablePopup;
    public boolean enableLaunchingStatusPopup;
    public boolean enableBanPopup;

    /**
     * The fields stay public and writable after construction.
     */
    public UIPopupConfiguration(boolean enablePopup, boolean enableLaunchingStatusPopup, boolean enableBanPopup) {
        this.enablePopup = enablePopup;
        this.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
        this.enableBanPopup = enableBanPopup;
    }
}
