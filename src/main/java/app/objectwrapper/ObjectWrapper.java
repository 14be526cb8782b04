/*
 * Binder interface for the Play services dynamic object wrapper descriptor. Stub.asInterface turns
 * an IBinder into an ObjectWrapper. Null stays null, a local object registered under the
 * descriptor is returned as is, and anything else is wrapped in ObjectWrapperProxy.
 */
package app.objectwrapper;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.common.zzb;

public interface ObjectWrapper extends IInterface {

    public static abstract class Stub extends zzb implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
                return (ObjectWrapper)(localInterface instanceof ObjectWrapper ?
                        (ObjectWrapper)localInterface : new ObjectWrapperProxy(binder));
            }
        }
    }
}
