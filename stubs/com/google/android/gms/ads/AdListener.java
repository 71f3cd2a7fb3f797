// Stand-in for the ads SDK, which is not served: onAdLoaded is never called, as no ad loads.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
