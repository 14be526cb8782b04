package com.cynovio.android.crash.ndk;

import android.content.Context;

import crashlog.CrashMonitor;
import crashlog.CrashSender;

/**
 * Stand-in for the native (NDK) crash module, a separate native library that this build does not
 * have. It is asked for only when the manifest meta-data "cynovio_crash_reporter_ndk_enabled" is
 * true, and its caller falls back to Java crash reporting when it throws, as it always does here.
 */
public final class NdkCrashMonitor {

    private NdkCrashMonitor() {
    }

    public static CrashMonitor create(Context context, CrashSender sender) {
        throw new UnsupportedOperationException("The native crash reporting library is not part of this build.");
    }
}
