/*
 * Wraps a Context's PackageManager and related services for permission, package-info and caller
 * checks. Its two less direct methods decide whether the current Binder caller is an instant app
 * and whether a package name belongs to a given UID.
 */
package app.packages;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;

import androidx.core.util.Pair;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper {

    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public boolean isCallerInstantApp() {
        // A call from this app's own process is answered by the cached InstantAppChecker result
        // instead of a package lookup.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppChecker.isInstantApp2(context);
        }
        if (PlatformVersion.isAtLeastO()) {
            // For other callers the UID is resolved to a package name; an unknown UID gives null
            // and the method falls through to false, as does any foreign caller before Android O.
            final String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (packageName != null) {
                return context.getPackageManager().isInstantApp(packageName);
            }
        }
        return false;
    }

    public int checkCallingPermission(String permission){
        // Grants if either the current IPC caller or this app holds the permission; outside an IPC
        // call it checks this app alone.
        return context.checkCallingOrSelfPermission(permission);
    }

    @ResultIgnorabilityUnspecified
    public int checkPackagePermission(String permission, String packageName){
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    @ResultIgnorabilityUnspecified
    public ApplicationInfo getApplicationInfo2(String packageName, int flag) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flag);
    }

    public CharSequence getApplicationLabel2(String packageName) throws PackageManager.NameNotFoundException {
        // Label lookup uses flags 0 and throws NameNotFoundException for an unknown package.
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    @ResultIgnorabilityUnspecified
    public Pair<CharSequence, Drawable> getApplicationLabelAndIcon(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(context.getPackageManager().getApplicationLabel(applicationInfo),context.getPackageManager().getApplicationIcon(applicationInfo));
    }

    @ResultIgnorabilityUnspecified
    public PackageInfo getPackageInfo2(String packageName, int flag) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName,flag);
    }

    @TargetApi(19)
    public final boolean isPackageOfUid(int uid, String packageName) {
        if (PlatformVersion.isAtLeastKitKat()){
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager == null) {
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                } else {
                    // checkPackage throws SecurityException when the package does not belong to
                    // the UID, which becomes false; the NullPointerException for a missing service
                    // is not caught and reaches the caller.
                    appOpsManager.checkPackage(uid, packageName);
                    return true;
                }
            } catch (SecurityException e) {
                return false;
            }
        }
        // Before KitKat, ownership is decided by scanning the UID's package list; a null name or
        // list returns false.
        String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
        if (packageName != null && packageNames != null) {
            for (int i = 0; i < packageNames.length; i++) {
                if (packageName.equals(packageNames[i]))
                    return true;
            }
        }
        return false;
    }
}
