/*
 * Static helpers for resource ID lookup by name and back, a Base64 SHA digest of the app's
 * signatures, opening a URL through an ACTION_VIEW intent, random UUIDs, and reflective reads of a
 * class's public String fields. The reflection helpers follow one pattern: load the class by name,
 * create an instance with the no-argument constructor unless isStatic is true, then read fields
 * against that instance or against null. Every failure is logged and turned into an empty list or
 * null rather than thrown.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Utility {
    public static boolean isValidResourceId(final int resourceId) {
        // A result of 0 counts as invalid; getResourceId returns it on failure, and
        // Resources.getIdentifier returns it when nothing matches.
        return resourceId != Utility.DEFAULT_RESOURCE_ID;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getKeyHash(Context context) {
        String keyHash = null;

        try {
            String packageName = context.getPackageName();
            Logger.d("Utility", "PackageName: " + packageName);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;
            // Each signature overwrites keyHash, so with several signatures only the last one's
            // hash is returned. Null is returned if the package lookup or the digest fails.
            for (final Signature sig : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                // Base64.DEFAULT ends its output with a newline, so the returned hash carries a
                // trailing line break.
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.d("Utility", "KeyHash: " + keyHash);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyHash;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL is parsed without validation. startActivity throws if no activity can handle it,
        // and that exception reaches the caller.
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static List<String> getStringFieldValues(final String className, final Boolean isStatic) {
        final List<String> values = new ArrayList<String>();

        final Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "ClassNotFoundException : " + className + " : " + e.getMessage());
            return values;
        }

        Object clazzObject = null;
        // isStatic is unboxed here, so it must not be null. When it is true, no instance is made
        // and fields are read with a null target, which works only for static fields.
        if (!isStatic) {
            try {
                clazzObject = clazz.newInstance();
            } catch (final Exception e) {
                e.printStackTrace();
                Logger.e("Utility", "An error occurred in instantiating new class instance. : " + e.getMessage());
                return values;
            }
        }

        // getFields covers public fields, including inherited ones. Only fields declared exactly
        // as String are read, and a field that fails to read is logged and skipped. Example:
        // public static String A = "x" plus an unset public String B, with isStatic false, gives
        // ["x"].
        for (final Field f : clazz.getFields()) {
            if (f.getType() == String.class) {
                try {
                    String value = (String) clazz.getField(f.getName()).get(clazzObject);
                    // Null field values are left out, so the list never contains null.
                    if (null != value) {
                        values.add(value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("Utility", "An error occurred casting field to String. : " + e.getMessage());
                }
            }
        }

        return values;
    }

    public static boolean hasStringField(final String className, final String value) {
        // Always reads through a new instance, so the class needs an accessible no-argument
        // constructor. contains compares with equals, and a null value never matches.
        return hasStringFieldValue(className, value, false);
    }

    public static boolean hasStringFieldValue(final String className, final String value, final Boolean isStatic) {
        final List<String> fieldValues = getStringFieldValues(className, isStatic);
        return fieldValues.contains(value);
    }

    public static String getStringField(final String className, final String value) {
        // value names the field to read, not its content. This overload always reads through a new
        // instance.
        return getStringFieldValue(className, value, false);
    }

    public static String getStringFieldValue(final String className, final String value, final Boolean isStatic) {
        final Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "ClassNotFoundException : " + className + " : " + e.getMessage());
            return null;
        }

        Object clazzObject = null;
        if (!isStatic) {
            try {
                clazzObject = clazz.newInstance();
            } catch (final Exception e) {
                e.printStackTrace();
                Logger.e("Utility", "An error occurred in instantiating new class instance. : " + e.getMessage());
                return null;
            }
        }

        try {
            // A missing field, a non-String value, or an instance field read with isStatic true
            // all land in the catch and return null.
            return (String) clazz.getField(value).get(clazzObject);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "An error occurred casting field to String. : " + e.getMessage());
            return null;
        }
    }

    /**
     * Matches the 0 that Resources.getIdentifier returns when no resource is found.
     */
    public static final int DEFAULT_RESOURCE_ID = 0;

    @SuppressLint("DiscouragedApi")
    public static int getResourceId(final Context context, final String resourceName, final String type) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // Without resources or a package name there is nothing to search, so the invalid ID is
        // returned before getIdentifier is called.
        if ((resources == null) || TextUtils.isEmpty(packageName)) {
            return Utility.DEFAULT_RESOURCE_ID;
        }

        // A null name is replaced with an empty string so getIdentifier is never handed null.
        return resources.getIdentifier(resourceName == null ? "" : resourceName, type, packageName);
    }

    public static String getResourceName(final Context context, final int resourceId) {
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }

        // An unknown ID throws NotFoundException, which is logged as a warning and turned into
        // null.
        try {
            return resources.getResourceEntryName(resourceId);
        } catch (Resources.NotFoundException e) {
            Logger.w("Utility", "Utility.getResourceName() Error : resourceId(" + resourceId + ") is not exist!");
            return null;
        }
    }

}
