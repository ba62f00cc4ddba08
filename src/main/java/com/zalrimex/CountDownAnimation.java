/*
 * Runs a three-step on-screen countdown and then a burst of four photos, driving each step from
 * one Runnable posted repeatedly on a Handler. start() hides the camera controls, locks the screen
 * orientation and turns on exposure (and steady mode for the front camera). It then queues all the
 * ticks at once with growing delays, and the Runnable decides from mCurrentCount whether a tick
 * shows a digit, takes a shot or ends the run. The static DisableTouch flag stays raised for the
 * sequence so the activity ignores input, and cancel() drops pending ticks and restores the
 * controls.
 */
package com.zalrimex;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrimex.editor.ImageCache;

public class CountDownAnimation
{
    /**
     * Shared by every instance and read by the activity's input handlers; true from start() until
     * the last shot or cancel().
     */
    public static boolean DisableTouch = false;
    private TextView mTextView;
    /**
     * mStartCount is the number of ticks that change state, countdown digits plus shots;
     * mCurrentCount counts down from it during a run.
     */
    private int mStartCount, mCurrentCount;
    private CountDownListener mListener;
    private ImageView switchbtn, menubtn, camerabtn;
    private Activity ac;
    /**
     * Photos per burst; the Runnable treats the last nOfShoots values of mCurrentCount as shots.
     */
    private int nOfShoots = 4;
    /**
     * Bound to the constructing thread's looper; the activity builds this class in a click
     * handler, so ticks run on the main thread where the view updates must happen.
     */
    private Handler mHandler = new Handler();
    private AssetManager asm;

    public CountDownAnimation(Activity ac, TextView textView, ImageView switchbtn, ImageView menubtn, ImageView camerabtn, int startCount, AssetManager asm)
    {
        mTextView = textView;
        // The caller passes only the countdown length; with startCount 3 this gives 7 ticks, three
        // digits then four shots.
        mStartCount = nOfShoots + startCount;
        this.switchbtn = switchbtn;
        this.menubtn = menubtn;
        this.camerabtn = camerabtn;
        this.ac = ac;
        this.asm = asm;
        // time1 and time2 are declared below the constructor, but field initializers run before
        // this body, so the fades already get 1000 and 1500 ms, matching the gap to the next tick.
        mAnimation1 = new AlphaAnimation(1, 0);
        mAnimation1.setDuration(time1);

        mAnimation2 = new AlphaAnimation(1, 0);
        mAnimation2.setDuration(time2);

        utl.TypeFace(textView, asm, "ARCENA");
    }

    /**
     * Gaps in milliseconds between ticks: time1 after each countdown digit, time2 after each shot.
     */
    int time1 = 1000;
    int time2 = 1500;
    private Animation mAnimation1, mAnimation2;

    /**
     * One tick. With 7 ticks, mCurrentCount 7, 6 and 5 show "3", "2" and "1"; 4, 3, 2 and 1 each
     * take a photo; the run that finds 0 hides the text and notifies the listener.
     */
    private final Runnable mCountDown = new Runnable()
    {
        @Override
        public void run()
        {
            if (mCurrentCount > 0)
            {
                // Above nOfShoots the tick is a digit, shown as the remaining count minus the
                // shots still to come.
                if (mCurrentCount - nOfShoots > 0)
                {
                    mTextView.setText(mCurrentCount - nOfShoots + "");
                    mTextView.startAnimation(mAnimation1);
                    mCurrentCount--;
                } else
                {
                    // Make sure that orientation is not changed during capturing:
                    switch (utl.rotation)
                    {
                        case Surface.ROTATION_0:
                            ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case Surface.ROTATION_90:
                            ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case Surface.ROTATION_180:
                            ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            break;
                        case Surface.ROTATION_270:
                            ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            break;
                    }

                    // Flash, shutter sound and caption come before takePhoto so they go with each
                    // shot.
                    utl.turnOnFlash(utl.cam);
                    utl.playBeep(asm, "Camera", 100);
                    mTextView.setText("selfie");
                    mTextView.startAnimation(mAnimation2);
                    // A failed shot is swallowed, so the count still drops and later shots and the
                    // end tick still run.
                    try
                    {
                        utl.takePhoto();
                    } catch (Exception e)
                    {
                    }
                    mCurrentCount--;

                    // After the last shot, touch is released and exposure and steady mode are
                    // turned off, but the controls stay hidden until cancel() or a restart of the
                    // activity.
                    if (mCurrentCount == 0)
                    {
                        DisableTouch = false;
                        utl.turnOffExposure(utl.cam);
                        utl.turnOffStady(utl.cam);
                    }
                }
            } else
            {
                // Reached only once mCurrentCount is 0, on the tick after the last shot.
                mTextView.setVisibility(View.GONE);
                if (mListener != null)
                    mListener.onCountDownEnd(CountDownAnimation.this);
            }
        }
    };

