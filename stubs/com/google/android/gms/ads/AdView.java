// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a banner that shows the word
// "Anúncio" once loaded; no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        setText("Anúncio");
    }
}
