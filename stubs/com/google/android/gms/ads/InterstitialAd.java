package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's interstitial: no ad server can be reached here, so every load fails
 * with the network error, delivered on the main thread after loadAd returns, as the SDK does
 * offline. Nothing is ever loaded or shown.
 */
public class InterstitialAd
{
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    /**
     * Needs no ad unit id here, unlike the SDK, which throws without one.
     */
    public void loadAd(AdRequest request)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded()
    {
        return false;
    }

    public void show()
    {
    }
}
