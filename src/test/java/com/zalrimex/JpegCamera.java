/*
 * Replaces Camera.takePicture so that the caller's jpeg callback gets real JPEG bytes
 * synchronously, with a frame whose blue channel rises with each recorded shot.
 */
package com.zalrimex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's camera: each picture is a real 64x48 JPEG frame, and the flash mode of each shot is
 * recorded.
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera
{
    /**
     * This list is static, so it is shared by every test in the run. MainActivityTest clears it
     * itself between two bursts.
     */
    static final List<String> flashOfShots = new ArrayList<>();

    @RealObject
    private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
    {
        // The flash mode is recorded before the frame is built, so the list size already counts
        // this shot. The first shot gets blue 158, and the fourth gets 248.
        flashOfShots.add(getParameters().getFlashMode());
        // Passing null for jpeg keeps the parent from delivering its own JPEG. The frame below is
        // the only one the callback receives.
        super.takePicture(shutter, raw, null);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++)
                frame.setPixel(x, y, Color.rgb(x * 4, y * 5, 128 + flashOfShots.size() * 30));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // The callback runs on the calling thread before takePicture returns, and it is handed the
        // real Camera object.
        jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
