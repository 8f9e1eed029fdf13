// Stand-in for the Play services API description, which no registry serves under this name:
// c is any client, d an API's key, f a connected client with its service binder.
package com.google.android.gms.common.api;

import android.os.IBinder;

public final class a {

    public interface c {
    }

    public static final class d<C extends c> {
    }

    public interface f extends c {
        IBinder e();
    }
}
