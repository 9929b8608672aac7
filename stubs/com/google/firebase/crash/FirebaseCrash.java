// Stand-in for Firebase Crash (not served): only the type that zze.java names.
package com.google.firebase.crash;

public final class FirebaseCrash {
    public interface zza {
    }
}
