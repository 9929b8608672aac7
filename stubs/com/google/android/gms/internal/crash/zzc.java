// Stand-in for Firebase Crash (not served): the superclass that zze.java extends.
package com.google.android.gms.internal.crash;

import android.content.Context;
import android.os.RemoteException;

import com.google.firebase.crash.FirebaseCrash;

public abstract class zzc {
    protected zzc(Context context, FirebaseCrash.zza api) {
    }

    protected abstract boolean b();

    protected abstract String a();

    protected abstract void a(zzm service) throws RemoteException;
}
