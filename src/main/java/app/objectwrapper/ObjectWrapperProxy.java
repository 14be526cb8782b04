/*
 * Wraps a remote IBinder as an ObjectWrapper, under the same descriptor string that Stub uses to
 * look up local interfaces.
 */
package app.objectwrapper;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza;

public final class ObjectWrapperProxy extends zza implements ObjectWrapper {
    ObjectWrapperProxy(IBinder remote) {
        super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
