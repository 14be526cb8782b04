package app.objectwrapper;

import android.os.IBinder;

import d6.a_2;

public final class ObjectWrapperProxy extends a_2 implements ObjectWrapper {
    ObjectWrapperProxy(IBinder remote) {
        // Uses the same descriptor as the stub, so both sides of the binder agree on the interface
        // name.
        super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
