/*
 * Shows a full-screen ad and then returns to the camera screen. onCreate locks portrait, plays an
 * intro sound after 500 ms, and loads a banner and an interstitial with one request. When the
 * interstitial loads it is shown and a five-second timer starts. Closing the ad, a load failure or
 * the timer each call finishAC, whose closed flag lets only the first of them finish this screen
 * and start MainActivity.
 */
package com.zalrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

//Screen for showing an ad
public class InterstitialAc extends Activity
{

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interstitial);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                utl.playBeep(getAssets(), "intro", 100);
            }
        }, 500);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

        // The static field holds this activity; finishAC finishes through it.
        context = this;
        // Look up the AdView as a resource and load a request.
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // One request object serves both the banner and the interstitial.
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                displayInterstitial();
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                finishAC();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                finishAC();
            }
        });
    }

    private boolean closed = false;

    /**
     * Up to three paths can arrive here: ad closed, load failure and the timer. Without the closed
     * flag, the timer firing after the user closed the ad would start MainActivity a second time.
     * NEW_TASK with CLEAR_TOP brings MainActivity forward and removes activities above it.
     */
    public void finishAC()
    {
        if (!closed)
        {
            closed = true;
            Intent mainIntent = new Intent(this,
                    MainActivity.class);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            ((Activity) context).finish();
            Log.d("finish", "finishAC");
            startActivity(mainIntent);
        }
    }

    private InterstitialAd interstitial;

    public static Context context;

    /**
     * Shows the ad only if it is loaded but starts the timer either way, so the screen leaves
     * after 5000 ms even while the ad is still showing.
     */
    public void displayInterstitial()
    {
        if (interstitial.isLoaded())
        {
            interstitial.show();
        }
        Timer waitTimer = new Timer();
        // A TimerTask runs on the timer's own thread, hence runOnUiThread for finishAC; cancelling
        // the timer ends that thread after this single run.
        waitTimer.schedule(new TimerTask()
        {
            public void run()
            {
                waitTimer.cancel();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finishAC();
                    }
                }); // this line moves back to the UIThread
            }
        }, 5000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.interstitial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed and does nothing.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
