package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener: the callbacks an app overrides, doing nothing by default.
 */
public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdClosed()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }
}
