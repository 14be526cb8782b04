package com.pridalio.android.gamebase.plugin.communicator;

/** Where the plugins' log reports go on the engine's side. */
public interface GamebaseLogReport {
    /**
     * Called only after GamebaseEngine.setLogReport.
     */
    void onSendReport(String log);
}
