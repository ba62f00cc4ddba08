package com.zalrimex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrimex.editor.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

/**
 * State shared by the camera and picture screens, and the camera, sound, font and file helpers
 * they use.
 */
public class utl
{
    public static boolean front = false;
    public static Activity ac;
    public static Context context, bcontext;
    public static ImageView[] im;
    public static int rotation;
    public static boolean needflash = false;
    public static Camera cam;
    /** Index of the next shot of a burst. */
    public static int i;

    public static boolean checkCameraHardware(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Opens the front-facing camera when front is set, else the back one; null when none opens.
     */
    public static Camera SetCamera(Camera camera, Activity ac)
    {
        // cam is cleared first, so a failed or missing camera returns null rather than the camera
        // opened before.
        cam = null;
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++)
        {
            Camera.getCameraInfo(id, info);
            // Only the first camera with the wanted facing is tried; if it fails to open, no other
            // is.
            if (info.facing == facing)
            {
                try
                {
                    cam = Camera.open(id);
                } catch (RuntimeException e)
                {
                    Log.d("selfie", "camera " + id + " failed to open");
                }
                break;
            }
        }
        return cam;
    }

    /**
     * Shows a new preview of the camera in the frame, in place of the one shown before.
     */
    public static void SetPreview(Context context, Camera camera, CameraPreview preview, FrameLayout frame)
    {
        // With no camera the previous preview stays in the frame.
        if (camera == null)
            return;
        // The old preview is removed so only one surface shows the camera.
        frame.removeAllViews();
        frame.addView(new CameraPreview(context, camera));
    }

    /**
     * Plays the sound asset name (.wav) at volume percent; a sound that can't be played is skipped.
     */
    public static void playBeep(AssetManager asm, String name, int volume)
    {
        try
        {
            // name is given without the .wav extension.
            AssetFileDescriptor afd = asm.openFd(name + ".wav");
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd);
            // The descriptor may be closed once setDataSource has returned.
            afd.close();
            // volume is a percentage scaled to 0..1, so 50 plays at 0.5 on both channels.
            player.setVolume(volume / 100f, volume / 100f);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // Each call has its own player, freed when its sound ends.
                    mp.release();
                }
            });
            // prepare is synchronous and blocks the caller until the sound is ready.
            player.prepare();
            player.start();
        } catch (Exception e)
        {
            Log.d("selfie", "sound " + name + " not played: " + e);
        }
    }

    public static void TypeFace(TextView textView, AssetManager asm, String name)
    {
        textView.setTypeface(Typeface.createFromAsset(asm, "fonts/" + name + ".ttf"));
    }

    /**
     * The flash fires for the coming shot only with the back camera in the dark.
     */
    public static void turnOnFlash(Camera camera)
    {
        // OFF is set explicitly, so a flash chosen for an earlier shot does not carry over.
        setParameters(camera, p -> p.setFlashMode(needflash && !front ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF));
    }

    /** Locks the exposure so the shots of a burst match. */
    public static void turnOnExposure(Camera camera)
    {
        // The lock is asked for only where the camera supports it; otherwise false is set.
        setParameters(camera, p -> p.setAutoExposureLock(p.isAutoExposureLockSupported()));
    }

    public static void turnOffExposure(Camera camera)
    {
        setParameters(camera, p -> p.setAutoExposureLock(false));
    }

    /** Steadies the front camera's picture with stabilisation where the camera has it. */
    public static void turnOnStady(Camera camera)
    {
        setParameters(camera, p -> p.setVideoStabilization(p.isVideoStabilizationSupported()));
    }

    public static void turnOffStady(Camera camera)
    {
        setParameters(camera, p -> p.setVideoStabilization(false));
    }

    /** Changes the camera's parameters; a camera already released is left as it is. */
    private static void setParameters(Camera camera, Consumer<Camera.Parameters> change)
    {
        // A refused value also throws, and then none of the change applies.
        try
        {
            Camera.Parameters params = camera.getParameters();
            change.accept(params);
            camera.setParameters(params);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Takes shot i: its frame becomes Pictures/selfie/Selfie_i.selfie and the cached bitmap i,
     * then its Photos flag is set and SaveShowPicture shows it as a thumbnail.
     */
    public static void takePhoto()
    {
        // Only the JPEG callback is passed, so data holds the compressed picture.
        cam.takePicture(null, null, new Camera.PictureCallback()
        {
            @Override
            public void onPictureTaken(byte[] data, Camera camera)
            {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selfie");
                dir.mkdirs();
                // The name follows i, so shot 2 is Selfie_2.selfie; the .selfie extension keeps it
                // out of Gallery's .jpg list.
                String name = "Selfie_" + i + ".selfie";
                try (FileOutputStream fos = new FileOutputStream(new File(dir, name)))
                {
                    fos.write(data);
                } catch (IOException e)
                {
                    // A failed write still caches, flags and shows the shot from the data in
                    // memory.
                    Log.d("selfie", "failed to save " + name);
                }
                // The cache key is the shot index, the same i as in the file name.
                ImageCache.addBitmapToMemoryCache(i, BitmapFactory.decodeByteArray(data, 0, data.length));
                Photos.Enable_photo_bool(name);
                new SaveShowPicture(context, im).execute(i, data);
                // i advances last, so every step above uses this shot's index.
                i++;
            }
        });
    }

    public static void copy(File src, File dst) throws IOException
    {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
        {
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB blocks until read returns -1; dst is created or truncated first.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
        }
    }

    /** Has the media scanner add the file, so the device's gallery lists it. */
    public static void addImageToGallary(File file)
    {
        // bcontext must be set before this is called.
        MediaScannerConnection.scanFile(bcontext, new String[]{file.getAbsolutePath()}, null, null);
    }
}
