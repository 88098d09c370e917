// A stand-in for the ad service's MobileAds, which no registry serves: there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
