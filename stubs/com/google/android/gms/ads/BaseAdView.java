// Stand-in for the Google Mobile Ads SDK (see MobileAds): a banner view that never receives an ad,
// so its size and unit id are taken and not kept.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads nothing: no ad network exists here, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
