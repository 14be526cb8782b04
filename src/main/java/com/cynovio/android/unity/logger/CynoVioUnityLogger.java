/*
 * Registers the logger's eight actions with the Unity bridge's registry. Because registering
 * replaces any earlier action with the same URI string, calling initialize again swaps in fresh
 * instances instead of adding duplicates.
 */
package com.cynovio.android.unity.logger;

import com.cynovio.android.unity.core.UnityActionRegistry;

import logging.plugin.InitializeAction;
import logging.plugin.InitializeInstanceAction;
import logging.plugin.InstanceLogAction;
import logging.plugin.InstanceSetUserFieldAction;
import logging.plugin.LogAction;
import logging.plugin.LogExceptionAction;
import logging.plugin.SetLoggerListenerAction;
import logging.plugin.SetUserFieldAction;

/**
 * The logger module of the Unity bridge: ModuleLoader calls initialize() by name when the bridge starts, which
 * registers the "toast://logger/..." actions.
 */
public final class CynoVioUnityLogger {
    private CynoVioUnityLogger() {
    }

    /**
     * Until this runs, logger requests from Unity answer NOT_SUPPORTED_ACTION. Order matters only
     * where two URI templates match the same request, since lookup returns the first match
     * registered.
     */
    public static void initialize() {
        UnityActionRegistry.registerAction(new InitializeAction());
        UnityActionRegistry.registerAction(new LogAction());
        UnityActionRegistry.registerAction(new LogExceptionAction());
        UnityActionRegistry.registerAction(new SetUserFieldAction());
        UnityActionRegistry.registerAction(new SetLoggerListenerAction());
        UnityActionRegistry.registerAction(new InitializeInstanceAction());
        UnityActionRegistry.registerAction(new InstanceLogAction());
        UnityActionRegistry.registerAction(new InstanceSetUserFieldAction());
    }
}
