package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner: an empty view, since no ad server can be reached here, so a
 * load shows nothing, as the SDK does offline.
 */
public class AdView extends View
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Requests nothing here, unlike the SDK, which fetches a banner.
     */
    public void loadAd(AdRequest request)
    {
    }
}