    public void start()
    {
        // Drops ticks left over from an earlier run so two sequences don't interleave.
        mHandler.removeCallbacks(mCountDown);

        utl.playBeep(asm, "counting", 100);
        // The first tick, posted with no delay, replaces this number at once.
        mTextView.setText(mStartCount + "");
        mTextView.setVisibility(View.VISIBLE);
        switchbtn.setVisibility(View.GONE);
        menubtn.setVisibility(View.GONE);
        camerabtn.setVisibility(View.GONE);

        // Make sure that orientation is not changed during capturing:
        switch (utl.rotation)
        {
            case Surface.ROTATION_0:
                ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }

        // Both are turned off again after the last shot or in cancel().
        utl.turnOnExposure(utl.cam);
        if (utl.front)
            utl.turnOnStady(utl.cam);

        // Clears the four per-photo loaded flags before the new shots are taken.
        Photos.init_photo_finish_loading();

        ImageCache.initImageCache();

        // utl.i is reset to 0 before the first shot.
        mCurrentCount = mStartCount;
        utl.i = 0;
        DisableTouch = true;
        // The first tick runs right away; the loop queues the rest.
        mHandler.post(mCountDown);

        // Delays add up from now. For 7 ticks, i=1..3 add 1000 each (1000, 2000, 3000) and i=4..7
        // add 1500 each (4500, 6000, 7500, 9000). With the immediate post that is 8 runs: three
        // digits, four shots and one end tick. The switch to the longer gap depends on i < 4, not
        // on nOfShoots.
        int Time = 0;
        for (int i = 1; i <= mStartCount; i++)
        {
            if (i < 4)
                Time += time1;
            else
                Time += time2;
            mHandler.postDelayed(mCountDown, Time);
        }
    }

    /** Stops a running countdown or burst and undoes what start() turned on or hid. */
    public void cancel()
    {
        mHandler.removeCallbacks(mCountDown);
        mTextView.setText("");
        mTextView.setVisibility(View.GONE);
        switchbtn.setVisibility(View.VISIBLE);
        menubtn.setVisibility(View.VISIBLE);
        camerabtn.setVisibility(View.VISIBLE);
        // Clearing the flag is what lets the activity accept taps again.
        DisableTouch = false;
        utl.turnOffExposure(utl.cam);
        utl.turnOffStady(utl.cam);
    }

    /**
     * Stored as given, unlike the constructor, which adds nOfShoots; the value is taken as the
     * total tick count including shots.
     */
    public void setStartCount(int startCount)
    {
        mStartCount = startCount;
    }

    public int getStartCount()
    {
        return mStartCount;
    }

    public void setCountDownListener(CountDownListener l)
    {
        mListener = l;
    }

    /**
     * Called once, on the handler's thread, when the end tick runs.
     */
    public interface CountDownListener
    {
        void onCountDownEnd(CountDownAnimation animation);
    }
}
