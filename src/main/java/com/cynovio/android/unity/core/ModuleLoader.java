/*
 * Registers the plugin's core actions with UnityActionRegistry, then tries to start optional
 * modules by calling a static initialize method on each one by class name. A module that can't be
 * started only produces a warning, so the remaining modules are still attempted.
 */
package com.cynovio.android.unity.core;

import android.app.Activity;

import com.cynovio.android.unity.core.actions.GetUserIdCoreAction;
import com.cynovio.android.unity.core.actions.InitializeCoreAction;
import com.cynovio.android.unity.core.actions.IsDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetDebugModeCoreAction;
import com.cynovio.android.unity.core.actions.SetOptionalPoliciesCoreAction;
import com.cynovio.android.unity.core.actions.SetUserIdCoreAction;

import util.ReflectionUtils;

/**
 * Unity Core 모듈을 초기화하는 클래스입니다.
 */
class ModuleLoader {
    private static final String LOG_TAG = "a";

    /**
     * Core actions are registered first and without conditions; only the two optional modules
     * depend on reflection. InitializeCoreAction is the only action given the activity.
     */
    static void registerActions(Activity activity) {
        // Core Module Action
        UnityActionRegistry.registerAction(new InitializeCoreAction(activity));
        UnityActionRegistry.registerAction(new GetUserIdCoreAction());
        UnityActionRegistry.registerAction(new SetUserIdCoreAction());
        UnityActionRegistry.registerAction(new IsDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetDebugModeCoreAction());
        UnityActionRegistry.registerAction(new SetOptionalPoliciesCoreAction());

        // Optional Module Action
        loadModule("com.cynovio.android.unity.logger.CynoVioUnityLogger");
        loadModule("com.cynovio.android.unity.iap.CynoVioUnityIap");
    }

    private static void loadModule(String moduleName) {
        String targetMethodName = "initialize";
        try {
            // Any Exception from the reflective call is caught and logged with its class name, so
            // a module that fails to load never stops the next loadModule call.
            ReflectionUtils.invokeStaticMethod(moduleName, targetMethodName);
        } catch (Exception e) {
            String format = "Fail to load %s class. If you want to use a module that includes this class, check your dependencies. (caused by %s)";
            UnityLog.w(LOG_TAG, String.format(format, moduleName, e.getClass().getName()));
        }
    }
}
