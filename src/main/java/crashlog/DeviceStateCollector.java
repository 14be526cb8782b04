/*
 * Supplies the StateInfoProvider text lines for crash dumps by querying Android system services,
 * the runtime and the file system through the given Context. Each method returns one labelled
 * line. The display and memory methods fall back to a "No Information" line when the system
 * service is not available.
 */
package crashlog;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

public class DeviceStateCollector implements StateInfoProvider {

    private final Context context;

    public DeviceStateCollector(Context context) {
        this.context = context;
    }

    /**
     * Maps Display rotation codes 0 to 3 to names. Any other value, say 5, is returned as the
     * plain number "5".
     */
    private static String getRotationName(Display display) {
        int rotation = display.getRotation();
        switch (rotation) {
            case 0:
                return "ROTATION_0";
            case 1:
                return "ROTATION_90";
            case 2:
                return "ROTATION_180";
            case 3:
                return "ROTATION_270";
        }
        return String.valueOf(rotation);
    }

    @Override
    public String getDisplayInfo() {
        WindowManager windowManager =
                (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point dimension = new Point();
            display.getSize(dimension);
            int displayId = display.getDisplayId();
            // The display id prefixes each value, e.g. "[Display] 0.height: 1920, 0.width: 1080,
            // 0.rotation: ROTATION_0".
            return "[Display] " + displayId + ".height: " + dimension.y +
                    ", " + displayId + ".width: " + dimension.x +
                    ", " + displayId + ".rotation: " + getRotationName(display);
        } else {
            return "[Display] No Information";
        }
    }

    @Override
    public String getMemoryInfo() {
        ActivityManager activityManager = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // availMem is in bytes, and integer division truncates: 2,097,152 bytes are reported
            // as 2048kB.
            return "[MemoryInfo] availMem: " + memoryInfo.availMem / 1024
                    + "kB, lowMemory: " + memoryInfo.lowMemory;
        } else {
            return "[MemoryInfo] No Information";
        }
    }

    @Override
    public String getRuntimeMemoryInfo() {
        // The reported total is Runtime.totalMemory, the heap the runtime currently holds, and
        // used is that total minus free memory. For example, 65,536 kB total with 16,384 kB free
        // reports 49,152 kB used.
        long maxMemory = Runtime.getRuntime().totalMemory() / 1024;
        long freeMemory = Runtime.getRuntime().freeMemory() / 1024;
        return "[Runtime memory] total: " + maxMemory + "kB, used: "
                + (maxMemory - freeMemory) + "kB, free: " + freeMemory + "kB";
    }

    @Override
    public String getDebugMemoryInfo() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        // The Debug.MemoryInfo fields are already in kilobytes, so they are printed without
        // conversion.
        Debug.getMemoryInfo(memoryInfo);
        return "[Debug.MemoryInfo] dalvikPss: " + memoryInfo.dalvikPss
                + "kB, dalvikPrivateDirty: " + memoryInfo.dalvikPrivateDirty
                + "kB, dalvikSharedDirty: " + memoryInfo.dalvikSharedDirty
                + "kB, nativePss: " + memoryInfo.nativePss
                + "kB, nativePrivateDirty: " + memoryInfo.nativePrivateDirty
                + "kB, nativeSharedDirty: " + memoryInfo.nativeSharedDirty
                + "kB, otherPss: " + memoryInfo.otherPss
                + "kB, otherPrivateDirty: " + memoryInfo.otherPrivateDirty
                + "kB, otherSharedDirty: " + memoryInfo.otherSharedDirty
                + "kB";
    }

    @Override
    public String getDiskInfo() {
        File file = Environment.getDataDirectory();
        if (file != null) {
            StatFs stat = new StatFs(file.getPath());
            // Each size multiplies a block count by the block size before dividing by 1024:
            // 1,000,000 blocks of 4096 bytes give 4,000,000kB total.
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            return "[DiskInfo.Internal Disk] total: " + totalBlocks * blockSize / 1024
                    + "kB, used: " + (totalBlocks - availableBlocks) * blockSize / 1024
                    + "kB, free: " + availableBlocks * blockSize / 1024 + "kB";
        }
        // Reached only when the data directory is null.
        return "[DiskInfo] " + "Internal Disk" + " No information";
    }
}
