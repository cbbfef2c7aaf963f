// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no event is ever sent.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
