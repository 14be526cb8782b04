/*
 * Produces crash dump bytes as plain text. The text is a block of device build properties and
 * StateInfoProvider readings, one per line, followed by the throwable's stack trace.
 */
package crashlog;

import android.os.Build;
import android.util.Log;

public class DefaultDumpGenerator implements DumpGenerator {

    private final StateInfoProvider stateInfo;

    public DefaultDumpGenerator(StateInfoProvider stateInfoProvider) {
        this.stateInfo = stateInfoProvider;
    }

    /**
     * The StateInfoProvider calls run while the dump is being built, so the memory, disk and
     * display readings describe the moment of the failure.
     */
    private String buildDeviceInfo() {
        return "Product: " + Build.PRODUCT
                + "\nCPU_ABI: " + Build.CPU_ABI
                + "\nTAGS: " + Build.TAGS
                + "\nVERSION_CODES.BASE: 1"
                + "\nMODEL: " + Build.MODEL
                + "\nSDK: " + Build.VERSION.SDK_INT
                + "\nVERSION.RELEASE: " + Build.VERSION.RELEASE
                + "\nDEVICE: " + Build.DEVICE
                + "\nDISPLAY: " + Build.DISPLAY
                + "\nBRAND: " + Build.BRAND
                + "\nBOARD: " + Build.BOARD
                + "\nFINGERPRINT: " + Build.FINGERPRINT
                + "\nID: " + Build.ID
                + "\nMANUFACTURER: " + Build.MANUFACTURER
                + "\nUSER: " + Build.USER
                + "\n" + stateInfo.getRuntimeMemoryInfo()
                + "\n" + stateInfo.getMemoryInfo()
                + "\n" + stateInfo.getDebugMemoryInfo()
                + "\n" + stateInfo.getDiskInfo()
                + "\n" + stateInfo.getDisplayInfo()
                + "\n";
    }

    @Override
    public byte[] generateDump(Throwable throwable) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(buildDeviceInfo());
        stringBuilder.append(Log.getStackTraceString(throwable));
        // getBytes uses the platform default charset. The text bytes are returned as they are, and
        // CrashUploader Base64-encodes them without any further change.
        return stringBuilder.toString().getBytes();
    }
}
