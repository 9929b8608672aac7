// Stand-in for Firebase Crash (not served): the reporter type that zze.java calls.
package com.google.android.gms.internal.crash;

public interface zzq {
    void zza(boolean fatal, long timestamp);
}
