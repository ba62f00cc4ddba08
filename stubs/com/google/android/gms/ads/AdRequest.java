package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request (no ad server can be reached here): carries nothing.
 */
public class AdRequest
{
    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
