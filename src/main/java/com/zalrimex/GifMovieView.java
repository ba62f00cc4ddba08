/*
 * Decodes a raw resource into a Movie, sizes the view to the movie and draws its frame at the
 * top-left corner. While unpaused, each draw picks the frame from the time since the first draw
 * and asks for another draw, so playback is a redraw loop. Pausing ends the loop on the current
 * frame. mMovieStart is set once and never reset, so resuming continues on the same timeline.
 */
package com.zalrimex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF resource with android.graphics.Movie; where it can't be decoded the view
 * stays empty.
 */
public class GifMovieView extends View
{
    private Movie mMovie;
    private long mMovieStart;
    private boolean mPaused = true;

    public GifMovieView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Movie draws only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId)
    {
        mMovie = Movie.decodeStream(getResources().openRawResource(resId));
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused)
    {
        mPaused = paused;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (mMovie == null)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
            setMeasuredDimension(mMovie.width(), mMovie.height());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mMovie == null)
            return;
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0)
            mMovieStart = now;
        // A zero-length movie gets 1000 ms so the modulo below cannot divide by zero; 2500 ms
        // elapsed over a 1000 ms movie shows time 500.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        if (!mPaused)
            mMovie.setTime((int) ((now - mMovieStart) % duration));
        mMovie.draw(canvas, 0, 0);
        if (!mPaused)
            postInvalidateOnAnimation();
    }
}
