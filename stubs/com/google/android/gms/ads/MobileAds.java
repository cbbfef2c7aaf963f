// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it loads no ad and opens no connection.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
