/*
 * Runs the given camera's preview from its own surface's lifecycle: creation and every later
 * change attach the holder as display and start the preview. A failed start is only logged, which
 * leaves the view blank. When the surface is destroyed, the camera is neither stopped nor
 * released.
 */
package com.zalrimex;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The surface that shows the camera's preview; the preview restarts whenever the surface changes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera)
    {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // With no surface yet, the running preview is left as it is.
        if (holder.getSurface() == null)
            return;
        try
        {
            // The preview is stopped before it is reattached. A failure to stop is ignored, so the
            // restart is still tried.
            mCamera.stopPreview();
        } catch (Exception e)
        {
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    private void startPreview(SurfaceHolder holder)
    {
        try
        {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e)
        {
            Log.d("selfie", "preview not started: " + e);
        }
    }
}
