// Stand-in for the Cast framework's CastStateListener (Google Play services): told each new CastState.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
