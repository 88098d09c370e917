// A stand-in for the ad service's AdListener, which no registry serves.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
