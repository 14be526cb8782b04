/*
 * Static helpers for notifications: random ids, the app's icon and label, resource lookup by a
 * file-like name, opening a URI, and mapping legacy priorities to channel importance.
 * getResourceId is shared with ResourceBitmapLoader, which feeds it drawable names.
 */
package app.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.text.StringUtils;

import java.security.SecureRandom;
import java.util.List;

import push.PushLog;

public final class NotificationUtils {

    private static final String TAG = "NotificationUtils";

    public static int newRandomId() {
        // Clearing the sign bit keeps ids in 0..Integer.MAX_VALUE; for example -5 becomes
        // 2147483643.
        return new SecureRandom().nextInt() & Integer.MAX_VALUE;
    }

    public static int getDefaultSmallIcon(final Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Zero means the manifest's application element declares no icon. That case falls
            // through to the 0 return, as does any lookup failure.
            int iconId = app.icon;
            if (iconId > 0) {
                return iconId;
            }
        } catch (Exception e) {
            PushLog.logWithCause(TAG, "getDefaultSmallIcon," +
                    "fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
        }
        return 0;
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        CharSequence applicationLabel = context.getApplicationInfo().loadLabel(packageManager);
        return applicationLabel.toString();
    }

    public static int getResourceId(final Context context, final String nameWithExtension, final String resourceType) {
        if (TextUtils.isEmpty(nameWithExtension)) {
            return 0;
        }

        String targetName = nameWithExtension;

        // On Android this is "/", so "drawable/ic_push.png" becomes "ic_push.png" here and
        // "ic_push" once the extension is cut.
        final String separator = System.getProperty("file.separator");
        if (!StringUtils.isBlank(separator)) {
            int separatorIndex = targetName.lastIndexOf(separator);
            if (separatorIndex != -1) {
                targetName = targetName.substring(separatorIndex + 1);
            }
        }

        // Only the last dot counts: "icon.large.png" keeps "icon.large", and ".png" leaves an
        // empty name.
        int extension = targetName.lastIndexOf(".");
        if (extension >= 0) {
            targetName = targetName.substring(0, extension);
        }

        final String packageName = context.getPackageName();
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        return context.getResources().getIdentifier(targetName, resourceType, packageName);
    }

    public static boolean openUri(Context context, String uriString) {
        if (StringUtils.isBlank(uriString)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            PushLog.info(TAG, "Context has no PackageManager.");
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        // The context may not be an activity, and starting an activity from a non-activity context
        // requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // When any receiver matches, no activity is started. Instead the intent is broadcast
        // explicitly to each receiver class that loads in this process, and classes that fail to
        // load are skipped.
        List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);
        if (broadcastReceivers.size() > 0) {
            for (final ResolveInfo resolveInfo : broadcastReceivers) {
                try {
                    Class<?> clazz = Class.forName(resolveInfo.activityInfo.name);
                    // setClass changes the shared intent in place, so each iteration retargets the
                    // same object before sending it.
                    Intent broadcastIntent = intent.setClass(context, clazz).setData(Uri.parse(uriString));
                    context.sendBroadcast(broadcastIntent);
                } catch (ClassNotFoundException ignored) {
                }
            }
        } else {
            // startActivity throws ActivityNotFoundException when nothing handles the intent, and
            // nothing here catches it.
            context.startActivity(intent);
        }

        // True only means the URI was non-blank and a dispatch was attempted, even if every
        // receiver class was skipped.
        return true;
    }
    
    // Maps a notification priority to the matching channel importance.
    public static int importanceToPriority(final int importance) {
        switch (importance) {
            case Notification.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;

            case Notification.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;

            case Notification.PRIORITY_DEFAULT:
                return NotificationManager.IMPORTANCE_DEFAULT;

            case Notification.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;

            default:
                // PRIORITY_HIGH and any unlisted value land here, so an input of 1 or 42 both give
                // IMPORTANCE_HIGH.
                return NotificationManager.IMPORTANCE_HIGH;
        }
    }
}
