package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the analytics agent (no version served here has these calls, and its service can't
 * be reached): sessions are neither recorded nor sent.
 */
public class FlurryAgent
{
    /**
     * Does nothing here, unlike the real agent, which starts a session.
     */
    public static void onStartSession(Context context, String apiKey)
    {
    }

    public static void onEndSession(Context context)
    {
    }
}
