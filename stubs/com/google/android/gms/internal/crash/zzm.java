// Stand-in for Firebase Crash (not served): the service type that zze.java calls.
package com.google.android.gms.internal.crash;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface zzm {
    void zza(IObjectWrapper throwable) throws RemoteException;
}
