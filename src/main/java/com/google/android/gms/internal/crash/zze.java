/*
 * Reports one caught throwable through the crash service. The constructor passes the context and
 * API handle to zzc and keeps the throwable and an optional zzq. When the service call runs, a
 * non-null zzq first receives false and the current time, and then the throwable is sent wrapped
 * by ObjectWrapper. a() returns a fixed failure message and b() returns true.
 */
package com.google.android.gms.internal.crash;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.firebase.crash.FirebaseCrash;

public final class zze extends zzc {
    private final zzq zzk;
    private final Throwable zzag;

    public zze(@NonNull Context context, @NonNull FirebaseCrash.zza api, @NonNull Throwable th, @Nullable zzq reporter) {
        super(context, api);
        this.zzag = th;
        this.zzk = reporter;
    }

    @Override
    protected final boolean b() {
        return true;
    }

    @Override
    @NonNull
    protected final String a() {
        return "Failed to report caught exception";
    }

    @Override
    protected final void a(@NonNull zzm service) throws RemoteException {
        if (this.zzk != null) {
            this.zzk.zza(false, System.currentTimeMillis());
        }
        service.zza(ObjectWrapper.wrap(this.zzag));
    }
}
